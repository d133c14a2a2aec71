/*
 * Tells whether the measurement upload file-lock-state check is enabled by reading a boolean
 * Phenotype flag. The flag is built for the measurement package and created with the value true.
 */
package app.core;

public final class FileLockStateCheckFlag implements FileLockStateProvider {
    public static final com.google.android.gms.internal.measurement.PhenotypeFlag<Boolean> fileLockStateCheckFlag =
            new FlagFactory(PhenotypeUris.forPackage("com.google.android.gms.measurement"))
                    .createFlag("measurement.upload.file_lock_state_check", true);

    @Override
    public final boolean isFileLockStateEnabled() {
        return fileLockStateCheckFlag.get().booleanValue();
    }
}
