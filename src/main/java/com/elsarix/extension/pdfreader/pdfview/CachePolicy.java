package com.elsarix.extension.pdfreader.pdfview;

/**
 * String values are passed to the download task as its third argument; load() itself only tests
 * for ALWAYS, to reuse an existing cached file.
 */
public class CachePolicy
{

    public static final String DEFAULT          = "default";    // Always default HTTP caching
    public static final String NEVER            = "never";      // Always reload files...
    public static final String CACHE_IF_OFFLINE = "cacheIfOffline";   // Use cached file when not connected
    public static final String ALWAYS           = "always";     // Always use cached files until file deleted
}
