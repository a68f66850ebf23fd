package com.adobe.fre;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the AIR runtime's FREBitmapData (the runtime is not served here): ActionScript
 * bitmap data, whose pixels are 32-bit ARGB words in little-endian order, one row after another.
 * The pixels may only be read between acquire() and release().
 */
public class FREBitmapData extends FREObject
{
    private final int _width;
    private final int _height;
    private final ByteBuffer _bits;
    private boolean _acquired = false;

    private FREBitmapData( int width, int height, int[] argb )
    {
        super( null );
        _width = width;
        _height = height;
        _bits = ByteBuffer.allocate( width * height * 4 ).order( ByteOrder.LITTLE_ENDIAN );
        _bits.asIntBuffer().put( argb, 0, width * height );
    }

    /** Made by the runtime's side from unpremultiplied ARGB pixels, row by row. */
    public static FREBitmapData newBitmapData( int width, int height, int[] argb )
    {
        return new FREBitmapData( width, height, argb );
    }

    public void acquire()
    {
        _acquired = true;
    }

    public void release()
    {
        _acquired = false;
    }

    public int getWidth()
    {
        return _width;
    }

    public int getHeight()
    {
        return _height;
    }

    /** Words from one row to the next. */
    public int getLineStride32()
    {
        return _width;
    }

    public ByteBuffer getBits()
    {
        if (!_acquired)
        {
            throw new IllegalStateException( "Bitmap data not acquired" );
        }
        return _bits.duplicate().order( ByteOrder.LITTLE_ENDIAN );
    }

    @Override
    public String toString()
    {
        return "BitmapData(" + _width + "x" + _height + ")";
    }
}
