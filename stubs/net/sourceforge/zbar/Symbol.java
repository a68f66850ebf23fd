package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;

/**
 * Replacement for ZBar's Symbol (ZBar's Java binding wraps a native library that is not served
 * here): one decoded code, with ZBar's symbology numbers. The bounds are x, y, width and height
 * of the box around the code's points; the orientation (0 up, 1 right, 2 down, 3 left) is the
 * direction in which the code reads, from its first to its last point (for a QR code, from its
 * top left to its top right finder pattern; for PDF417, along its top row).
 */
public class Symbol
{
    public static final int NONE        = 0;
    public static final int EAN8        = 8;
    public static final int UPCE        = 9;
    public static final int UPCA        = 12;
    public static final int EAN13       = 13;
    public static final int I25         = 25;
    public static final int DATABAR     = 34;
    public static final int DATABAR_EXP = 35;
    public static final int CODABAR     = 38;
    public static final int CODE39      = 39;
    public static final int PDF417      = 57;
    public static final int QRCODE      = 64;
    public static final int CODE93      = 93;
    public static final int CODE128     = 128;

    private final int _type;
    private final String _data;
    private final int[] _bounds;
    private final int _orientation;

    Symbol( int type, String data, BarcodeFormat format, ResultPoint[] points )
    {
        _type = type;
        _data = data;

        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (ResultPoint p : points)
        {
            minX = Math.min( minX, p.getX() );
            minY = Math.min( minY, p.getY() );
            maxX = Math.max( maxX, p.getX() );
            maxY = Math.max( maxY, p.getY() );
        }
        _bounds = new int[] { Math.round( minX ), Math.round( minY ), Math.round( maxX - minX ), Math.round( maxY - minY ) };

        ResultPoint from = points[format == BarcodeFormat.QR_CODE ? 1 : 0];
        ResultPoint to = points[format == BarcodeFormat.QR_CODE || format == BarcodeFormat.PDF_417 ? 2 : points.length - 1];
        float dx = to.getX() - from.getX();
        float dy = to.getY() - from.getY();
        if (Math.abs( dx ) >= Math.abs( dy ))
            _orientation = dx >= 0 ? 0 : 2;
        else
            _orientation = dy > 0 ? 1 : 3;
    }

    public int getType()
    {
        return _type;
    }

    public String getData()
    {
        return _data;
    }

    public int[] getBounds()
    {
        return _bounds;
    }

    public int getOrientation()
    {
        return _orientation;
    }
}
