package app.core;

public final class SchemaFactory {

    public static final Schema BASE_SCHEMA;
    public static final Schema FULL_SCHEMA;

    static {
        // Only available when the full protobuf runtime is on the classpath.
        Schema schema = null;
        try {
            schema = (Schema) Class.forName("com.google.protobuf.NewInstanceSchemaFull")
                    .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
        }
        // FULL_SCHEMA stays null if the class is missing or cannot be instantiated, so callers
        // must check it.
        FULL_SCHEMA = schema;
        BASE_SCHEMA = new Schema();
    }

}
