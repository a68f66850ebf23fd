/*
 * Subclasses the AndroidX FileProvider and derives its authority from the package name plus a
 * fixed suffix.
 */
package com.elsarix.extension.pdfreader.content;

import android.content.Context;

public class FileProvider extends androidx.core.content.FileProvider
{

    public static String authority( Context context )
    {
        return context.getPackageName() + ".pdfreaderfileprovider";
    }

}
