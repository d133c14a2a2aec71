package app.core;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * A value that listeners can watch: the current value is read with getValue(), and flow
 * gives every later change to collectors.
 */
public final class ObservableValue<T> {
    public final MutableStateFlow<T> flow;

    public ObservableValue(T initial) {
        this.flow = StateFlowKt.MutableStateFlow(initial);
    }

    public T getValue() {
        return flow.getValue();
    }

    public void set(T value) {
        flow.setValue(value);
    }
}
