package com.pelmebex.decimal_division_free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class APKExpansionDownloadTest
{
    /**
     * This is 18000 bytes (an 18-character phrase repeated 1000 times), more than two 8192-byte
     * buffers, so the copy loop needs several reads.
     */
    private static final byte[] ZIP = "PK expansion file ".repeat(1000).getBytes();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;

    /** Serves ZIP with the given answer code from 127.0.0.1 and opens the screen on it. */
    private APKExpansionDownload download(final int code, File target) throws Exception
    {
        // Port 0 lets the system pick a free port, which is read back below for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The length header and ZIP are sent even for 404, so the failure comes from the
            // client rejecting the status code, not from a missing body.
            exchange.sendResponseHeaders(code, ZIP.length);
            try (OutputStream body = exchange.getResponseBody())
            {
                body.write(ZIP);
            }
        });
        server.start();
        ActivityController<APKExpansionDownload> controller = Robolectric.buildActivity(APKExpansionDownload.class);
        controller.get().downloadUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/main.obb";
        controller.get().expansionFilePath = target.getPath();
        return controller.setup().get();
    }

    @After
    public void stopServer()
    {
        server.stop(0);
    }

    @Test
    public void fetchesTheExpansionFileIntoPlace() throws Exception
    {
        File target = new File(folder.getRoot(), "obb/main.obb");
        APKExpansionDownload activity = download(200, target);

        assertEquals("Download complete", Launch.waitForDownload(activity));
        assertArrayEquals(ZIP, Files.readAllBytes(target.toPath()));
        ProgressBar progress = activity.findViewById(R.id.progressBar);
        assertEquals(ZIP.length, progress.getProgress());
        assertEquals(ZIP.length, progress.getMax());
    }

    @Test
    public void serverErrorFailsAndLeavesNoFile() throws Exception
    {
        File target = new File(folder.getRoot(), "main.obb");
        APKExpansionDownload activity = download(404, target);

        assertEquals("Download failed", Launch.waitForDownload(activity));
        assertFalse(target.exists());
    }
}
