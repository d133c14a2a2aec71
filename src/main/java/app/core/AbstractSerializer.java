/*
 * Base type joining AbstractBase64 with SerialFormat; DEFAULT_FLAGS is 0.
 */
package app.core;

public abstract class AbstractSerializer extends AbstractBase64 implements
        SerialFormat {

    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
    }

}
