package com.elsarix.extension.scanner.util;

import android.graphics.Bitmap;

import com.adobe.fre.FREBitmapData;

import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Conversions from the runtime's bitmap data.
 */
public class FREImageUtils
{

	/**
	 * The bitmap data's ARGB pixels as an Android bitmap of the same size.
	 */
	public static Bitmap getFREObjectAsBitmap( FREBitmapData bitmapData ) throws Exception
	{
		// Bits are read only between acquire and release. The finally releases them even when
		// reading throws.
		bitmapData.acquire();
		try
		{
			int width		= bitmapData.getWidth();
			int height		= bitmapData.getHeight();
			// Stride is counted in 32-bit pixels and may exceed the width. Example: width 100,
			// stride 104 puts row 2 at 208 in the source and at 200 in pixels.
			int stride		= bitmapData.getLineStride32();
			// Little-endian, so each four bytes read as one ARGB int.
			IntBuffer bits	= bitmapData.getBits().order( ByteOrder.LITTLE_ENDIAN ).asIntBuffer();

			int[] pixels	= new int[width * height];
			for (int y = 0; y < height; y++)
			{
				bits.position( y * stride );
				bits.get( pixels, y * width, width );
			}
			return Bitmap.createBitmap( pixels, width, height, Bitmap.Config.ARGB_8888 );
		}
		finally
		{
			bitmapData.release();
		}
	}

}
