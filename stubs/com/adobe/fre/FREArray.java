package com.adobe.fre;

/**
 * Stand-in for the AIR runtime's FREArray (the runtime is not served here): an ActionScript array
 * of objects.
 */
public class FREArray extends FREObject
{
    private final FREObject[] _elements;

    private FREArray( FREObject[] elements )
    {
        super( null );
        _elements = elements;
    }

    /** Made by the runtime's side; the extension only reads arrays. */
    public static FREArray newArray( FREObject... elements )
    {
        return new FREArray( elements.clone() );
    }

    public long getLength()
    {
        return _elements.length;
    }

    public FREObject getObjectAt( long index )
    {
        return _elements[(int) index];
    }

    @Override
    public String toString()
    {
        return java.util.Arrays.toString( _elements );
    }
}
