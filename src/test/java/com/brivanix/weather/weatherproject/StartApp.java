package com.brivanix.weather.weatherproject;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The start command (`mvn -B test -Dtest=StartApp`): runs the manifest's launcher activity with the
 * stand-in server and a network fix in London, lets the start run its course and writes what the
 * screen shows to target/start/screen.txt (the shown texts) and target/start/screen.png. The app's
 * databases and preferences are kept in target/start/data, so the next run opens on the stored
 * city at once.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class StartApp {
    private static final File OUT = new File("target/start");
    private static final File KEPT = new File(OUT, "data");

    @Test
    public void start() throws Exception {
        AppDevice device = new AppDevice();
        restore(device.app);
        device.launch();
        // A later open shows the stored city at once; the first one waits for the fix.
        if (!device.runUntil(3000, () -> device.top() != null && device.text(R.id.today_weather_temp).length() > 0)) {
            device.fix(51.51, -0.12);
        }
        device.runUntil(30000, () -> device.top() != null && device.text(R.id.today_weather_temp).length() > 0);
        // The Today page ends the first open 5 s after its data.
        device.advance(6000);

        OUT.mkdirs();
        Files.write(new File(OUT, "screen.txt").toPath(), device.screenText().getBytes(StandardCharsets.UTF_8));
        Activity activity = device.top();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File(OUT, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        keep(device.app);
        System.out.println("StartApp: " + activity.getClass().getSimpleName() + " shows:\n" + device.screenText());
    }

    private static File prefsDir(Application app) {
        return new File(app.getDataDir(), "shared_prefs");
    }

    private static File dbDir(Application app) {
        return app.getDatabasePath("weather.db").getParentFile();
    }

    private static void restore(Application app) throws IOException {
        copy(new File(KEPT, "databases"), dbDir(app));
        File[] prefs = copy(new File(KEPT, "shared_prefs"), prefsDir(app));
        // Preferences already opened by the app's start are read again from the restored files.
        for (File file : prefs) {
            app.getSharedPreferences(file.getName().replaceAll("\\.xml$", ""), Context.MODE_MULTI_PROCESS).getAll();
        }
    }

    private static void keep(Application app) throws IOException {
        File[] prefs = prefsDir(app).listFiles();
        if (prefs != null) {
            for (File file : prefs) {
                // An empty commit waits for the writes still on their way to the file.
                app.getSharedPreferences(file.getName().replaceAll("\\.xml$", ""), Context.MODE_PRIVATE).edit().commit();
            }
        }
        copy(dbDir(app), new File(KEPT, "databases"));
        copy(prefsDir(app), new File(KEPT, "shared_prefs"));
    }

    /** Copies the files of one folder into another, made if missing; returns the copied files. */
    private static File[] copy(File from, File to) throws IOException {
        File[] files = from.listFiles();
        if (files == null) {
            return new File[0];
        }
        to.mkdirs();
        for (File file : files) {
            Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return files;
    }
}
