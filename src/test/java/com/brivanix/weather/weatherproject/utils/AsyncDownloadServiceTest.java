/*
 * Drives AsyncDownloadService through both of its entry points against StandInServer. First
 * display(app) runs while the server refuses, and it must start RecommendActivity with a "URL"
 * extra pointing at an unpacked index file that holds the bundled page. The activity's WebView
 * must then load exactly that URL. Next downloadButNotDisplay(app) runs with the server accepting,
 * and it must rewrite that same file with the server's page. Each entry point only queues a
 * service intent, so runService starts the service by hand, and polling loops wait for the
 * asynchronous results.
 */
package com.brivanix.weather.weatherproject.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.brivanix.weather.standin.StandInServer;
import com.brivanix.weather.weatherproject.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The bundled promotion page is unpacked and shown; a download replaces it with the server's page. */
@RunWith(RobolectricTestRunner.class)
public class AsyncDownloadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandInServer.start();
    }

    @After
    public void tearDown() {
        // Refusing is reset here so that a failed assertion cannot leave the server refusing for
        // whatever test runs next.
        StandInServer.setRefusing(false);
    }

    @Test
    public void displayShowsBundledPageAndDownloadReplacesIt() throws Exception {
        // The server refuses at first, so the page stays the bundled one.
        StandInServer.setRefusing(true);
        AsyncDownloadService.display(app);
        // The activity start shows up after the service finishes its work, not during this call,
        // so the loop polls up to 200 times with 50 ms sleeps, which is about 10 s.
        runService(shadowOf(app).getNextStartedService());
        Intent shown = null;
        for (int i = 0; i < 200 && shown == null; i++) {
            shown = shadowOf(app).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull(shown);
        assertEquals(RecommendActivity.class.getName(), shown.getComponent().getClassName());
        String url = shown.getStringExtra("URL");
        // The extra is a file URI, and its path is the unpacked index page; the same File is read
        // again later to see the download overwrite it in place.
        File index = new File(Uri.parse(url).getPath());
        assertTrue(read(index).contains("bundled"));

        RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class, shown).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        StandInServer.setRefusing(false);
        AsyncDownloadService.downloadButNotDisplay(app);
        runService(shadowOf(app).getNextStartedService());
        // Each round rereads the file, and read gives "" while the file is absent, so a briefly
        // missing file keeps the loop waiting instead of throwing.
        for (int i = 0; i < 200 && !read(index).contains("stand-in"); i++) {
            Thread.sleep(50);
        }
        assertTrue(read(index).contains("stand-in"));
    }

    private static void runService(Intent intent) {
        assertNotNull(intent);
        // The service is given flags 0 and start id 1; idling the main looper afterwards runs
        // whatever the service posted to the main thread.
        Robolectric.buildService(AsyncDownloadService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String read(File file) throws Exception {
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }
}
