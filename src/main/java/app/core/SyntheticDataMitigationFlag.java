/*
 * Answers isEnabled from a measurement phenotype flag built once in the static initializer with
 * default false; each call reads the flag's current value.
 */
package app.core;

public final class SyntheticDataMitigationFlag implements EnabledCheck {

    public static final com.google.android.gms.internal.measurement.PhenotypeFlag<Boolean> flag;

    @Override
    public final boolean isEnabled() {
        return flag.get().booleanValue();
    }

    static {
        FlagFactory factory = new FlagFactory(PhenotypeUris.forPackage("com.google.android.gms.measurement"));
        flag = factory.createFlag("measurement.collection.synthetic_data_mitigation", false);
    }
}
