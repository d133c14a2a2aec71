/*
 * A single query: whether the file lock state is enabled.
 */
package app.core;

public interface FileLockStateProvider {
    boolean isFileLockStateEnabled();
}
