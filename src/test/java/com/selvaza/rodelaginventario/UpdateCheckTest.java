/*
 * Tests the update check the main screen runs when resumed: a version file served from a temporary
 * folder, a download request made through DownloadManager, and the handling of the finished
 * download. AsyncTask work is routed to the test's single-thread executor, so checked can wait for
 * every check started so far and then idle the main looper to let the screen act on the answers.
 * The cases are a higher version, the same version, a malformed answer, no server, and a server
 * that accepts the connection but holds back its answer.
 */
package com.selvaza.rodelaginventario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.UpdateServerStandIn;

/** On every resume the main screen asks the update server for a newer version. */
public class UpdateCheckTest extends AppTestSupport {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UpdateServerStandIn server;

    /**
     * One thread runs the checks one at a time in submission order, which is what checked relies
     * on.
     */
    private final ExecutorService checks = Executors.newSingleThreadExecutor();

    @Before
    public void runChecksOnATaskThreadOfTheTest() {
        // Set before any activity starts, so even the check made during setup runs on checks.
        ShadowPausedAsyncTask.overrideExecutor(checks);
    }

    @After
    public void stopServer() {
        // shutdownNow tries to interrupt a check still blocked on a connection so it does not
        // outlive the test.
        checks.shutdownNow();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void aHigherVersionIsDownloadedOnceAndAFileThatIsNotThisAppsSignedApkIsNotOpened() throws Exception {
        // The answer is a version number and an APK file name separated by a space, and 10 is
        // above 9, the version the next test treats as current.
        serve("10 AcmeInventario-10.apk");
        configure();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tryLogin(openLogin(), "101")).setup();
        MainActivity main = controller.get();
        checked();
        // What the screen starts by itself, its permission request, is no step
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ShadowDownloadManager downloads = shadowOf(main.getSystemService(DownloadManager.class));
        // One request: the named APK from the update host, saved under a fixed name in the public
        // Downloads folder and titled Inventario, with one ACTION_DOWNLOAD_COMPLETE receiver
        // registered.
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/AcmeInventario.apk";
        assertEquals("https://updates.example/app/AcmeInventario-10.apk", shadowOf(request).getUri().toString());
        assertEquals("file://" + destination, shadowOf(request).getDestination().toString());
        assertEquals("Inventario", shadowOf(request).getTitle());
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(1, completionReceivers(app));
        // Resumed while it downloads, the screen does not ask for it again
        controller.pause().resume();
        checked();
        assertEquals(1, downloads.getRequestCount());
        assertEquals(1, completionReceivers(app));

        // A text file put where the download lands, followed by the completion broadcast: the
        // receiver unregisters, and since the file is not a signed APK of this app, no installer
        // starts and the screen stays open.
        Path download = Paths.get(destination);
        Files.createDirectories(download.getParent());
        Files.write(download, "no es un apk".getBytes(StandardCharsets.UTF_8));
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        waitFor(() -> completionReceivers(app) == 0);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void theSameVersionAMalformedAnswerOrNoServerChangeNothing() throws Exception {
        // The same version 9 asks for nothing, "diez" is no number, and with the server stopped
        // the connection fails; none of the three makes a request, leaves a receiver or finishes
        // the screen.
        serve("9 AcmeInventario.apk");
        configure();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tryLogin(openLogin(), "101")).setup();
        checked();
        ShadowDownloadManager downloads = shadowOf(controller.get().getSystemService(DownloadManager.class));
        assertEquals(0, downloads.getRequestCount());
        Files.write(folder.getRoot().toPath().resolve("version.txt"), "diez".getBytes(StandardCharsets.UTF_8));
        controller.pause().resume();
        checked();
        server.stop();
        server = null;
        controller.pause().resume();
        checked();
        assertEquals(0, downloads.getRequestCount());
        assertEquals(0, completionReceivers(RuntimeEnvironment.getApplication()));

        MainActivity main = controller.get();
        assertFalse(main.isFinishing());
        // The search dialog still opening shows the screen stays usable after the failed checks.
        main.findViewById(R.id.btSearch).performClick();
        assertTrue(shown(MainActivity.se).isShowing());
    }

    @Test
    public void aServerSlowToAnswerDoesNotHoldTheMainScreen() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        AtomicBoolean waitedOut = new AtomicBoolean();
        // A listener on loopback port 443 with a backlog of one accepts a single connection and
        // sends nothing while the latch holds.
        try (ServerSocket slow = new ServerSocket(443, 1, InetAddress.getLoopbackAddress())) {
            // It takes the connection and answers nothing until the test lets it go, or 5 s pass
            new Thread(() -> {
                try (Socket connection = slow.accept()) {
                    waitedOut.set(!answer.await(5, TimeUnit.SECONDS));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }).start();
            MainActivity main = login();
            // waitedOut turns true only after five unanswered seconds, so false here shows login
            // returned while the answer was still held back.
            assertFalse(waitedOut.get());
            main.findViewById(R.id.btSearch).performClick();
            assertTrue(shown(MainActivity.se).isShowing());
            // Releasing the latch closes the connection with no answer; checked then waits for
            // that check, which requests no download.
            answer.countDown();
            checked();
            assertEquals(0, shadowOf(main.getSystemService(DownloadManager.class)).getRequestCount());
        }
    }

    /** Waits for the version checks started so far, then lets the screen handle their answers. */
    private void checked() throws Exception {
        // Since checks runs one task at a time in order, get on the empty task returns only after
        // every earlier check, and idling the main looper then runs what they posted back.
        checks.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void serve(String version) throws Exception {
        // Writes the answer file and starts the update server over the temporary folder, keeping
        // it in server so stopServer can stop it.
        Files.write(folder.getRoot().toPath().resolve("version.txt"), version.getBytes(StandardCharsets.UTF_8));
        server = UpdateServerStandIn.start(folder.getRoot().toPath());
    }

    /**
     * Counts registered receivers whose filter has ACTION_DOWNLOAD_COMPLETE: 1 while a download is
     * pending and 0 once it has been handled.
     */
    private long completionReceivers(Application app) {
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).count();
    }
}
