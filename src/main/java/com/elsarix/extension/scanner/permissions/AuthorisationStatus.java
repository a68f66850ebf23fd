/*
 * Status strings passed to the runtime, both as function results and inside authorisation change
 * events.
 */
package com.elsarix.extension.scanner.permissions;

public class AuthorisationStatus
{
    public static final String UNKNOWN   = "unknown";
    public static final String AUTHORISED   = "authorised";
    public static final String DENIED       = "denied";
    public static final String NOT_DETERMINED = "not_determined";
    public static final String RESTRICTED   = "restricted";

    public static final String SHOULD_EXPLAIN = "should_explain";

}
