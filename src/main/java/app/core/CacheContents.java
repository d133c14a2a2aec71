package app.core;

/**
 * Remote-config values as stored in a CacheClient.
 */
public class CacheContents {
}
