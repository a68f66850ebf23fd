/*
 * Keys for intent extras: the scanner activity reads the scan modes and writes the error or result
 * data under them.
 */
package com.elsarix.extension.scanner.zbar;

public interface ZBarConstants
{

    public static String ERROR_INFO      = "ERROR_INFO";
    public static String SCAN_RESULT     = "SCAN_RESULT";
    public static String SCAN_RESULT_TYPE = "SCAN_RESULT_TYPE";
    public static String SCAN_MODES      = "SCAN_MODES";

}
