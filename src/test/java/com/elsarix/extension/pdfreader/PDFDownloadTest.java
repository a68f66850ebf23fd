package com.elsarix.extension.pdfreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elsarix.FakeRuntime;
import com.elsarix.extension.pdfreader.pdfview.Orientation;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads from an HTTP server on 127.0.0.1 that the test starts itself.
 */
@RunWith(RobolectricTestRunner.class)
public class PDFDownloadTest
{
    /**
     * A minimal body holding only a PDF header and end marker; the tests compare cached bytes with
     * it.
     */
    private static final byte[] PDF = "%PDF-1.4\n%%EOF\n".getBytes();

    private FakeRuntime rt;
    private HttpServer server;
    /**
     * Incremented on server pool threads and read on the test thread, hence atomic.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Counted down once by the dispose test; a /slow request waits on it for up to ten seconds.
     */
    private final CountDownLatch release = new CountDownLatch( 1 );
    private final CountDownLatch served = new CountDownLatch( 1 );
    /**
     * Set by the test thread and read by server threads, hence volatile.
     */
    private volatile boolean arrived = false;

    @Before
    public void setUp() throws Exception
    {
        rt = new FakeRuntime( new PDFReaderExtension() );
        // Port 0 lets the system choose a free port, which url() reads back; backlog 0 takes the
        // system default.
        server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
        server.setExecutor( Executors.newCachedThreadPool() );
        server.createContext( "/", exchange -> {
            requests.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            try
            {
                if (path.startsWith( "/slow" ))
                    release.await( 10, TimeUnit.SECONDS );
            }
            catch (InterruptedException ignored) {}
            boolean missing = path.startsWith( "/missing" ) || (path.startsWith( "/later" ) && !arrived);
            // With HttpServer a length of -1 means no response body, so a 404 is sent headers
            // only.
            exchange.sendResponseHeaders( missing ? 404 : 200, missing ? -1 : PDF.length );
            if (!missing)
                exchange.getResponseBody().write( PDF );
            exchange.close();
            // Counted down after the exchange is closed, so awaiting it means the reply was
            // finished.
            served.countDown();
        } );
        server.start();
    }

    @After
    public void tearDown()
    {
        server.stop( 0 );
    }

    private String url( String name )
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    /** Each URL is cached in a folder of its own, under the file name that the URL gives. */
    private File cacheFile( String url )
    {
        // nameUUIDFromBytes always gives the same UUID for the same URL bytes, so each URL has its
        // own folder; the file name is the text after the last '/'. ".../always.pdf" and
        // ".../other/always.pdf" share a file name but not a folder.
        File folder = new File( new File( rt.activity.getFilesDir(), ".elsarix_files" ), UUID.nameUUIDFromBytes( url.getBytes() ).toString() );
        return new File( folder, url.substring( url.lastIndexOf( '/' ) + 1 ) );
    }

    private int create( String url, String cachePolicy ) throws Exception
    {
        return rt.integer( "pdfview_create", PDFReaderTest.options( url, Orientation.UNKNOWN, cachePolicy ) );
    }

    @Test
    public void downloadIsCachedAndShownOnceItArrives() throws Exception
    {
        int id = create( url( "doc.pdf" ), "default" );
        assertTrue( rt.bool( "pdfview_load", id ) );
        // show returns false here while the download is still running; the event list then proves
        // the view is shown only after load:complete.
        assertFalse( rt.bool( "pdfview_show", id, false ) );
        rt.waitFor( "pdfview:shown" );
        assertEquals( List.of( "pdfview:loading", "pdfview:load:complete", "pdfview:shown" ), rt.codes );
        assertArrayEquals( PDF, Files.readAllBytes( cacheFile( url( "doc.pdf" ) ).toPath() ) );
    }

    @Test
    public void loadAfterAFailedDownloadDownloadsAgain() throws Exception
    {
        int id = create( url( "later.pdf" ), "default" );
        assertTrue( rt.bool( "pdfview_load", id ) );
        rt.waitFor( "pdfview:load:error" );
        // The first request for /later got 404; from now on it succeeds, so show downloads again,
        // which makes two requests.
        arrived = true;
        rt.clearEvents();
        assertFalse( rt.bool( "pdfview_show", id, false ) );
        rt.waitFor( "pdfview:shown" );
        assertEquals( List.of( "pdfview:loading", "pdfview:load:complete", "pdfview:shown" ), rt.codes );
        assertEquals( 2, requests.get() );
    }

    @Test
    public void httpFailureSendsItsStatus() throws Exception
    {
        assertTrue( rt.bool( "pdfview_load", create( url( "missing.pdf" ), "default" ) ) );
        rt.waitFor( "pdfview:load:error" );
        JSONObject error = new JSONObject( rt.level( "pdfview:load:error" ) );
        assertEquals( 404, error.getInt( "errorCode" ) );
        // "Not Found" is the reason phrase the server sends for 404, read back from the response
        // message.
        assertEquals( "Not Found", error.getString( "error" ) );
        // A failed download leaves no file in the cache.
        assertFalse( cacheFile( url( "missing.pdf" ) ).exists() );
    }

    @Test
    public void cachePolicies() throws Exception
    {
        String closed;
        // The socket is closed when the try ends, so the URL points at a port where nothing
        // listens and connections are refused.
        try (ServerSocket socket = new ServerSocket( 0, 1, java.net.InetAddress.getByName( "127.0.0.1" ) ))
        {
            closed = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        // Seeds the cache with "cached" for four URLs; other/always.pdf is left unseeded.
        for (String cached : new String[] { url( "always.pdf" ), url( "never.pdf" ), closed + "offline.pdf", closed + "default.pdf" })
        {
            cacheFile( cached ).getParentFile().mkdirs();
            Files.write( cacheFile( cached ).toPath(), "cached".getBytes() );
        }

        // always: the cached file, without a request; another URL with the same file name is not it
        assertFalse( rt.bool( "pdfview_load", create( url( "always.pdf" ), "always" ) ) );
        // With a cached file, "always" completes during the load call itself: load returns false,
        // no loading event comes and the server gets no request.
        assertEquals( List.of( "pdfview:load:complete" ), rt.codes );
        assertEquals( 0, requests.get() );
        rt.clearEvents();
        assertTrue( rt.bool( "pdfview_load", create( url( "other/always.pdf" ), "always" ) ) );
        rt.waitFor( "pdfview:load:complete" );
        assertEquals( 1, requests.get() );

        // never: downloaded again over the cached file
        rt.clearEvents();
        assertTrue( rt.bool( "pdfview_load", create( url( "never.pdf" ), "never" ) ) );
        rt.waitFor( "pdfview:load:complete" );
        // "never" makes a request despite the cached file, and the cached text is replaced by the
        // PDF body.
        assertEquals( 2, requests.get() );
        assertArrayEquals( PDF, Files.readAllBytes( cacheFile( url( "never.pdf" ) ).toPath() ) );

        // not connected: cacheIfOffline takes the cached file, default reports the failure
        rt.clearEvents();
        rt.bool( "pdfview_load", create( closed + "offline.pdf", "cacheIfOffline" ) );
        rt.waitFor( "pdfview:load:complete" );
        rt.bool( "pdfview_load", create( closed + "default.pdf", "default" ) );
        rt.waitFor( "pdfview:load:error" );
        assertEquals( List.of( "pdfview:loading", "pdfview:load:complete", "pdfview:loading", "pdfview:load:error" ), rt.codes );
        // A failure with no HTTP status reports errorCode 0.
        assertEquals( 0, new JSONObject( rt.level( "pdfview:load:error" ) ).getInt( "errorCode" ) );
    }

    @Test
    public void disposeDuringDownloadSendsNoError() throws Exception
    {
        int id = create( url( "slow.pdf" ), "default" );
        assertTrue( rt.bool( "pdfview_load", id ) );
        // Sleeps until the server has the request, so dispose lands while the handler is still
        // blocked on release.
        for (long end = System.currentTimeMillis() + 10000; requests.get() == 0 && System.currentTimeMillis() < end; )
            Thread.sleep( 10 );
        rt.call( "pdfview_dispose", id );
        release.countDown();
        // Waits until the slow reply has been sent, so the download could have completed or failed
        // after dispose.
        assertTrue( served.await( 10, TimeUnit.SECONDS ) );
        // Waits half a second for an error that must not come; the timeout returns quietly and the
        // assertion below decides.
        rt.waitFor( "pdfview:load:error", 500 );
        assertEquals( List.of( "pdfview:loading" ), rt.codes );
    }
}
