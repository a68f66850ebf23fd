/*
 * Decodes a grey frame with ZXing in place of ZBar's native scanner. scanImage turns the enabled
 * symbology numbers into ZXing formats and decodes the frame as it is for rows. For columns it
 * decodes a copy with rows and columns swapped, then swaps the points back. It adds a symbol only
 * if no earlier one has the same type and text, and getResults wraps the list of the latest scan.
 */
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Replacement for ZBar's ImageScanner (ZBar's Java binding wraps a native library that is not
 * served here): decodes by handing the frame to ZXing. Every symbology starts enabled; symbology
 * NONE in setConfig stands for all of them. As in ZBar, X_DENSITY scans along the rows and
 * Y_DENSITY along the columns, and a density of 0 turns that direction off; ZXing chooses its own
 * sampling, so the values beyond that are not used.
 */
public class ImageScanner
{
    private static final Map<Integer, BarcodeFormat> FORMATS = new LinkedHashMap<>();
    static
    {
        FORMATS.put( Symbol.EAN8,        BarcodeFormat.EAN_8 );
        FORMATS.put( Symbol.UPCE,        BarcodeFormat.UPC_E );
        FORMATS.put( Symbol.UPCA,        BarcodeFormat.UPC_A );
        FORMATS.put( Symbol.EAN13,       BarcodeFormat.EAN_13 );
        FORMATS.put( Symbol.I25,         BarcodeFormat.ITF );
        FORMATS.put( Symbol.DATABAR,     BarcodeFormat.RSS_14 );
        FORMATS.put( Symbol.DATABAR_EXP, BarcodeFormat.RSS_EXPANDED );
        FORMATS.put( Symbol.CODABAR,     BarcodeFormat.CODABAR );
        FORMATS.put( Symbol.CODE39,      BarcodeFormat.CODE_39 );
        FORMATS.put( Symbol.PDF417,      BarcodeFormat.PDF_417 );
        FORMATS.put( Symbol.QRCODE,      BarcodeFormat.QR_CODE );
        FORMATS.put( Symbol.CODE93,      BarcodeFormat.CODE_93 );
        FORMATS.put( Symbol.CODE128,     BarcodeFormat.CODE_128 );
    }

    private final Set<Integer> _enabled = new HashSet<>( FORMATS.keySet() );
    private int _xDensity = 1;
    private int _yDensity = 1;
    private List<Symbol> _results = new ArrayList<>();

    public void setConfig( int symbology, int config, int value )
    {
        switch (config)
        {
            case Config.ENABLE:
                Collection<Integer> types = symbology == Symbol.NONE ? FORMATS.keySet() : Collections.singleton( symbology );
                if (value != 0)
                    _enabled.addAll( types );
                else
                    _enabled.removeAll( types );
                break;
            case Config.X_DENSITY:
                _xDensity = value;
                break;
            case Config.Y_DENSITY:
                _yDensity = value;
                break;
        }
    }

    /**
     * Returns the number of symbols found; getResults() then holds them.
     */
    public int scanImage( Image image )
    {
        Set<BarcodeFormat> formats = EnumSet.noneOf( BarcodeFormat.class );
        for (int type : _enabled)
        {
            if (FORMATS.containsKey( type ))
                formats.add( FORMATS.get( type ) );
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>( DecodeHintType.class );
        hints.put( DecodeHintType.POSSIBLE_FORMATS, formats );
        hints.put( DecodeHintType.TRY_HARDER, Boolean.TRUE );

        List<Symbol> symbols = new ArrayList<>();
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] grey = image.getData();
        if (!formats.isEmpty())
        {
            if (_xDensity > 0)
                decode( grey, width, height, false, hints, symbols );
            if (_yDensity > 0)
            {
                // Turned on its side by swapping rows and columns; the points are swapped back.
                byte[] transposed = new byte[width * height];
                for (int y = 0; y < height; y++)
                    for (int x = 0; x < width; x++)
                        transposed[x * height + y] = grey[y * width + x];
                decode( transposed, height, width, true, hints, symbols );
            }
        }
        _results = symbols;
        return symbols.size();
    }

    public SymbolSet getResults()
    {
        return new SymbolSet( _results );
    }

    private static void decode( byte[] grey, int width, int height, boolean transposed, Map<DecodeHintType, Object> hints, List<Symbol> symbols )
    {
        BinaryBitmap bitmap = new BinaryBitmap( new HybridBinarizer(
                new PlanarYUVLuminanceSource( grey, width, height, 0, 0, width, height, false ) ) );
        Result[] results;
        try
        {
            results = new GenericMultipleBarcodeReader( new MultiFormatReader() ).decodeMultiple( bitmap, hints );
        }
        catch (NotFoundException e)
        {
            return;
        }
        for (Result result : results)
        {
            int type = typeOf( result.getBarcodeFormat() );
            boolean known = false;
            for (Symbol s : symbols)
                known |= s.getType() == type && s.getData().equals( result.getText() );
            if (known)
                continue;

            ResultPoint[] points = result.getResultPoints().clone();
            if (transposed)
            {
                for (int i = 0; i < points.length; i++)
                    points[i] = new ResultPoint( points[i].getY(), points[i].getX() );
            }
            symbols.add( new Symbol( type, result.getText(), result.getBarcodeFormat(), points ) );
        }
    }

    private static int typeOf( BarcodeFormat format )
    {
        for (Map.Entry<Integer, BarcodeFormat> entry : FORMATS.entrySet())
        {
            if (entry.getValue() == format)
                return entry.getKey();
        }
        return Symbol.NONE;
    }
}
