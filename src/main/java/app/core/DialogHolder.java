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
        setValue(value);
    }
}
