/*
 * Serves a 150,000-byte random pack from a local HttpServer and fakes an earlier interrupted run:
 * 60,000 bytes in abc.temp plus a matching saved DownloadTask record. DLDownLoadManager is then
 * re-initialised so it picks up that record. Starting the download again must finish with the full
 * file at dir/abc and remove both the stored record and the manager's task. One server honours
 * ranges and records the Range header. The other always answers 200 with the whole body, so the
 * client must replace the partial file rather than append to it.
 */
package com.snail.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import localserver.FileDownloadHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DownloadMessageDao;
import unnamed.DownloadTask;

/** A pack download cut off half way resumes with a Range request from its saved record. */
@RunWith(RobolectricTestRunner.class)
public class DownloadResumeTest {

    @Test
    public void interruptedDownloadResumesFromPartialFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File data = Files.createTempDirectory("server").toFile();
        byte[] pack = new byte[150_000];
        // Seed 7 makes the same bytes in both tests, so the partial file is a true prefix of what
        // the server sends.
        new Random(7).nextBytes(pack);
        Files.write(new File(data, "pack.zip").toPath(), pack);
        // A one-element array lets the handler lambda, which runs on the server's thread, hand the
        // header back to the test.
        final String[] range = new String[1];
        // Port 0 takes any free port, and the URL reads the actual port back from the server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final FileDownloadHandler files = new FileDownloadHandler(data);
        server.createContext(FileDownloadHandler.PATH, exchange -> {
            // Holds the Range header of the most recent request, or null when the request had
            // none.
            range[0] = exchange.getRequestHeaders().getFirst("Range");
            files.handle(exchange);
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/pack.zip";
            String dir = new File(app.getFilesDir(), "filter").getPath();
            leaveHalfDownloaded(app, url, dir, pack);
            // After init the restored task exists, is not running and holds the saved length.
            assertFalse(DLDownLoadManager.getInstance().getTask("abc").isRunning());
            assertEquals(60_000, DLDownLoadManager.getInstance().getTask("abc").getCurrentLength());

            assertTrue(download(url, dir));
            // The resume request starts at the saved length, so 60,000 becomes "bytes=60000-".
            assertEquals("bytes=60000-", range[0]);
            assertArrayEquals(pack, Files.readAllBytes(new File(dir, "abc").toPath()));
            assertNull(DownloadMessageDao.getInstance(app).findByTaskId("abc"));
            assertNull(DLDownLoadManager.getInstance().getTask("abc"));
        } finally {
            // Stopped even when an assertion fails, so the port and thread don't outlive the test.
            server.stop(0);
        }
    }

    @Test
    public void wholeBodyAnswerToARangeRequestReplacesThePartialFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] pack = new byte[150_000];
        new Random(7).nextBytes(pack);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(FileDownloadHandler.PATH, exchange -> {
            // Ignores any Range and sends all 150,000 bytes with status 200; appending would give
            // 60,000 + 150,000 = 210,000 bytes, which the array comparison rejects.
            exchange.sendResponseHeaders(200, pack.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(pack);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/pack.zip";
            String dir = new File(app.getFilesDir(), "filter").getPath();
            leaveHalfDownloaded(app, url, dir, pack);
            assertTrue(download(url, dir));
            assertArrayEquals(pack, Files.readAllBytes(new File(dir, "abc").toPath()));
        } finally {
            server.stop(0);
        }
    }

    /** What an earlier run left: 60000 bytes in the temp file and the saved record, read back by init. */
    private static void leaveHalfDownloaded(Application app, String url, String dir, byte[] pack) throws Exception {
        new File(dir).mkdirs();
        Files.write(new File(dir, "abc.temp").toPath(), Arrays.copyOf(pack, 60_000));
        // Init runs once before the record exists and again after save, so the manager's task list
        // is rebuilt from the stored record.
        DLDownLoadManager.getInstance().init(app);
        // The temp name matches the file written above, and the id, dir and final name match what
        // download() later starts.
        DownloadTask saved = new DownloadTask("abc", url, dir, "abc", "abc.temp");
        saved.setCurrentLength(60_000);
        saved.setTotalLength(pack.length);
        DownloadMessageDao.getInstance(app).save(saved);
        DLDownLoadManager.getInstance().init(app);
    }

    /** Starts the download and waits up to 10 s; true once it has finished. */
    private static boolean download(String url, String dir) throws Exception {
        final boolean[] finished = new boolean[1];
        // Same task id, dir and file name as the saved record.
        DLDownLoadManager.getInstance().start(new DownloadInfo.Builder().setTaskId("abc").setUrl(url)
                .setDir(dir).setFileName("abc").build(), new DownloadListener.DownloadListenerAdapter() {
            @Override
            public void onFinish(DownloadTask task) {
                finished[0] = true;
            }
        });
        // At most 500 rounds of 20 ms, about 10 seconds; each round idles the main looper so
        // callbacks posted there can run, and the loop stops as soon as onFinish has set the flag.
        for (int i = 0; i < 500 && !finished[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return finished[0];
    }
}
