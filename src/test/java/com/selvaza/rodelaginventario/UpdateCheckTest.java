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

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import standin.UpdateServerStandIn;

/** Job 9: on every resume the main screen asks the update server for a newer version. */
public class UpdateCheckTest extends JobTestSupport {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UpdateServerStandIn server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void aHigherVersionIsDownloadedAndAFileThatIsNotThisAppsSignedApkIsNotOpened() throws Exception {
        serve("10 AcmeInventario-10.apk");
        MainActivity main = login();
        ShadowDownloadManager downloads = shadowOf(main.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/AcmeInventario.apk";
        assertEquals("https://updates.example/app/AcmeInventario-10.apk", shadowOf(request).getUri().toString());
        assertEquals("file://" + destination, shadowOf(request).getDestination().toString());
        assertEquals("Inventario", shadowOf(request).getTitle());
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(1, completionReceivers(app));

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
        serve("9 AcmeInventario.apk");
        configure();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tryLogin(openLogin(), "101")).setup();
        ShadowDownloadManager downloads = shadowOf(controller.get().getSystemService(DownloadManager.class));
        assertEquals(0, downloads.getRequestCount());
        Files.write(folder.getRoot().toPath().resolve("version.txt"), "diez".getBytes(StandardCharsets.UTF_8));
        controller.pause().resume();
        server.stop();
        server = null;
        controller.pause().resume();
        assertEquals(0, downloads.getRequestCount());
        assertEquals(0, completionReceivers(RuntimeEnvironment.getApplication()));

        MainActivity main = controller.get();
        assertFalse(main.isFinishing());
        main.findViewById(R.id.btSearch).performClick();
        assertTrue(shown(MainActivity.se).isShowing());
    }

    private void serve(String version) throws Exception {
        Files.write(folder.getRoot().toPath().resolve("version.txt"), version.getBytes(StandardCharsets.UTF_8));
        server = UpdateServerStandIn.start(folder.getRoot().toPath());
    }

    private long completionReceivers(Application app) {
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).count();
    }
}
