/*
 * Full-screen activity that runs a ZBar barcode scan on the device's back camera and hands the
 * outcome back as an activity result. onCreate reads the options from the launching intent,
 * configures the ImageScanner, and builds a view stack of camera preview, optional overlay,
 * heading, message and cancel label. onResume opens the first back-facing camera and passes it to
 * ZBarScannerCameraPreview, which sends frames to onPreviewFrame; onPause releases the camera. Per
 * frame, the first symbol with data is stored in _symData/_symType and, when the extension context
 * exists, sent as a CODE_FOUND event. stopScan reads those fields to set the result and then
 * finishes; it runs on single-result hits, on back press and on a STOP_SCAN broadcast.
 */
package com.elsarix.extension.scanner.zbar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsarix.extension.scanner.ScannerContext;
import com.elsarix.extension.scanner.ScannerExtension;
import com.elsarix.extension.scanner.events.ScannerEvent;
import com.elsarix.extension.scanner.util.FREUtils;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ZBarScannerActivity extends Activity implements Camera.PreviewCallback, ZBarConstants, View.OnClickListener
{

	public static final String TAG = ZBarScannerActivity.class.getSimpleName();
	
	/**
	 * Broadcast action that ends the scan through update; the receiver is registered only between
	 * onResume and onPause, so a broadcast sent while paused is not seen.
	 */
	public static final String STOP_SCAN = "com.elsarix.extension.scanner.zbar.stop_scan";


	private ImageScanner _scanner;
	private Handler      _autoFocusHandler;

	private ZBarScannerCameraPreview _preview;
	private Camera                   _camera;
	private Camera.CameraInfo _cameraInfo;
	/**
	 * Read by doAutoFocus, so the repeating focus loop stops once the preview is stopped.
	 */
	private boolean    _previewing  = false;
	private boolean    _singleResult= false;
	/**
	 * Replaced in onCreate by the intent's value and passed to the preview, which maps "on" and
	 * "off" to torch and off and anything else to auto flash.
	 */
	private String     _torchMode   = "auto";
	
	/**
	 * Drawn centred over the camera preview when not null.
	 */
	private Bitmap     _overlay		 		= null;


	private TextView _cancelText = null;

	/**
	 * Latest decoded symbol; stopScan reports RESULT_OK with it when it is non-empty, otherwise
	 * RESULT_CANCELED, so a scan that never decodes anything ends as cancelled.
	 */
	private String _symData = "";
	private int    _symType = 0;

	/**
	 * Forwards every received intent to update, which only acts on STOP_SCAN.
	 */
	private BroadcastReceiver _receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive( Context c, Intent i )
		{
			update( i );
		}
	};


	public ZBarScannerActivity()
	{
	}

	/**
	 * Loads the native iconv library once, when the class is initialised, before any instance
	 * reaches onCreate.
	 */
	static
	{
		System.loadLibrary( "iconv" );
	}
	
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		FREUtils.log( TAG, "onCreate" );

		// Without a camera feature stopScan sets RESULT_CANCELED with ERROR_INFO and finishes
		// before any view or scanner is made.
		if (!isCameraAvailable())
		{
			stopScan();
			return;
		}

		Intent intent = getIntent();
		
		// heading, message, cancelLabel and symbologies are used below through length() with no
		// null check, so the launcher passes all of them, with an empty string to hide a text
		// view. Both densities fall back to 3 when absent.
		_singleResult 		= intent.getBooleanExtra( "singleResult", false );
		String heading 		= intent.getStringExtra( "heading" );
		String message		= intent.getStringExtra( "message" );
		String cancelLabel	= intent.getStringExtra( "cancelLabel" );
		int textColour		= intent.getIntExtra( "textColour", 0 );
		int backgroundColor = intent.getIntExtra( "backgroundColour", 0 );
		int x_density		= intent.getIntExtra( "x_density", 3 );
		int y_density		= intent.getIntExtra( "y_density", 3 );
		
		int symbologies[]	= intent.getIntArrayExtra( "symbologies" );
		_torchMode			= intent.getStringExtra( "torchMode" );
		
		// A bitmap in the intent wins over the one held by ScannerContext.
		if (intent.hasExtra( "overlay" ))
		{
			_overlay			= intent.getParcelableExtra( "overlay" );
		}
		else
		{
			_overlay			= ScannerContext.getOverlay();
		}


		//
		//  Initialise the scanner
		//

		requestWindowFeature( Window.FEATURE_NO_TITLE );
		// requestWindowFeature must come before setContentView, which runs at the end of onCreate.
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );

		_autoFocusHandler = new Handler();

		_scanner = new ImageScanner();

		// An empty array keeps the scanner's default symbologies; for example, an array holding
		// only Symbol.QRCODE leaves just QR codes enabled.
		if (symbologies.length > 0)
		{
			// Symbol.NONE applies the setting to every symbology, so all are disabled first and only
			// the listed ones are re-enabled.
			_scanner.setConfig( Symbol.NONE, Config.ENABLE, 0 );
			for( int i=0; i<symbologies.length; ++i )
			{
				_scanner.setConfig( symbologies[i], Config.ENABLE, 1 );
			}
		}
		// Symbol.NONE sends both density values to every symbology.
		_scanner.setConfig( Symbol.NONE, Config.X_DENSITY, x_density );
		_scanner.setConfig( Symbol.NONE, Config.Y_DENSITY, y_density );

		// Get the codebar modes
		int[] codebarModeType = getIntent().getIntArrayExtra( SCAN_MODES );
		// Runs after the symbologies step, so when SCAN_MODES is present its list replaces
		// whatever the symbologies array enabled.
		if (codebarModeType != null)
		{
			_scanner.setConfig( Symbol.NONE, Config.ENABLE, 0 );
			for (int i : codebarModeType)
			{
				_scanner.setConfig( i, Config.ENABLE, 1 );
			}
		}

		
		//
		//  Set up the display
		//

		FrameLayout frameLayout = new FrameLayout( this );
		frameLayout.setLayoutParams( new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );

		FrameLayout cameraFrame = new FrameLayout( this );

		_previewing = true;
		// The preview keeps this activity as its frame callback and autoFocusCB as its focus
		// callback; it has no camera until onResume calls setCamera.
		_preview = new ZBarScannerCameraPreview( this, this, autoFocusCB, _torchMode );
		cameraFrame.addView( _preview );
		
		// The overlay is added after the preview inside the same FrameLayout, so it is drawn on
		// top of the camera image.
		if (_overlay != null)
		{
			ImageView imageView = new ImageView( this );
			imageView.setImageBitmap( _overlay );
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity=Gravity.CENTER;
			imageView.setLayoutParams(params);
			cameraFrame.addView( imageView );
		}
		
		cameraFrame.requestLayout();
		
		frameLayout.addView( cameraFrame );
		
		
		LinearLayout textLayout = new LinearLayout( this );
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		params.gravity = Gravity.TOP;
		textLayout.setOrientation( LinearLayout.VERTICAL );
		textLayout.setLayoutParams(params);
		
		
		
		if (heading.length() > 0)
		{
			TextView headingText = new TextView( this );
			ViewGroup.LayoutParams hParams = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			headingText.setLayoutParams( hParams );
			headingText.setText( heading );
			headingText.setTextSize( 16.0f );
			headingText.setTextColor( textColour );
			headingText.setBackgroundColor( backgroundColor );
			
			
			// With a message below, the heading keeps only 3 px of bottom padding and the message
			// 5 px of top padding, so the two read as one block; a lone view gets 40 px on all
			// sides.
			if (message.length() == 0)
			{
				headingText.setPadding( 40, 40, 40, 40 );
			}
			else
			{
				headingText.setPadding( 40, 40, 40, 3 );
			}
			
			textLayout.addView( headingText );
		}
		
		if (message.length() > 0)
		{
			TextView textView = new TextView( this );
			ViewGroup.LayoutParams hParams = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams( hParams );
			textView.setText( message );
			textView.setTextSize( 20.0f );
			textView.setTextColor( textColour );
			textView.setBackgroundColor( backgroundColor );
			if (heading.length() == 0)
			{
				textView.setPadding( 40, 40, 40, 40 );
			}
			else
			{
				textView.setPadding( 40, 5, 40, 25 );
			}
			textLayout.addView( textView );
		}
		// Added after the camera frame so the text sits on top of the preview at the top edge.
		frameLayout.addView( textLayout );
		
		
		// The cancel label sits at the bottom, and its clicks go to onClick.
		if (cancelLabel.length() > 0)
		{
			FrameLayout.LayoutParams cParams = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
			cParams.gravity = Gravity.BOTTOM;

			_cancelText = new TextView( this );
			_cancelText.setLayoutParams( cParams );
			_cancelText.setText( cancelLabel );
			_cancelText.setTextSize( 22.0f );
			_cancelText.setTextColor( textColour );
			_cancelText.setBackgroundColor( backgroundColor );
			_cancelText.setPadding( 40, 40, 40, 40 );
			_cancelText.setGravity( Gravity.CENTER );
			_cancelText.setClickable( true );
			_cancelText.setOnClickListener( this );

			frameLayout.addView( _cancelText );
		}		

		setContentView( frameLayout );

		// SCAN_START is dispatched only after the content view is set.
		if (ScannerExtension.context != null)
		{
			ScannerExtension.context.dispatchStatusEventAsync( ScannerEvent.SCAN_START, "" );
		}

	}


	@Override
	protected void onResume()
	{
		FREUtils.log( TAG, "onResume()" );

		super.onResume();

		try
		{
			// Registered here and unregistered in onPause, so each resume pairs with one pause.
			registerReceiver( _receiver, new IntentFilter( STOP_SCAN ) );
			_camera = null;
			// Picks the first back-facing camera by index. _cameraInfo is replaced on each pass,
			// so after a loop with no match it holds the last camera's info while _camera stays
			// null.
			for (int i=0; i<Camera.getNumberOfCameras(); ++i)
			{
				_cameraInfo = new Camera.CameraInfo();
				Camera.getCameraInfo( i, _cameraInfo );
				if (_cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
				{
					_camera = Camera.open( i );
					break;
				}
			}
			// No back camera: the scan ends with RESULT_CANCELED.
			if (_camera == null)
			{
				stopScan();
				return;
			}

			// The camera is handed over before the view is shown, because the preview's surface
			// callbacks skip all camera work while their camera is null.
			_preview.setCamera( _camera, _cameraInfo );
			_preview.showSurfaceView();
			_previewing = true;
		}
		catch (Exception e)
		{
			// Any failure while opening or setting up the camera, for example Camera.open
			// throwing, also ends the scan.
			stopScan();
		}
	}


	@Override
	protected void onPause()
	{
		FREUtils.log( TAG, "onPause()" );

		super.onPause();

		// Matches the registration in onResume.
		unregisterReceiver( _receiver );

		// Release the camera
		if (_camera != null)
		{
			// The preview drops its camera first, so surface callbacks set off by hiding the view
			// do not touch the released camera.
			_preview.setCamera( null, null );
			_camera.cancelAutoFocus();
			// The frame callback is cleared before stopPreview and release so no frame reaches
			// onPreviewFrame afterwards.
			_camera.setPreviewCallback( null );
			_camera.stopPreview();
			_camera.release();
			_preview.hideSurfaceView();
			_previewing = false;
			// A null _camera makes stopScan and doAutoFocus skip their camera calls, and lets the
			// next onResume open a fresh camera.
			_camera = null;
		}
	}


	@Override
	public void onConfigurationChanged( Configuration config )
	{
		super.onConfigurationChanged( config );
		FREUtils.log( TAG, "onConfigurationChanged" );
	}
	
	
	
	
	@Override
	public void onBackPressed()
	{
		FREUtils.log( TAG, "onBackPressed()" );
		// stopScan sets the result before it finishes, so a code already scanned is delivered.
		stopScan();

		super.onBackPressed();
	}



	
	
	@Override
	public void onClick( View v )
	{
		FREUtils.log( TAG, "Cancel clicked" );
		// Clearing the listener sends CANCELLED at most once. The activity is not finished here;
		// it only dispatches the event and ignores any dispatch exception.
		if (_cancelText != null)
		{
			_cancelText.setOnClickListener( null );
		}
		if (ScannerExtension.context != null)
		{
			try
			{
				ScannerExtension.context.dispatchStatusEventAsync( ScannerEvent.CANCELLED, "" );
			}
			catch( Exception e ) { }
		}
	}


	
	
	
	
	
	public void update( Intent intent )
	{
		FREUtils.log( TAG, String.format( "update( %s )", intent.getAction() ) );
		// Any other action is logged and ignored.
		if (STOP_SCAN.equals( intent.getAction() ))
		{
			stopScan();
		}
	}



	/**
	 * Check if this device has a camera
	 */
	private boolean isCameraAvailable()
	{
		// FEATURE_CAMERA refers to a camera facing away from the screen, which matches the
		// back-camera search in onResume.
		PackageManager pm = getPackageManager();
		return pm.hasSystemFeature( PackageManager.FEATURE_CAMERA );
	}


	public void stopScan()
	{
		// Passes empty values, since the result comes from the stored _symData and _symType
		// anyway.
		stopScan( "", 0 );
	}

	
	
	/**
	 * Uses _symData and _symType, which onPreviewFrame sets before calling here, to build the
	 * result. The camera is only stopped here; it is released in onPause, which follows finish.
	 */
	public void stopScan( String data, int type )
	{
		// Stop the camera and callbacks
		if (_camera != null)
		{
			// Cancelling focus and clearing the callback first keeps further frames and focus
			// callbacks from arriving while the activity finishes.
			_camera.cancelAutoFocus();
			_camera.setPreviewCallback( null );
			_camera.stopPreview();
			_previewing = false;
		}

		try
		{
			if (ScannerExtension.context != null)
			{
				ScannerExtension.context.dispatchStatusEventAsync( ScannerEvent.SCAN_STOPPED, "" );
			}
		}
		catch( Exception e ) { }

		Intent dataIntent = new Intent();

		// Every stop without a decoded symbol carries the ERROR_INFO text "Camera unavailable",
		// including back presses and STOP_SCAN broadcasts.
		if (_symData.isEmpty())
		{
			dataIntent.putExtra( ERROR_INFO, "Camera unavailable" );
			setResult( Activity.RESULT_CANCELED, dataIntent );
		}
		else
		{
			dataIntent.putExtra( SCAN_RESULT, _symData );
			dataIntent.putExtra( SCAN_RESULT_TYPE, _symType );
			setResult( Activity.RESULT_OK, dataIntent );
		}
		finish();
	}


	public void onPreviewFrame( byte[] data, Camera camera )
	{
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size size = parameters.getPreviewSize();

		// Y800 is an 8-bit grey format; the default NV21 preview data starts with the full-size
		// luminance plane, which is the part the scanner reads as width×height bytes.
		Image barcode = new Image( size.width, size.height, "Y800" );
		barcode.setData( data );

		// A nonzero result means the scanner has results to read.
		int result = _scanner.scanImage( barcode );

		if (result != 0)
		{
			SymbolSet syms = _scanner.getResults();
			// Each symbol examined overwrites _symData and _symType before its data is checked, so
			// a frame whose symbols all have empty data leaves them empty; the loop stops at the
			// first symbol with data.
			for ( Symbol sym : syms )
			{
				_symData = sym.getData();
				_symType = sym.getType();
				if (!TextUtils.isEmpty( _symData ))
				{
					if (ScannerExtension.context != null)
					{
						ScannerExtension.context.dispatchStatusEventAsync( ScannerEvent.CODE_FOUND, ScannerEvent.formatForEvent( sym ) );
					}

					// In multi-result mode scanning goes on and each new hit replaces the stored
					// one. For example, after codes A and then B, a back press returns B.
					if (_singleResult)
					{
						stopScan( _symData, _symType );
					}
					break;
				}
			}
		}
	}


	private Runnable doAutoFocus = new Runnable()
	{
		public void run()
		{
			// Stops the focus loop once the camera is released or the preview is stopped.
			if(_camera!=null && _previewing)
			{
				_camera.autoFocus( autoFocusCB );
			}
		}
	};

	// Mimic continuous auto-focusing
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus( boolean success, Camera camera ) {
			// After every focus attempt, successful or not, the next one is posted 1000 ms later;
			// the first attempt is started by the preview in surfaceChanged.
			_autoFocusHandler.postDelayed( doAutoFocus, 1000 );
		}
	};




}
