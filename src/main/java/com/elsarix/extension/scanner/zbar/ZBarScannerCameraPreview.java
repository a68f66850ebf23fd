/*
 * SurfaceView that shows the camera preview and sets up the Camera for barcode scanning. The
 * activity gives it frame and focus callbacks at construction, then a camera through setCamera,
 * which chooses macro focus when supported and applies the torch mode. The surface callbacks drive
 * the camera: surfaceCreated attaches the display; surfaceChanged derives the display orientation
 * from screen rotation and sensor orientation, chooses a preview size close to the surface, then
 * installs the frame callback and starts the preview and autofocus; surfaceDestroyed stops the
 * preview. Each callback skips its camera work while no camera is set.
 */
package com.elsarix.extension.scanner.zbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.elsarix.extension.scanner.util.FREUtils;

import java.io.IOException;
import java.util.List;

@SuppressLint({ "ViewConstructor" })
class ZBarScannerCameraPreview extends SurfaceView implements 
	SurfaceHolder.Callback
{

	private final String TAG = ZBarScannerCameraPreview.class.getSimpleName();

	SurfaceHolder mHolder;
	Camera        mCamera;
	Camera.CameraInfo    mCameraInfo;
	// Chosen in surfaceChanged from mSupportedPreviewSizes, which setCamera fills from the current
	// camera.
	Camera.Size          mPreviewSize;
	List<Camera.Size>    mSupportedPreviewSizes;

	String mTorchMode = "auto";
	Camera.PreviewCallback  mPreviewCallback;
	// Set to null by setCamera when macro focus is chosen, and not restored for later cameras.
	Camera.AutoFocusCallback mAutoFocusCallback;

	ZBarScannerCameraPreview( Context context, Camera.PreviewCallback cb, Camera.AutoFocusCallback afcb, String torchMode )
	{
		super( context );
		
		mTorchMode = torchMode;

		this.mPreviewCallback = cb;
		this.mAutoFocusCallback = afcb;

		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		mHolder = getHolder();
		mHolder.addCallback( this );
		// Push buffers are needed for camera preview on older Android versions; newer ones set
		// this type on their own.
		mHolder.setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );
	}


	public void setCamera( Camera camera, Camera.CameraInfo cameraInfo )
	{
		// A null camera, passed from onPause, clears both fields and changes no parameters.
		mCamera = camera;
		mCameraInfo = cameraInfo;

		if (mCamera != null)
		{
			mSupportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
			
			
			// set up focus mode
			Camera.Parameters parameters = mCamera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();  
			for ( String focusMode : focusModes )
			{
				if( Camera.Parameters.FOCUS_MODE_MACRO.equals( focusMode ) ) 
			    {
					parameters.setFocusMode( Camera.Parameters.FOCUS_MODE_MACRO ); 
					// With macro focus the focus callback is dropped, so surfaceChanged calls
					// autoFocus(null) once and the activity's one-second repeat loop never starts.
					mAutoFocusCallback	= null;
					break;
			    } 
			}

			// set up torch, where the camera supports the mode (a front camera often has no flash)
			String flashMode;
			// "on" maps to torch, "off" to off, and every other value, including "auto", to auto
			// flash.
			if (mTorchMode.equals( "on" ))
			{
				flashMode = Camera.Parameters.FLASH_MODE_TORCH;
			}
			else if (mTorchMode.equals( "off" ))
			{
				flashMode = Camera.Parameters.FLASH_MODE_OFF;
			}
			else
			{
				flashMode = Camera.Parameters.FLASH_MODE_AUTO;
			}
			List<String> flashModes = parameters.getSupportedFlashModes();
			if (flashModes != null && flashModes.contains( flashMode ))
			{
				parameters.setFlashMode( flashMode );
			}
        	
			// Focus and flash changes sit on one Parameters copy and are applied together here.
			mCamera.setParameters( parameters );
		}
	}


	public void hideSurfaceView()
	{
		setVisibility( View.INVISIBLE );
	}


	public void showSurfaceView()
	{
		setVisibility( View.VISIBLE );
	}


	public void surfaceCreated( SurfaceHolder holder )
	{
		// The Surface has been created, tell the camera where to draw.
		try
		{
			if (mCamera != null)
			{
				mCamera.setPreviewDisplay( holder );
			}
		}
		catch (IOException exception)
		{
			Log.e( TAG, "IOException caused by setPreviewDisplay()", exception );
		}
	}


	public void surfaceDestroyed( SurfaceHolder holder )
	{
		// Surface will be destroyed when we return, so stop the preview.
		if (mCamera != null)
		{
			mCamera.cancelAutoFocus();
			mCamera.stopPreview();
		}
	}


	public void surfaceChanged( SurfaceHolder holder, int format, int w, int h )
	{
		// Now that the size is known, set up the camera parameters and begin
		// the preview.
		if (holder.getSurface() == null)
		{
			// preview surface does not exist
			return;
		}

		if (mCamera != null)
		{
			// stop preview before making changes
			try
			{
				// The preview may not be running yet on the first call, so a failure here is only
				// reported.
				mCamera.stopPreview();
			}
			catch (Exception e)
			{
				FREUtils.handleException( null, e );
			}

			try
			{
				FREUtils.log( TAG, "surfaceChanged( ..., %d, %d, %d )", format, w, h );
				
				WindowManager windowManager = (WindowManager) getContext().getSystemService( Context.WINDOW_SERVICE );
				Display display = windowManager.getDefaultDisplay();
				Configuration config = this.getResources().getConfiguration();
				FREUtils.log( TAG, "config.orientation=%d display.getRotation()=%d cameraInfo.orientation=%d", config.orientation, display.getRotation(), mCameraInfo.orientation );

				// set preview size and make any resize, rotate or
				// reformatting changes here
				Camera.Parameters parameters = mCamera.getParameters();

				//
				//  Calculate the display orientation
				//
				
				int degrees = 0;
				// Converts the Surface rotation constant into degrees; any other value leaves 0.
				switch (display.getRotation())
				{
					case Surface.ROTATION_0: degrees = 0; break;
					case Surface.ROTATION_90: degrees = 90; break;
					case Surface.ROTATION_180: degrees = 180; break;
					case Surface.ROTATION_270: degrees = 270; break;
				}
				
				int orientation = 0;
				// Front cameras are mirrored, so the sum is reversed: a sensor at 270 with the
				// screen at 0 gives (270+0)%360=270, then (360-270)%360=90.
				if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				{
					orientation = (mCameraInfo.orientation + degrees) % 360;
					orientation = (360 - orientation) % 360;
				}
				else
				{   // back-facing
					// For example, a back sensor at 90 gives (90-0+360)%360=90 with the screen at
					// rotation 0 and (90-90+360)%360=0 at rotation 90.
					orientation = (mCameraInfo.orientation - degrees + 360) % 360;
				}

				mCamera.setDisplayOrientation( orientation );
				
				
				//
				//  Set the appropriate preview size
				//

				switch( orientation )
				{
					// At 90 or 270 the camera image is turned a quarter relative to the surface,
					// so width and height are swapped before matching; a 1080×1920 portrait
					// surface is then matched as 1920×1080.
					case 0:    mPreviewSize = findAppropriatePreviewSize( w, h ); break;
					case 90:   mPreviewSize = findAppropriatePreviewSize( h, w ); break;
					case 180:  mPreviewSize = findAppropriatePreviewSize( w, h ); break;
					case 270:  mPreviewSize = findAppropriatePreviewSize( h, w ); break;
					case 360:  mPreviewSize = findAppropriatePreviewSize( w, h ); break;
					default:   break;
				}
				// mPreviewSize must not be null here; a null from the size search makes this line
				// throw, and the exception is caught and reported below.
				parameters.setPreviewSize( mPreviewSize.width, mPreviewSize.height );

				
				// Set up the camera state
				mCamera.setParameters( parameters );

				// Important: Call startPreview() to start updating the preview surface.
				//
				// setPreviewCallback after the requestLayout
				//
				
				requestLayout();
				
				// The frame callback is installed before startPreview so the first frames already
				// reach the activity, and autofocus starts only once the preview runs.
				mCamera.setPreviewCallback( mPreviewCallback );
				mCamera.startPreview();
				mCamera.autoFocus( mAutoFocusCallback );
			}
			catch (Exception e)
			{
				FREUtils.handleException( null, e );
			}
		}
	}
	
	
	
	private Camera.Size findAppropriatePreviewSize( int w, int h )
	{
		
		// Only logs the camera's supported sizes before delegating.
		for ( int i=0; i<mSupportedPreviewSizes.size(); ++i )
		{
			Camera.Size size = mSupportedPreviewSizes.get(i);
			FREUtils.log( TAG, String.format( "available preview [%d]: %dx%d", i, size.width, size.height ) );	
		}

		Camera.Size size = getOptimalPreviewSize( mSupportedPreviewSizes, w, h );
		
		FREUtils.log( TAG, String.format( "Holder size: %dx%d => Setting preview size: %dx%d", w, h, size.width, size.height ) );
		
		return size;
		
	}

	
	
	
	private Camera.Size getOptimalPreviewSize( List<Camera.Size> sizes, int w, int h )
	{
        // A size qualifies in the first pass when its width/height ratio is within 0.05 of w/h. A
        // null list returns null.
        final double ASPECT_TOLERANCE = 0.05;
        double targetRatio = (double)w / h;
        if( sizes == null )
        {
        	return null;
        }

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        // Among qualifying sizes the one nearest in height wins; on a tie the earlier size is
        // kept, since the test uses strict less-than. For example, a 1280×720 target (ratio 1.778)
        // with 1920×1080, 1280×720 and 640×480 skips 640×480 (1.333) and picks 1280×720 (height
        // difference 0).
        int targetHeight = h;

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes)
        {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs( size.height - targetHeight ) < minDiff)
            {
                optimalSize = size;
                minDiff = Math.abs( size.height - targetHeight );
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null)
        {
            // Fallback when nothing matches the ratio: the smallest sum of height and width
            // differences wins. For example, a 1000×1000 target with 640×480 (360+520=880) and
            // 1280×720 (280+280=560) picks 1280×720.
            minDiff = Double.MAX_VALUE;
            for( Camera.Size size : sizes )
            {
                if (Math.abs( (size.height - targetHeight) ) + Math.abs( (size.width-w) ) < minDiff)
                {
                    optimalSize = size;
                    minDiff = Math.abs( (size.height - targetHeight) ) +  Math.abs( (size.width-w) );
                }
            }
        }
        
        // Null only when the list is null or empty; h=0 gives an infinite target ratio, which
        // skips the first pass and leaves the choice to the fallback.
        return optimalSize;		
	}

}
