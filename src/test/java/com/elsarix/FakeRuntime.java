/*
 * Stands in for the AIR runtime in the tests. Construction sets up an activity, registers it with
 * the activity wrapper, initialises the given extension and creates one context whose status
 * events are appended to two parallel lists, codes and levels. Functions are called by name with
 * plain Java arguments wrapped as FREObjects, and typed helpers unwrap the result. waitFor and
 * waitUntil idle the main looper until an event or condition appears and return quietly on
 * timeout, so callers assert afterwards.
 */
package com.elsarix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Plays the AIR runtime for the tests: an activity, one context of the extension, calls by name,
 * and the status events in order.
 */
public class FakeRuntime
{
    /**
     * Field initialisers run before the constructor body, so the activity exists when it is
     * registered.
     */
    public final Activity activity = Robolectric.buildActivity( Activity.class ).setup().get();
    public final FREContext context;
    /**
     * codes and levels share indexes: entry i of each belongs to the same event.
     */
    public final List<String> codes = new ArrayList<>();
    public final List<String> levels = new ArrayList<>();
    private final Map<String, FREFunction> functions;

    public FakeRuntime( FREExtension extension )
    {
        AndroidActivityWrapper.GetAndroidActivityWrapper().setActivity( activity );
        extension.initialize();
        context = extension.createContext( "" );
        context.setStatusEventListener( ( code, level ) -> {
            codes.add( code );
            levels.add( level );
        } );
        functions = context.getFunctions();
    }

    /** Arguments may be FREObjects, strings, ints or booleans. */
    public FREObject call( String name, Object... args ) throws Exception
    {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++)
        {
            Object a = args[i];
            // Any other type, or null, reaches the boolean cast and throws.
            objects[i] = a instanceof FREObject ? (FREObject) a : a instanceof String ? FREObject.newObject( (String) a )
                    : a instanceof Integer ? FREObject.newObject( (int) a ) : FREObject.newObject( (boolean) a );
        }
        // An unknown name gives null from the map and fails here with a NullPointerException.
        return functions.get( name ).call( context, objects );
    }

    public boolean bool( String name, Object... args ) throws Exception
    {
        return call( name, args ).getAsBool();
    }

    public int integer( String name, Object... args ) throws Exception
    {
        return call( name, args ).getAsInt();
    }

    public String string( String name, Object... args ) throws Exception
    {
        return call( name, args ).getAsString();
    }

    public void clearEvents()
    {
        codes.clear();
        levels.clear();
    }

    public String level( String code )
    {
        // Gives the level of the first event with this code; an absent code makes indexOf return
        // -1, and get(-1) throws.
        return levels.get( codes.indexOf( code ) );
    }

    /** Runs the main looper until the event arrives, for at most ten seconds. */
    public void waitFor( String code ) throws Exception
    {
        waitFor( code, 10000 );
    }

    public void waitFor( String code, long millis ) throws Exception
    {
        waitUntil( () -> codes.contains( code ), millis );
    }

    /** Runs the main looper until the condition holds, for at most the given milliseconds. */
    public void waitUntil( Callable<Boolean> condition, long millis ) throws Exception
    {
        // Checks the condition before idling, so it returns at once if already true; a timeout
        // does not throw.
        for (long end = System.currentTimeMillis() + millis; !condition.call() && System.currentTimeMillis() < end; )
        {
            shadowOf( Looper.getMainLooper() ).idle();
            Thread.sleep( 10 );
        }
    }
}
