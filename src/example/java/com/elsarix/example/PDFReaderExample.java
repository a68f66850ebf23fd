/*
 * Drives the PDF reader extension end to end as the AIR runtime would, under Robolectric: it sets
 * up an activity, registers it with the activity wrapper, creates one extension context and calls
 * its functions by name, printing each call and its result. Status event codes are collected so
 * the run can idle the main looper until the load completes or fails. The options for
 * pdfview_create are built by reflection from a default PDFViewOptions with only filepath set.
 * Only a view whose load did not report an error is shown, laid out, paged, rotated and hidden;
 * dispose runs either way.
 */
package com.elsarix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pdfreader.PDFReaderExtension;
import com.elsarix.extension.pdfreader.pdfview.PDFViewOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Plays the AIR runtime's part for the PDF reader extension, under Robolectric:
 * mvn -q test -Dtest=PDFReaderExample -Dpdf=<local path or http URL>
 */
@RunWith(RobolectricTestRunner.class)
public class PDFReaderExample
{
    /**
     * Status event codes in the order the listener receives them; the conditions passed to
     * idleUntil read this list.
     */
    private final List<String> events = new ArrayList<>();
    private Map<String, com.adobe.fre.FREFunction> functions;
    private FREContext context;

    @Test
    public void run() throws Exception
    {
        String pdf = System.getProperty( "pdf" );
        if (pdf == null)
            throw new IllegalArgumentException( "Give the PDF with -Dpdf=<local path or http URL>" );

        // The activity is registered with the wrapper before the extension is initialised, as the
        // runtime would already have one in place.
        Activity activity = Robolectric.buildActivity( Activity.class ).setup().get();
        AndroidActivityWrapper.GetAndroidActivityWrapper().setActivity( activity );

        FREExtension extension = new PDFReaderExtension();
        extension.initialize();
        context = extension.createContext( "" );
        context.setStatusEventListener( ( code, level ) -> {
            System.out.println( "  event " + code + " " + level );
            events.add( code );
        } );
        functions = context.getFunctions();

        call( "isSupported" );
        call( "version" );
        call( "implementation" );
        call( "pdfview_isSupported" );

        PDFViewOptions defaults = new PDFViewOptions();
        defaults.filepath = pdf;
        FREObject options = FREObject.newObject();
        // getFields returns only public fields; static ones are constants and are skipped. Every
        // instance field must hold a non-null String, Integer or Boolean, since anything else,
        // null included, reaches the boolean cast and throws.
        for (Field field : PDFViewOptions.class.getFields())
        {
            if (Modifier.isStatic( field.getModifiers() ))
                continue;
            Object value = field.get( defaults );
            options.setProperty( field.getName(), value instanceof String ? FREObject.newObject( (String) value )
                    : value instanceof Integer ? FREObject.newObject( (int) value ) : FREObject.newObject( (boolean) value ) );
        }
        FREObject id = call( "pdfview_create", options );

        call( "pdfview_load", id );
        // Waits for either outcome for up to thirty seconds. If neither arrives, the error code is
        // absent, so the view is still shown below.
        idleUntil( () -> events.contains( "pdfview:load:complete" ) || events.contains( "pdfview:load:error" ) );

        // An app shows no view whose PDF failed to load.
        if (!events.contains( "pdfview:load:error" ))
        {
            call( "pdfview_show", id, FREObject.newObject( false ) );
            call( "pdfview_setViewport", id, FREObject.newObject( 0 ), FREObject.newObject( 100 ),
                    FREObject.newObject( 320 ), FREObject.newObject( 400 ) );
            // The viewer opens the document in the background once it is laid out.
            idleUntil( () -> functions.get( "pdfview_totalPages" ).call( context, new FREObject[] { id } ).getAsInt() > 0 );
            // The looper idling above ends with at least one page only if the document opened in
            // time; otherwise this count is 0.
            int pages = call( "pdfview_totalPages", id ).getAsInt();
            call( "pdfview_currentPage", id );
            call( "pdfview_setPage", id, FREObject.newObject( 2 ) );
            call( "pdfview_currentPage", id );
            // Asks for one page past the last, so out-of-range input is exercised; with 5 pages
            // this is setPage(6).
            call( "pdfview_setPage", id, FREObject.newObject( pages + 1 ) );

            // The activity's configuration is copied so that only the copy is switched to
            // landscape before it is dispatched through the wrapper, as the runtime does on
            // rotation.
            Configuration config = new Configuration( activity.getResources().getConfiguration() );
            config.orientation = Configuration.ORIENTATION_LANDSCAPE;
            System.out.println( "dispatchConfigurationChanged(landscape)" );
            AndroidActivityWrapper.GetAndroidActivityWrapper().dispatchConfigurationChanged( config );

            call( "pdfview_hide", id );
        }
        // Runs whether or not the load failed, so the view is released on both paths.
        call( "pdfview_dispose", id );
        call( "vV2", FREObject.newObject( "example-developer" ), FREObject.newObject( 1 ) );
        // Creates another view from the same options object after the first has been disposed.
        call( "pdfview_create", options );
    }

    /** Runs the main looper until the condition holds, for at most thirty seconds. */
    private static void idleUntil( Callable<Boolean> condition ) throws Exception
    {
        // The condition is checked before the first idle, so an already-true condition returns at
        // once. On timeout the loop ends without throwing, so callers test the outcome themselves.
        for (long end = System.currentTimeMillis() + 30000; !condition.call() && System.currentTimeMillis() < end; )
        {
            shadowOf( Looper.getMainLooper() ).idle();
            // The pause lets background work finish and post to the main looper before the next
            // idle.
            Thread.sleep( 20 );
        }
    }

    private FREObject call( String name, FREObject... args )
    {
        // An unknown name gives null from the map, which fails here with a NullPointerException.
        FREObject result = functions.get( name ).call( context, args );
        System.out.println( name + java.util.Arrays.toString( args ) + " -> " + result );
        return result;
    }
}
