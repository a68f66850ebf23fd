package com.elsarix.core.utils;

import android.app.Activity;

/**
 * Replacement for the maker's core library (not served here): what an extension's parts need of
 * its context.
 */
public interface IExtensionContext
{
    Activity getActivity();

    void dispatchEvent( String code, String data );
}
