package com.elsarix.core.utils;

import android.app.Activity;

/**
 * Replacement for the maker's core library (not served here): the licence key check. It holds no
 * key, so every check is refused.
 */
public class VDK
{
    public static boolean v( Activity activity, String developerId, int iid )
    {
        return false;
    }
}
