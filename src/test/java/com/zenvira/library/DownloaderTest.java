/*
 * Exercises CoreActivity's download calls against a local HTTP server started before each test.
 * Any path except /missing answers 200 with the path itself as the body, so each downloaded file's
 * content shows which URL it came from. Each test queues downloads with requestDownload, polls
 * isDownloading until the queue drains, then checks the status text from getDownloads and the
 * files on disk. The params are cleared before the activity is built, and initApp("downloader")
 * runs after setup.
 */
package com.zenvira.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest
{
    private ActivityController<CoreActivity> controller;
    private HttpServer server;
    private String base;

    @Before
    public void startServerAndActivity() throws Exception
    {
        // Port 0 makes the system pick a free port, which is read back below to build base; a
        // backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange ->
        {
            String name = exchange.getRequestURI().getPath();
            if(name.equals("/missing"))
            {
                // A response length of -1 sends no body, so the client sees a bare 404.
                exchange.sendResponseHeaders(404, -1);
            }
            else
            {
                byte[] body = name.getBytes("UTF-8");
                // The declared length equals the bytes written, for example 4 bytes for "/one".
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // mParams is static and outlives each activity, so clearing it keeps an earlier test's
        // settings out of this one.
        CoreActivity.mParams.clear();
        controller = Robolectric.buildActivity(CoreActivity.class).setup();
        CoreActivity.initApp("downloader");
    }

    @After
    public void stop()
    {
        controller.pause().stop().destroy();
        // A delay of 0 closes the server at once without waiting for open exchanges.
        server.stop(0);
    }

    private void waitForDownloads() throws InterruptedException
    {
        // At most 100 polls of 50 ms, about 5 seconds; the assertion then fails the test if
        // downloads are still running, instead of letting it hang.
        for(int i=0; i<100 && CoreActivity.isDownloading(); i++)
        {
            Thread.sleep(50);
        }
        assertFalse(CoreActivity.isDownloading());
    }

    @Test
    public void twoFilesDownloadAtOnce() throws Exception
    {
        String one = CoreActivity.getWritePath() + "one.bin";
        String two = CoreActivity.getWritePath() + "two.bin";
        CoreActivity.requestDownload(base + "/one", one);
        CoreActivity.requestDownload(base + "/two", two);
        waitForDownloads();
        // One "status url" line per request, in request order, joined by newlines with no trailing
        // newline.
        assertEquals("done " + base + "/one\ndone " + base + "/two", CoreActivity.getDownloads());
        assertArrayEquals("/one".getBytes("UTF-8"), Files.readAllBytes(new File(one).toPath()));
        assertArrayEquals("/two".getBytes("UTF-8"), Files.readAllBytes(new File(two).toPath()));
        // The updated flag reads true once after a change and false on the next call, so reading
        // it also clears it.
        assertTrue(CoreActivity.isDownloadUpdated());
        assertFalse(CoreActivity.isDownloadUpdated());
    }

    @Test
    public void anHttpErrorFailsAndLeavesNoFileAndResetForgetsIt() throws Exception
    {
        String path = CoreActivity.getWritePath() + "missing.bin";
        CoreActivity.requestDownload(base + "/missing", path);
        waitForDownloads();
        assertEquals("failed " + base + "/missing", CoreActivity.getDownloads());
        // After a failed request, neither the target file nor its .download working file is left
        // behind.
        assertFalse(new File(path).exists());
        assertFalse(new File(path + ".download").exists());

        // resetDownload drops the entry for that URL, which leaves an empty status string.
        CoreActivity.resetDownload(base + "/missing");
        assertEquals("", CoreActivity.getDownloads());
    }
}
