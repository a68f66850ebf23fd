/*
 * Drives the PDF reader extension through a FakeRuntime, calling its functions by name and
 * checking their return values, the event codes and levels it sends, and the views it adds to the
 * activity's content frame. Each test gets a fresh runtime and a three-page PDF that PDFBox writes
 * into the activity's files directory. The options helper builds the object that pdfview_create
 * reads, and loadedView creates and loads a viewer from it. pdfview_create returns an identifier,
 * which every later call takes as its first argument.
 */
package com.elsarix.extension.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREObject;
import com.elsarix.FakeRuntime;
import com.elsarix.extension.pdfreader.pdfview.Orientation;
import com.elsarix.extension.pdfreader.pdfview.PDFViewController;
import com.elsarix.extension.pdfreader.pdfview.activities.OpenPDFActivity;
import com.elsarix.extension.pdfreader.pdfview.layout.RotateLayout;
import com.elsarix.pdfview.PDFView;
import com.elsarix.pdfview.PDFViewAlt;
import com.elsarix.pdfview.view.PDFViewPager;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * RobolectricTestRunner runs the Android framework classes, activities and shadows inside the JVM,
 * so the extension's views can be measured and laid out without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class PDFReaderTest
{
    /**
     * Rebuilt before each test, so viewer identifiers and the recorded event codes start empty in
     * every test.
     */
    private FakeRuntime rt;
    private File pdf;

    @Before
    public void setUp() throws Exception
    {
        // The runtime is built first because the PDF is written under its activity's files
        // directory.
        rt = new FakeRuntime( new PDFReaderExtension() );
        pdf = new File( rt.activity.getFilesDir(), "sample.pdf" );
        // try-with-resources closes the document after save, so the file on disk is complete
        // before any test opens it.
        try (PDDocument document = new PDDocument())
        {
            // Three blank pages, so totalPages is 3 and setPage accepts 1 to 3 in
            // loadShowHideAndDone.
            for (int i = 0; i < 3; i++)
                document.addPage( new PDPage() );
            document.save( pdf );
        }
    }

    /** The options object as the app sends it; orientation as given. */
    public static FREObject options( String filepath, int orientation, String cachePolicy ) throws Exception
    {
        // Every property the create call reads gets a value: the strings are empty, every show
        // flag is false except showDoneButton and showTitle, and fit and scroll are 0. Only
        // filepath, orientation and cachePolicy vary between tests, and the true showDoneButton
        // gives loadShowHideAndDone its Done button to click.
        FREObject o = FREObject.newObject();
        for (String name : Arrays.asList( "password", "emailSubject", "emailContent" ))
            o.setProperty( name, FREObject.newObject( "" ) );
        for (String name : Arrays.asList( "showEmail", "showBookmarks", "showThumbnails", "showExport", "showPrint", "showSearch", "shouldOverrideLinks" ))
            o.setProperty( name, FREObject.newObject( false ) );
        o.setProperty( "showDoneButton", FREObject.newObject( true ) );
        o.setProperty( "showTitle", FREObject.newObject( true ) );
        o.setProperty( "fitMode", FREObject.newObject( 0 ) );
        o.setProperty( "scrollDirection", FREObject.newObject( 0 ) );
        o.setProperty( "orientation", FREObject.newObject( orientation ) );
        o.setProperty( "filepath", FREObject.newObject( filepath ) );
        o.setProperty( "cachePolicy", FREObject.newObject( cachePolicy ) );
        return o;
    }

    /**
     * For this local file pdfview_load returns false and still sends pdfview:load:complete, as
     * loadShowHideAndDone checks. The assertion records that false return, so a change in load's
     * result breaks every test built on this helper.
     */
    private int loadedView( int orientation ) throws Exception
    {
        int id = rt.integer( "pdfview_create", options( pdf.getPath(), orientation, "always" ) );
        assertFalse( rt.bool( "pdfview_load", id ) );
        return id;
    }

    /**
     * The activity's android.R.id.content frame: show adds the viewer's container as its last
     * child and hide removes that child again.
     */
    private ViewGroup content()
    {
        return rt.activity.findViewById( android.R.id.content );
    }

    @Test
    public void extensionInfo() throws Exception
    {
        assertTrue( rt.bool( "isSupported" ) );
        assertEquals( "1.0", rt.string( "version" ) );
        assertEquals( "Android", rt.string( "implementation" ) );
        assertTrue( rt.bool( "pdfview_isSupported" ) );
    }

    /**
     * Disposing 0 frees it, so the next create gets 0 again. The create after that gets 2, because
     * 1 is still held.
     */
    @Test
    public void identifiersStartAtZeroAndAreGivenAgainOnceDisposed() throws Exception
    {
        FREObject options = options( pdf.getPath(), Orientation.UNKNOWN, "always" );
        assertEquals( 0, rt.integer( "pdfview_create", options ) );
        assertEquals( 1, rt.integer( "pdfview_create", options ) );
        rt.call( "pdfview_dispose", 0 );
        assertEquals( 0, rt.integer( "pdfview_create", options ) );
        assertEquals( 2, rt.integer( "pdfview_create", options ) );
    }

    /**
     * Identifier 7 is never created, so each call reports failure through its return value, false
     * or -1, and none of them throws.
     */
    @Test
    public void unknownIdentifierGivesFalseOrMinusOne() throws Exception
    {
        assertFalse( rt.bool( "pdfview_load", 7 ) );
        assertFalse( rt.bool( "pdfview_show", 7, false ) );
        assertFalse( rt.bool( "pdfview_hide", 7 ) );
        assertFalse( rt.bool( "pdfview_setViewport", 7, 0, 0, 10, 10 ) );
        assertFalse( rt.bool( "pdfview_setPage", 7, 1 ) );
        assertFalse( rt.bool( "pdfview_dispose", 7 ) );
        assertEquals( -1, rt.integer( "pdfview_currentPage", 7 ) );
        assertEquals( -1, rt.integer( "pdfview_totalPages", 7 ) );
    }

    /**
     * Once vV2 called with "developer" and 1 returns false, the pdfview functions refuse even the
     * viewer that was loaded before. vV2 with no arguments also returns false.
     */
    @Test
    public void refusedKeyClosesThePdfViewFunctions() throws Exception
    {
        int id = loadedView( Orientation.UNKNOWN );
        assertFalse( rt.bool( "vV2", "developer", 1 ) );
        assertFalse( rt.bool( "pdfview_isSupported" ) );
        assertEquals( -1, rt.integer( "pdfview_create", options( pdf.getPath(), Orientation.UNKNOWN, "always" ) ) );
        assertFalse( rt.bool( "pdfview_show", id, false ) );
        assertEquals( -1, rt.integer( "pdfview_totalPages", id ) );
        assertFalse( rt.bool( "vV2" ) );
    }

    @Test
    public void loadShowHideAndDone() throws Exception
    {
        int id = loadedView( Orientation.UNKNOWN );
        // Loading sends exactly one event, and its level is JSON holding the viewer's identifier,
        // 0 for the first viewer.
        assertEquals( List.of( "pdfview:load:complete" ), rt.codes );
        assertEquals( "{\"id\":0}", rt.level( "pdfview:load:complete" ) );

        assertTrue( rt.bool( "pdfview_show", id, false ) );
        // The shown container is the newest child of content, and the viewer sits at index 0
        // inside it. A second show while shown returns false.
        View container = content().getChildAt( content().getChildCount() - 1 );
        assertTrue( ((ViewGroup) container).getChildAt( 0 ) instanceof PDFViewAlt );
        assertFalse( rt.bool( "pdfview_show", id, false ) );

        // totalPages may not be positive right after show, so the test polls it within the 10000
        // limit before reading pages.
        rt.waitUntil( () -> rt.integer( "pdfview_totalPages", id ) > 0, 10000 );
        assertEquals( 3, rt.integer( "pdfview_totalPages", id ) );
        // Pages are numbered from 1: the first page reports 1, and both 0 and 4 fall outside 1 to
        // 3 and are refused.
        assertEquals( 1, rt.integer( "pdfview_currentPage", id ) );
        assertTrue( rt.bool( "pdfview_setPage", id, 2 ) );
        assertEquals( 2, rt.integer( "pdfview_currentPage", id ) );
        assertFalse( rt.bool( "pdfview_setPage", id, 0 ) );
        assertFalse( rt.bool( "pdfview_setPage", id, 4 ) );

        // Hide detaches the container from content; a second hide has nothing to detach and
        // returns false.
        assertTrue( rt.bool( "pdfview_hide", id ) );
        assertNull( container.getParent() );
        assertFalse( rt.bool( "pdfview_hide", id ) );

        // The Done button hides the viewer just as pdfview_hide does, sending pdfview:hidden, so
        // the codes alternate shown and hidden after the one load event.
        assertTrue( rt.bool( "pdfview_show", id, true ) );
        container.findViewById( R.id.done ).performClick();
        assertNull( container.getParent() );
        assertEquals( List.of( "pdfview:load:complete", "pdfview:shown", "pdfview:hidden", "pdfview:shown", "pdfview:hidden" ), rt.codes );

        // Dispose releases the identifier, after which totalPages answers -1 as for one never
        // created.
        assertTrue( rt.bool( "pdfview_dispose", id ) );
        assertEquals( -1, rt.integer( "pdfview_totalPages", id ) );
    }

    @Test
    public void missingLocalFileIsNotShown() throws Exception
    {
        // The create and load calls behave as they do for a real file. Only show tells the cases
        // apart: it returns false and adds no child to content.
        int id = rt.integer( "pdfview_create", options( pdf.getPath() + ".missing", Orientation.UNKNOWN, "always" ) );
        assertFalse( rt.bool( "pdfview_load", id ) );
        int children = content().getChildCount();
        assertFalse( rt.bool( "pdfview_show", id, false ) );
        assertEquals( children, content().getChildCount() );
    }

    @Test
    public void viewportPlacesAndTurnsEveryViewOnConfigurationChange() throws Exception
    {
        // Two viewers with the same orientation, each placed at 10,20 with size 300 by 400, so the
        // configuration change below has to reach every shown viewer.
        int[] ids = { loadedView( Orientation.LANDSCAPE_RIGHT ), loadedView( Orientation.LANDSCAPE_RIGHT ) };
        RotateLayout[] containers = new RotateLayout[2];
        for (int i = 0; i < 2; i++)
        {
            assertTrue( rt.bool( "pdfview_show", ids[i], false ) );
            containers[i] = (RotateLayout) content().getChildAt( content().getChildCount() - 1 );
            assertTrue( rt.bool( "pdfview_setViewport", ids[i], 10, 20, 300, 400 ) );
        }

        // setViewport sets the container's width and height through its layout params and its
        // position through translation.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) containers[0].getLayoutParams();
        assertEquals( 300, params.width );
        assertEquals( 400, params.height );
        assertEquals( 10f, containers[0].getTranslationX(), 0 );
        assertEquals( 20f, containers[0].getTranslationY(), 0 );
        // Landscape right on an upright screen: the viewer is turned a quarter, measured sideways.
        assertLaidOut( containers[0], 270f, 400, 300 );

        // Turns the display by 90 degrees and sends a landscape configuration through
        // AndroidActivityWrapper's dispatch to the callbacks the extension added. After that both
        // containers lay their child out upright at 300 by 400.
        shadowOf( rt.activity.getWindowManager().getDefaultDisplay() ).setRotation( Surface.ROTATION_90 );
        Configuration config = new Configuration( rt.activity.getResources().getConfiguration() );
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        AndroidActivityWrapper.GetAndroidActivityWrapper().dispatchConfigurationChanged( config );
        for (RotateLayout container : containers)
            assertLaidOut( container, 0f, 300, 400 );
    }

    /**
     * Lays the container out at exactly 300 by 400, then checks the child's rotation and size and
     * that its centre is the container's centre. For a sideways child of 400 by 300, centring puts
     * its left at -50 and its top at 50, and -50 + 200 = 150 and 50 + 150 = 200.
     */
    private static void assertLaidOut( RotateLayout container, float rotation, int childWidth, int childHeight )
    {
        container.measure( View.MeasureSpec.makeMeasureSpec( 300, View.MeasureSpec.EXACTLY ),
                View.MeasureSpec.makeMeasureSpec( 400, View.MeasureSpec.EXACTLY ) );
        container.layout( 0, 0, 300, 400 );
        View child = container.getChildAt( 0 );
        assertEquals( rotation, child.getRotation(), 0 );
        assertEquals( childWidth, child.getWidth() );
        assertEquals( childHeight, child.getHeight() );
        assertEquals( 150f, child.getLeft() + child.getWidth() / 2f, 0 );
        assertEquals( 200f, child.getTop() + child.getHeight() / 2f, 0 );
    }

    @Test
    public void unsupportedViewHandsTheFileToAnotherApp() throws Exception
    {
        int id = loadedView( Orientation.UNKNOWN );
        int sdk = Build.VERSION.SDK_INT;
        // With SDK_INT lowered to GINGERBREAD the in-app viewer is not used. Show still returns
        // true but starts OpenPDFActivity with the viewer's identifier 0 as an extra. The finally
        // block restores SDK_INT because it is a static field that later tests read.
        ReflectionHelpers.setStaticField( Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.GINGERBREAD );
        try
        {
            assertTrue( rt.bool( "pdfview_show", id, false ) );
        }
        finally
        {
            ReflectionHelpers.setStaticField( Build.VERSION.class, "SDK_INT", sdk );
        }
        Intent open = shadowOf( rt.activity ).getNextStartedActivity();
        assertEquals( OpenPDFActivity.class.getName(), open.getComponent().getClassName() );
        assertEquals( 0, open.getIntExtra( "identifier", -1 ) );

        // OpenPDFActivity forwards the file as an ACTION_VIEW intent for application/pdf. The
        // intent carries a content URI under the extension's file provider authority with read
        // permission granted, and the activity finishes itself.
        OpenPDFActivity activity = Robolectric.buildActivity( OpenPDFActivity.class, open ).setup().get();
        Intent view = shadowOf( activity ).getNextStartedActivity();
        assertEquals( Intent.ACTION_VIEW, view.getAction() );
        assertEquals( "application/pdf", view.getType() );
        assertTrue( (view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0 );
        Uri uri = view.getData();
        assertEquals( "content", uri.getScheme() );
        assertEquals( "com.elsarix.extension.pdfreader.pdfreaderfileprovider", uri.getAuthority() );
        assertTrue( uri.getPath().endsWith( "/sample.pdf" ) );
        assertTrue( activity.isFinishing() );
    }

    @Test
    public void nativeViewerPagesThroughItsPager() throws Exception
    {
        // USE_NATIVE is static, so it is reset in finally to keep other tests on their default
        // viewer. PDFView is then built directly: its layout holds a PDFViewPager, and Done calls
        // the listener.
        PDFViewController.USE_NATIVE = true;
        try
        {
            assertTrue( rt.bool( "pdfview_isSupported" ) );
        }
        finally
        {
            PDFViewController.USE_NATIVE = false;
        }
        PDFView view = new PDFView( rt.activity );
        assertTrue( view.findViewById( R.id.pdfViewPager ) instanceof PDFViewPager );
        boolean[] done = { false };
        view.setListener( () -> done[0] = true );
        view.findViewById( R.id.done ).performClick();
        assertTrue( done[0] );
    }

    @Test
    public void errorsReachTheAppAsEvents() throws Exception
    {
        int id = loadedView( Orientation.UNKNOWN );
        // Show called without its boolean argument returns null and does not throw. The app
        // instead receives an extension:error event whose level names
        // ArrayIndexOutOfBoundsException.
        assertNull( rt.call( "pdfview_show", id ) );
        assertEquals( "extension:error", rt.codes.get( rt.codes.size() - 1 ) );
        assertTrue( rt.level( "extension:error" ).contains( "ArrayIndexOutOfBoundsException" ) );
    }
}
