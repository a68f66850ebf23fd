package com.adobe.fre;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AIR runtime's FREObject (the runtime is not served here): a string, number or
 * boolean value, or an object with named properties. A property that was never set reads as null.
 */
public class FREObject
{
    private final Object _value;
    private final Map<String, FREObject> _properties = new HashMap<>();

    protected FREObject( Object value )
    {
        _value = value;
    }

    /** An object without properties, for the runtime's side to fill with setProperty. */
    public static FREObject newObject()
    {
        return new FREObject( null );
    }

    public static FREObject newObject( String value ) throws FREWrongThreadException
    {
        return new FREObject( value );
    }

    public static FREObject newObject( int value ) throws FREWrongThreadException
    {
        return new FREObject( value );
    }

    public static FREObject newObject( boolean value ) throws FREWrongThreadException
    {
        return new FREObject( value );
    }

    public String getAsString()
    {
        return as( String.class );
    }

    public int getAsInt()
    {
        return as( Number.class ).intValue();
    }

    public boolean getAsBool()
    {
        return as( Boolean.class );
    }

    public FREObject getProperty( String name )
    {
        return _properties.get( name );
    }

    public void setProperty( String name, FREObject value )
    {
        _properties.put( name, value );
    }

    @Override
    public String toString()
    {
        return _value == null ? _properties.toString() : String.valueOf( _value );
    }

    private <T> T as( Class<T> type )
    {
        // A mismatched type throws IllegalStateException here, unlike AIR, which throws
        // FRETypeMismatchException.
        if (!type.isInstance( _value ))
        {
            throw new IllegalStateException( "Not a " + type.getSimpleName() + ": " + this );
        }
        return type.cast( _value );
    }
}
