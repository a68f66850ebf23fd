/*
 * Drives the barcode scanner extension through a FakeRuntime, with Robolectric shadows providing
 * the camera, package manager and permission answers. startWithCamera registers camera features
 * and one back camera before building the runtime, and options builds the startScan argument.
 * startScan launches ZBarScannerActivity from the intent the extension started, and feed pushes a
 * grey frame holding a generated code into that activity's preview callback. Tests check returned
 * values, intent extras, the event codes with their XML or JSON levels, and how the activity
 * finishes.
 */
package com.elsarix.extension.scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREObject;
import com.elsarix.FakeRuntime;
import com.elsarix.extension.scanner.permissions.AuthorisationActivity;
import com.elsarix.extension.scanner.zbar.ZBarConstants;
import com.elsarix.extension.scanner.zbar.ZBarScannerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * RobolectricTestRunner supplies the Android classes and shadows, including ShadowCamera, that let
 * the scanner activity run without hardware.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest
{
    /**
     * The application's PackageManager, whose shadow receives the camera features and the
     * permission rationale flag each test needs.
     */
    private final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
    private FakeRuntime rt;

    @Before
    public void setUp()
    {
        // scanInProgress is static and outlives each runtime, so it is cleared before every test.
        // Each test then starts with no scan recorded as in progress.
        ReflectionHelpers.setStaticField( ScannerContext.class, "scanInProgress", false );
    }

    /**
     * Both camera features and camera 0, facing back, are registered before the runtime is built.
     * withoutCameraNothingIsSupported builds it with none of them.
     */
    private void startWithCamera()
    {
        shadowOf( pm ).setSystemFeature( PackageManager.FEATURE_CAMERA, true );
        shadowOf( pm ).setSystemFeature( PackageManager.FEATURE_CAMERA_ANY, true );
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo( 0, info );
        rt = new FakeRuntime( new ScannerExtension() );
    }

    /**
     * Colours are given as 24-bit RGB, and symbologies as a varargs list of type numbers that
     * stays empty unless a test lists some. Densities are 2 and 4, the back camera is chosen and
     * the torch is off.
     */
    private FREObject options( boolean singleResult, String cancelLabel, int... symbologies ) throws Exception
    {
        FREObject[] types = new FREObject[symbologies.length];
        for (int i = 0; i < types.length; i++)
            types[i] = FREObject.newObject( symbologies[i] );
        FREObject o = FREObject.newObject();
        o.setProperty( "singleResult", FREObject.newObject( singleResult ) );
        o.setProperty( "heading", FREObject.newObject( "Heading" ) );
        o.setProperty( "message", FREObject.newObject( "Message" ) );
        o.setProperty( "cancelLabel", FREObject.newObject( cancelLabel ) );
        o.setProperty( "textColour", FREObject.newObject( 0x123456 ) );
        o.setProperty( "colour", FREObject.newObject( 0xABCDEF ) );
        o.setProperty( "symbologies", FREArray.newArray( types ) );
        o.setProperty( "x_density", FREObject.newObject( 2 ) );
        o.setProperty( "y_density", FREObject.newObject( 4 ) );
        o.setProperty( "camera", FREObject.newObject( "back" ) );
        o.setProperty( "torchMode", FREObject.newObject( "off" ) );
        return o;
    }

    /**
     * Takes the intent the extension passed to startActivityForResult and builds the activity
     * through setup, so it is created, started and resumed with its camera open before frames are
     * fed.
     */
    private ActivityController<ZBarScannerActivity> startScan( FREObject options ) throws Exception
    {
        assertTrue( rt.bool( "startScan", options ) );
        Intent intent = shadowOf( rt.activity ).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity( ZBarScannerActivity.class, intent ).setup();
    }

    /** One camera frame of grey values holding the code, at the code's size. */
    private static void feed( ZBarScannerActivity activity, BarcodeFormat format, String text ) throws Exception
    {
        // The encoder's matrix size decides the frame size, and a 20-pixel white border goes on
        // every side; for a 160 matrix the frame is 200 by 200, 40000 bytes. Each byte is one
        // pixel, row by row: dark modules are 0 and everything else 255.
        BitMatrix code = new MultiFormatWriter().encode( text, format, 160, 160 );
        int width = code.getWidth() + 40, height = code.getHeight() + 40;
        byte[] frame = new byte[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                frame[y * width + x] = (byte) (x >= 20 && y >= 20 && x < width - 20 && y < height - 20 && code.get( x - 20, y - 20 ) ? 0 : 255);
        // The preview size is set to the frame's width and height so the camera's parameters match
        // the bytes handed to onPreviewFrame.
        Camera camera = ReflectionHelpers.getField( activity, "_camera" );
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize( width, height );
        camera.setParameters( parameters );
        activity.onPreviewFrame( frame, camera );
    }

    @Test
    public void extensionInfo() throws Exception
    {
        startWithCamera();
        assertTrue( rt.bool( "isSupported" ) );
        assertEquals( "1.22", rt.string( "version" ) );
        assertEquals( "Android", rt.string( "implementation" ) );
        assertEquals( "zbar", rt.string( "getScannerAlgorithm" ) );
        assertEquals( "1.8.4", rt.string( "getScannerVersion" ) );
        // vV2 with "developer" and 1 returns false here too, while the scanner functions above
        // stay available.
        assertFalse( rt.bool( "vV2", "developer", 1 ) );
    }

    @Test
    public void withoutCameraNothingIsSupported() throws Exception
    {
        // The runtime is built with no camera features registered, so every query reports nothing
        // available. startScan starts no activity and no scan is marked as running.
        rt = new FakeRuntime( new ScannerExtension() );
        assertFalse( rt.bool( "isSupported" ) );
        assertEquals( "unknown", rt.string( "authorisationStatus" ) );
        assertFalse( rt.bool( "hasAccess" ) );
        assertFalse( rt.bool( "requestAccess" ) );
        assertFalse( rt.bool( "startScan", options( true, "" ) ) );
        assertNull( shadowOf( rt.activity ).getNextStartedActivity() );
        assertFalse( rt.bool( "isScanning" ) );
    }

    @Test
    public void authorisationStatus() throws Exception
    {
        startWithCamera();
        // The status depends on permission state: not_determined with nothing set, should_explain
        // once the rationale flag is on, and authorised once CAMERA is granted, which also makes
        // hasAccess true.
        assertEquals( "not_determined", rt.string( "authorisationStatus" ) );
        shadowOf( pm ).setShouldShowRequestPermissionRationale( Manifest.permission.CAMERA, true );
        assertEquals( "should_explain", rt.string( "authorisationStatus" ) );
        shadowOf( RuntimeEnvironment.getApplication() ).grantPermissions( Manifest.permission.CAMERA );
        assertEquals( "authorised", rt.string( "authorisationStatus" ) );
        assertTrue( rt.bool( "hasAccess" ) );
    }

    @Test
    public void requestAccessReportsTheUsersAnswer() throws Exception
    {
        startWithCamera();
        String[] answers = { "authorised", "denied", "should_explain" };
        for (String answer : answers)
        {
            // Each round starts AuthorisationActivity with CAMERA as its only permission, and the
            // test answers the request it made. The rationale flag, set before the answer,
            // separates a plain denial, reported as denied, from one reported as should_explain.
            assertTrue( rt.bool( "requestAccess" ) );
            Intent intent = shadowOf( rt.activity ).getNextStartedActivity();
            assertArrayEquals( new String[] { Manifest.permission.CAMERA }, intent.getStringArrayExtra( AuthorisationActivity.EXTRA_PERMISSIONS ) );
            AuthorisationActivity activity = Robolectric.buildActivity( AuthorisationActivity.class, intent ).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf( activity ).getLastRequestedPermission();
            shadowOf( pm ).setShouldShowRequestPermissionRationale( Manifest.permission.CAMERA, answer.equals( "should_explain" ) );
            int result = answer.equals( "authorised" ) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            activity.onRequestPermissionsResult( request.requestCode, request.requestedPermissions, new int[] { result } );
            assertTrue( activity.isFinishing() );
        }
        // One authorisation:changed event per answer, with levels in the same order as the
        // answers, each a JSON object holding the status.
        assertEquals( List.of( "authorisation:changed", "authorisation:changed", "authorisation:changed" ), rt.codes );
        for (int i = 0; i < answers.length; i++)
            assertEquals( "{\"status\":\"" + answers[i] + "\"}", rt.levels.get( i ) );
    }

    @Test
    public void startScanHandsItsOptionsToTheActivity() throws Exception
    {
        startWithCamera();
        // The extras show how options are translated: colours gain a full alpha byte (0x123456
        // becomes 0xFF123456), and colour arrives as backgroundColour. Symbologies 64 and 128 pass
        // through as an int array. No overlay property was set, so getOverlay stays null.
        assertTrue( rt.bool( "startScan", options( true, "Cancel", 64, 128 ) ) );
        assertTrue( rt.bool( "isScanning" ) );
        ShadowActivity.IntentForResult started = shadowOf( rt.activity ).getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals( ZBarScannerActivity.class.getName(), intent.getComponent().getClassName() );
        assertTrue( intent.getBooleanExtra( "singleResult", false ) );
        assertEquals( 0xFF123456, intent.getIntExtra( "textColour", 0 ) );
        assertEquals( 0xFFABCDEF, intent.getIntExtra( "backgroundColour", 0 ) );
        assertArrayEquals( new int[] { 64, 128 }, intent.getIntArrayExtra( "symbologies" ) );
        assertEquals( 2, intent.getIntExtra( "x_density", 0 ) );
        assertEquals( 4, intent.getIntExtra( "y_density", 0 ) );
        assertEquals( "off", intent.getStringExtra( "torchMode" ) );
        assertNull( ScannerContext.getOverlay() );
    }

    @Test
    public void overlayBitmapIsShownOverTheCamera() throws Exception
    {
        startWithCamera();
        FREObject options = options( false, "" );
        // A 3 by 2 bitmap including a half-transparent and a fully transparent pixel. Each pixel
        // is read back at (i % 3, i / 3); for example i = 4 is (1, 1), 0xFFFFFFFF. Every ARGB
        // value comes through unchanged, and the same Bitmap is shown as the second child of the
        // camera frame's first child.
        int[] pixels = { 0xFFFF0000, 0x8000FF00, 0xFF0000FF, 0x00000000, 0xFFFFFFFF, 0xFF000000 };
        options.setProperty( "overlay", FREBitmapData.newBitmapData( 3, 2, pixels ) );
        ZBarScannerActivity activity = startScan( options ).get();

        Bitmap overlay = ScannerContext.getOverlay();
        assertEquals( 3, overlay.getWidth() );
        assertEquals( 2, overlay.getHeight() );
        for (int i = 0; i < pixels.length; i++)
            assertEquals( pixels[i], overlay.getPixel( i % 3, i / 3 ) );
        ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById( android.R.id.content )).getChildAt( 0 );
        ImageView shown = (ImageView) ((ViewGroup) frame.getChildAt( 0 )).getChildAt( 1 );
        assertEquals( overlay, ((BitmapDrawable) shown.getDrawable()).getBitmap() );
    }

    @Test
    public void codeInFrameIsFoundAndEndsSingleResultScan() throws Exception
    {
        startWithCamera();
        ZBarScannerActivity activity = startScan( options( true, "" ) ).get();
        // Starting the activity sends scanner:start and nothing else.
        assertEquals( List.of( "scanner:start" ), rt.codes );

        // One QR frame is enough for a single-result scan: it sends code:found then stopped, and
        // the activity finishes with RESULT_OK and the text and type 64 as result extras. The
        // level is XML with four integer bounds and orientation:up.
        feed( activity, BarcodeFormat.QR_CODE, "hello scanner" );
        assertEquals( List.of( "scanner:start", "scanner:code:found", "scanner:stopped" ), rt.codes );
        String xml = rt.level( "scanner:code:found" );
        assertTrue( xml, xml.matches( "<event><data>hello scanner</data><symbologyType>64</symbologyType>"
                + "<bounds>\\d+,\\d+,\\d+,\\d+</bounds><orientation>orientation:up</orientation></event>" ) );

        assertTrue( activity.isFinishing() );
        assertEquals( Activity.RESULT_OK, shadowOf( activity ).getResultCode() );
        assertEquals( "hello scanner", shadowOf( activity ).getResultIntent().getStringExtra( ZBarConstants.SCAN_RESULT ) );
        assertEquals( 64, shadowOf( activity ).getResultIntent().getIntExtra( ZBarConstants.SCAN_RESULT_TYPE, 0 ) );
    }

    @Test
    public void framesWithoutAWantedCodeSendNothing() throws Exception
    {
        startWithCamera();
        // Only type 128 is requested, so QR and EAN-13 frames send no event and leave the activity
        // open. The CODE_128 frame is then reported with type 128.
        ZBarScannerActivity activity = startScan( options( true, "", 128 ) ).get();
        feed( activity, BarcodeFormat.QR_CODE, "not wanted" );
        feed( activity, BarcodeFormat.EAN_13, "4006381333931" );
        assertEquals( List.of( "scanner:start" ), rt.codes );
        assertFalse( activity.isFinishing() );

        feed( activity, BarcodeFormat.CODE_128, "wanted" );
        assertTrue( rt.level( "scanner:code:found" ).contains( "<data>wanted</data><symbologyType>128</symbologyType>" ) );
    }

    @Test
    public void cameraWithoutFlashAndARotation() throws Exception
    {
        startWithCamera();
        // Camera 0 is opened first to remove every flash mode, then released before the scan opens
        // it again. With no flash available, torchMode auto leaves the flash mode null.
        Camera noFlash = Camera.open( 0 );
        Camera.Parameters parameters = noFlash.getParameters();
        shadowOf( parameters ).setSupportedFlashModes();
        noFlash.setParameters( parameters );
        noFlash.release();
        FREObject options = options( false, "" );
        options.setProperty( "torchMode", FREObject.newObject( "auto" ) );
        ActivityController<ZBarScannerActivity> controller = startScan( options );
        Camera camera = ReflectionHelpers.getField( controller.get(), "_camera" );
        assertNull( camera.getParameters().getFlashMode() );

        Configuration landscape = new Configuration( controller.get().getResources().getConfiguration() );
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The platform throws when an activity's onConfigurationChanged does not reach Activity's.
        ReflectionHelpers.setField( controller.get(), "mCalled", false );
        // mCalled is cleared first so that reading it as true afterwards shows the change went
        // through the activity's handler into Activity's own.
        controller.configurationChange( landscape );
        assertTrue( ReflectionHelpers.getField( controller.get(), "mCalled" ) );
    }

    @Test
    public void stopScanClosesTheActivity() throws Exception
    {
        startWithCamera();
        // With no scan running, stopScan returns false.
        assertFalse( rt.bool( "stopScan" ) );
        ZBarScannerActivity activity = startScan( options( false, "" ) ).get();
        assertTrue( rt.bool( "stopScan" ) );
        assertFalse( rt.bool( "isScanning" ) );
        // The activity only finishes after the main looper runs. That happens after stopScan has
        // already returned and marked scanning as over, and the result is RESULT_CANCELED.
        shadowOf( Looper.getMainLooper() ).idle();
        assertTrue( activity.isFinishing() );
        assertEquals( Activity.RESULT_CANCELED, shadowOf( activity ).getResultCode() );
        assertEquals( List.of( "scanner:start", "scanner:stopped" ), rt.codes );
    }

    @Test
    public void cancelLabelAndBackPress() throws Exception
    {
        startWithCamera();
        ZBarScannerActivity activity = startScan( options( false, "Cancel" ) ).get();
        ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById( android.R.id.content )).getChildAt( 0 );
        // The cancel button is the frame's last child and shows the cancelLabel text. Two clicks
        // send a single scanner:cancelled event.
        View cancel = frame.getChildAt( frame.getChildCount() - 1 );
        assertEquals( "Cancel", ((TextView) cancel).getText().toString() );
        cancel.performClick();
        cancel.performClick();
        assertEquals( List.of( "scanner:start", "scanner:cancelled" ), rt.codes );

        // Cancelling leaves the activity scanning, so a later frame still reports its code, with
        // <, & and > escaped in the XML data. Back press then finishes the activity and sends
        // scanner:stopped as the fourth code.
        feed( activity, BarcodeFormat.QR_CODE, "<Tom & Jerry>" );
        assertTrue( rt.level( "scanner:code:found" ).startsWith( "<event><data>&lt;Tom &amp; Jerry&gt;</data>" ) );
        activity.onBackPressed();
        assertTrue( activity.isFinishing() );
        assertEquals( "scanner:stopped", rt.codes.get( 3 ) );
    }
}
