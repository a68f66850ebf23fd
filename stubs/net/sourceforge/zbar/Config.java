package net.sourceforge.zbar;

/**
 * Replacement for ZBar's Config (ZBar's Java binding wraps a native library that is not served
 * here): the configuration keys, with ZBar's own numbers.
 */
public class Config
{
    public static final int ENABLE      = 0;
    public static final int X_DENSITY   = 0x100;
    public static final int Y_DENSITY   = 0x101;
}
