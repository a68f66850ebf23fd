package net.sourceforge.zbar;

/**
 * Replacement for ZBar's Image (ZBar's Java binding wraps a native library that is not served
 * here): a camera frame whose first width*height bytes are 8-bit grey values ("Y800"), as the
 * luminance plane of a preview frame is.
 */
public class Image
{
    private final int _width;
    private final int _height;
    private byte[] _data;

    /**
     * The format is ignored here, unlike ZBar.
     */
    public Image( int width, int height, String format )
    {
        _width = width;
        _height = height;
    }

    public void setData( byte[] data )
    {
        _data = data;
    }

    int getWidth()
    {
        return _width;
    }

    int getHeight()
    {
        return _height;
    }

    byte[] getData()
    {
        return _data;
    }
}
