package app.core;

import androidx.lifecycle.MutableLiveData;

/**
 * Holds the dialog now showing; screens observe it and show or dispose its presenter.
 */
public class DialogHolder<T> extends MutableLiveData<T> {

    public T current() {
        return getValue();
    }

    public void set(T value) {
        // Dialogs are shown from any thread (coroutines, workers); the screens observe on the main one.
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            setValue(value);
        } else {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> setValue(value));
        }
    }
}
