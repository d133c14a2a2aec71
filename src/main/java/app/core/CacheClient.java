package app.core;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory side of the remote-config cache: one client per cache file name, each holding the
 * task of its last cached contents.
 */
public class CacheClient {
    public static final Map<String, CacheClient> instances = new HashMap<>();

    public Task<CacheContents> cachedResult = null;
}
