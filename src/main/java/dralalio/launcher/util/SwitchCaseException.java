package dralalio.launcher.util;

/**
 * Thrown by a switch that meets a value none of its cases handles.
 */
public final class SwitchCaseException extends IllegalStateException {
    public SwitchCaseException(Object value) {
        super("Unexpected value: " + value);
    }
}
