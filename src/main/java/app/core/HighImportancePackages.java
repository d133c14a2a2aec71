package app.core;

import java.util.Set;

public final class HighImportancePackages {
    public static final Companion Companion = new Companion(null);
    /**
     * Computed lazily by HighImportancePackagesLambda and then shared through this field.
     */
    public static final LazyValue<Set<String>> highImportancePackages =
            CoroutineIntrinsicsKt.lazy(3, HighImportancePackagesLambda.INSTANCE);

    public static final class Companion {
        public static final DelegatedProperty[] delegatedProperties;

        static {
            // A single property reference that backs highImportancePackageNames for delegated
            // access.
            DelegatedProperty[] properties = new DelegatedProperty[1];
            PropertyReference reference = new PropertyReference(ReflectionHelper.kotlinClass(Companion.class),
                    "highImportancePackageNames", "getHighImportancePackageNames()Ljava/util/Set;");
            properties[0] = reference;
            delegatedProperties = properties;
        }

        public Companion() {
        }

        public Companion(ConstructorMarker marker) {
        }
    }
}
