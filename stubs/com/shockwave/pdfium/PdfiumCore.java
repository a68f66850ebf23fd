package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for pdfium-android's PdfiumCore, whose native pdfium libraries are built for Android
 * devices only and do not load here. It opens, measures and draws documents through PDFBox; the
 * jar's PdfDocument, util.Size and the rest are used as they are. Only the members that the viewer
 * library calls on the path that PDFViewAlt takes are here.
 */
public class PdfiumCore
{
    private static final Object lock = new Object();

    /** Open documents by the number each PdfDocument holds as its native pointer. */
    private static final Map<Long, PDDocument> documents = new HashMap<>();
    private static long nextDocument = 1;

    private final int mCurrentDpi;

    public PdfiumCore( Context ctx )
    {
        mCurrentDpi = ctx.getResources().getDisplayMetrics().densityDpi;
    }

    public PdfDocument newDocument( ParcelFileDescriptor fd, String password ) throws IOException
    {
        // The stream shares the descriptor and is not closed: closeDocument closes the descriptor.
        PdfDocument document = newDocument( new FileInputStream( fd.getFileDescriptor() ).readAllBytes(), password );
        document.parcelFileDescriptor = fd;
        return document;
    }

    public PdfDocument newDocument( byte[] data, String password ) throws IOException
    {
        PDDocument pdf;
        try
        {
            pdf = Loader.loadPDF( data, password == null ? "" : password );
        }
        catch (InvalidPasswordException e)
        {
            throw new PdfPasswordException( e.getMessage() );
        }
        PdfDocument document = new PdfDocument();
        synchronized (lock)
        {
            document.mNativeDocPtr = nextDocument++;
            documents.put( document.mNativeDocPtr, pdf );
        }
        return document;
    }

    public int getPageCount( PdfDocument doc )
    {
        synchronized (lock)
        {
            return documents.get( doc.mNativeDocPtr ).getNumberOfPages();
        }
    }

    public long openPage( PdfDocument doc, int pageIndex )
    {
        synchronized (lock)
        {
            // Opens nothing and uses the index as the page pointer, unlike pdfium-android, which
            // returns a native page handle.
            doc.mNativePagesPtr.put( pageIndex, (long) pageIndex );
            return pageIndex;
        }
    }

    /** The page's size in pixels at the display's density, as the page is turned. */
    public Size getPageSize( PdfDocument doc, int index )
    {
        synchronized (lock)
        {
            PDRectangle box = shownBox( documents.get( doc.mNativeDocPtr ).getPage( index ) );
            return new Size( Math.round( box.getWidth() * mCurrentDpi / 72f ), Math.round( box.getHeight() * mCurrentDpi / 72f ) );
        }
    }

    /** The page's box in points as it is shown: width and height swapped for a page turned 90 or 270. */
    private static PDRectangle shownBox( PDPage page )
    {
        PDRectangle box = page.getCropBox();
        return page.getRotation() % 180 == 0 ? box : new PDRectangle( box.getHeight(), box.getWidth() );
    }

    /**
     * Draws the page at drawSizeX by drawSizeY pixels, its top-left corner at startX, startY of
     * the bitmap, on white. A page of a closed document draws nothing.
     */
    public void renderPageBitmap( PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                  int drawSizeX, int drawSizeY, boolean renderAnnot )
    {
        BufferedImage image = new BufferedImage( bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB );
        synchronized (lock)
        {
            PDDocument pdf = documents.get( doc.mNativeDocPtr );
            if (pdf == null)
                return;
            PDRectangle box = shownBox( pdf.getPage( pageIndex ) );
            Graphics2D graphics = image.createGraphics();
            graphics.translate( startX, startY );
            graphics.setBackground( Color.WHITE );
            PDFRenderer renderer = new PDFRenderer( pdf );
            if (!renderAnnot)
                renderer.setAnnotationsFilter( annotation -> false );
            try
            {
                renderer.renderPageToGraphics( pageIndex, graphics, drawSizeX / box.getWidth(), drawSizeY / box.getHeight() );
            }
            catch (IOException ignored)
            {
                // Like pdfium, a page that cannot be drawn to the end keeps what was drawn.
            }
            finally
            {
                graphics.dispose();
            }
        }
        int[] pixels = image.getRGB( 0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth() );
        bitmap.setPixels( pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight() );
    }

    /** None: the viewer library's own link handling is no job of this project. */
    public List<PdfDocument.Link> getPageLinks( PdfDocument doc, int pageIndex )
    {
        return Collections.emptyList();
    }

    public void closeDocument( PdfDocument doc )
    {
        synchronized (lock)
        {
            PDDocument pdf = documents.remove( doc.mNativeDocPtr );
            try
            {
                if (pdf != null)
                    pdf.close();
                if (doc.parcelFileDescriptor != null)
                    doc.parcelFileDescriptor.close();
            }
            catch (IOException ignored) {}
            doc.parcelFileDescriptor = null;
        }
    }
}
