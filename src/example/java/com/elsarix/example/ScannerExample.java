/*
 * Drives the scanner extension as the AIR runtime and stands in for the device: Robolectric's
 * package manager reports a camera, and one back camera turned 90 degrees is registered. Camera
 * access is requested, and the permission activity the extension starts is played out with every
 * requested permission granted. A scan is started with fixed options. The scanner activity is
 * built from the intent startScan started for a result and fed one greyscale preview frame made
 * from the -Dimage picture. If that frame ends the activity, its result is printed before the
 * activity is torn down; stopScan and a looper idle follow.
 */
package com.elsarix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.scanner.ScannerExtension;
import com.elsarix.extension.scanner.permissions.AuthorisationActivity;
import com.elsarix.extension.scanner.zbar.ZBarScannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Plays the AIR runtime's part for the scanner extension, and the device's through Robolectric's
 * shadows (one back camera, the user allowing the camera):
 * mvn -q test -Dtest=ScannerExample -Dimage=<PNG holding a barcode>
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerExample
{
    private Map<String, FREFunction> functions;
    private FREContext context;

    @Test
    public void run() throws Exception
    {
        String path = System.getProperty( "image" );
        if (path == null)
            throw new IllegalArgumentException( "Give the image with -Dimage=<PNG holding a barcode>" );
        // A missing file throws here; a file no installed ImageIO reader understands yields null,
        // which fails later at getWidth.
        BufferedImage image = ImageIO.read( new File( path ) );

        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Both features are set, so a check for either the back camera or any camera finds one.
        shadowOf( pm ).setSystemFeature( PackageManager.FEATURE_CAMERA, true );
        shadowOf( pm ).setSystemFeature( PackageManager.FEATURE_CAMERA_ANY, true );
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraInfo.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        cameraInfo.orientation = 90;
        // Registered as camera 0, the only camera the shadow then knows.
        ShadowCamera.addCameraInfo( 0, cameraInfo );

        // Built after the camera setup, so the device state is complete before the extension first
        // sees the activity.
        Activity activity = Robolectric.buildActivity( Activity.class ).setup().get();
        AndroidActivityWrapper.GetAndroidActivityWrapper().setActivity( activity );

        FREExtension extension = new ScannerExtension();
        extension.initialize();
        context = extension.createContext( "" );
        context.setStatusEventListener( ( code, level ) -> System.out.println( "  event " + code + " " + level ) );
        functions = context.getFunctions();

        call( "isSupported" );
        call( "version" );
        call( "implementation" );
        call( "getScannerAlgorithm" );
        call( "getScannerVersion" );
        call( "authorisationStatus" );
        call( "hasAccess" );
        call( "requestAccess" );

        // The permission dialog, answered by a user who allows the camera
        Intent request = shadowOf( activity ).getNextStartedActivity();
        // setup() runs the activity through create, start and resume, and the permission request
        // it makes is recorded by its shadow for the next line to read.
        AuthorisationActivity authorisation = Robolectric.buildActivity( AuthorisationActivity.class, request ).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf( authorisation ).getLastRequestedPermission();
        // The permissions are granted on the application too, so later permission checks such as
        // authorisationStatus see them held, not just the callback.
        shadowOf( RuntimeEnvironment.getApplication() ).grantPermissions( asked.requestedPermissions );
        // One PERMISSION_GRANTED per requested permission, in the same order as
        // requestedPermissions.
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill( granted, PackageManager.PERMISSION_GRANTED );
        // The result is delivered with the request code the activity used, as the platform would.
        authorisation.onRequestPermissionsResult( asked.requestCode, asked.requestedPermissions, granted );
        System.out.println( "user allowed " + Arrays.toString( asked.requestedPermissions ) );
        call( "authorisationStatus" );

        FREObject options = FREObject.newObject();
        options.setProperty( "singleResult", FREObject.newObject( true ) );
        options.setProperty( "heading", FREObject.newObject( "Scanner" ) );
        options.setProperty( "message", FREObject.newObject( "Hold the code inside the frame" ) );
        options.setProperty( "cancelLabel", FREObject.newObject( "Cancel" ) );
        // Colours are given as 0xRRGGBB integers; symbologies is an empty array.
        options.setProperty( "textColour", FREObject.newObject( 0xFFFFFF ) );
        options.setProperty( "colour", FREObject.newObject( 0x202020 ) );
        options.setProperty( "symbologies", FREArray.newArray() );
        options.setProperty( "x_density", FREObject.newObject( 3 ) );
        options.setProperty( "y_density", FREObject.newObject( 3 ) );
        options.setProperty( "camera", FREObject.newObject( "back" ) );
        options.setProperty( "torchMode", FREObject.newObject( "off" ) );
        call( "startScan", options );

        // Android starts the activity that startScan asked for, and the camera gives one frame
        Intent scan = shadowOf( activity ).getNextStartedActivityForResult().intent;
        // The intent comes from the startActivityForResult call that startScan made; setup() takes
        // the scanner activity through create, start and resume.
        ActivityController<ZBarScannerActivity> scanner = Robolectric.buildActivity( ZBarScannerActivity.class, scan ).setup();
        int width = image.getWidth();
        int height = image.getHeight();
        // One byte per pixel in row order, so pixel (x, y) is at y * width + x and the frame holds
        // only the luminance plane.
        byte[] frame = new byte[width * height];
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                int rgb = image.getRGB( x, y );
                // Luma with weights 299, 587 and 114 per thousand. White 0xFFFFFF gives 255 * 1000
                // / 1000 = 255, stored as byte -1; pure red 0xFF0000 gives 255 * 299 / 1000 = 76.
                frame[y * width + x] = (byte) ((((rgb >> 16) & 0xFF) * 299 + ((rgb >> 8) & 0xFF) * 587 + (rgb & 0xFF) * 114) / 1000);
            }
        }
        // The activity's private _camera field is read by reflection, and its preview size is set
        // to the image's size to match the frame handed over next.
        Camera camera = ReflectionHelpers.getField( scanner.get(), "_camera" );
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize( width, height );
        camera.setParameters( parameters );
        System.out.println( "camera frame " + width + "x" + height );
        // Called directly, in place of the camera's preview callback.
        scanner.get().onPreviewFrame( frame, camera );
        // Only when this frame made the activity finish is there a result to print; otherwise the
        // scan is still running for the calls below.
        if (scanner.get().isFinishing())
        {
            ShadowActivity shadow = shadowOf( scanner.get() );
            Intent data = shadow.getResultIntent();
            // getResultIntent is null when the activity set no data, so only the result code is
            // printed then.
            System.out.println( "scan activity result " + (shadow.getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED")
                    + " " + (data == null ? "" : data.getExtras()) );
            // Takes the finished activity through the rest of its lifecycle.
            scanner.pause().stop().destroy();
        }

        call( "isScanning" );
        call( "stopScan" );
        // Runs any work that stopScan posted to the main looper before the last call.
        shadowOf( Looper.getMainLooper() ).idle();
        call( "vV2", FREObject.newObject( "example-developer" ), FREObject.newObject( 1 ) );
    }

    private FREObject call( String name, FREObject... args )
    {
        FREObject result = functions.get( name ).call( context, args );
        System.out.println( name + Arrays.toString( args ) + " -> " + result );
        return result;
    }
}
