/*
 * Keeps a lazily created set of package names, with HighImportancePackagesLambda as its factory
 * and CoroutineLauncher.lazy building the holder.
 */
package app.core;

import java.util.Set;
import kotlin.Lazy;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class HighImportancePackages {
    public static final Companion Companion = new Companion(null);
    public static final Lazy<Set<String>> highImportancePackages =
            CoroutineLauncher.lazy(3, HighImportancePackagesLambda.INSTANCE);

    public static final class Companion {
        /**
         * The Kotlin reflection data for the delegated property.
         */
        public static final KProperty[] delegatedProperties;

        static {
            KProperty[] properties = new KProperty[1];
            // The single entry describes the highImportancePackageNames property, whose getter
            // returns a java.util.Set.
            properties[0] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class),
                    "highImportancePackageNames", "getHighImportancePackageNames()Ljava/util/Set;");
            delegatedProperties = properties;
        }

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
        }
    }
}
