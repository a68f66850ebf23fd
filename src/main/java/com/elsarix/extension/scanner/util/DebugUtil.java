/*
 * Renders a Bundle as readable text, one key and value per line, for logging; a null bundle gives
 * the text null.
 */
package com.elsarix.extension.scanner.util;

import android.os.Bundle;

public class DebugUtil
{

    public static String bundleToString(Bundle bundle)
    {
        if (bundle == null) {
            return "null";
        }

        String out = "Bundle{\n";
        for (String key : bundle.keySet()) {
            out += " " + key + " => " + bundle.get(key) + ";\n";
        }
        out += " }Bundle";
        return out;
    }

}
