/*
 * Walks the app from its launch through at most ten screens, each started from the intent the
 * previous screen recorded as started. For each screen it waits three seconds, then writes its
 * visible texts and a PNG of its decor view to target/start under a two-digit step number, and
 * prints the texts. The walk stops at the first screen that starts nothing.
 */
package com.talverel.akilliokul360.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The app's start (README): the school server stand-in, then SplashActivity as the launcher
 * starts it, then each screen the app opens. Each screen's visible texts and a screenshot go
 * to target/start/. Run with: mvn test -Dtest=StartApp
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        File out = new File("target/start");
        out.mkdirs();
        Intent next = launch();
        // The cap of ten ends the walk even when screens keep opening each other.
        for (int n = 1; next != null && n <= 10; n++) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity screen = start(cls, next);
            // A fixed three-second wait rather than a condition, so whatever the screen shows by
            // then appears in both files.
            long until = System.currentTimeMillis() + 3000;
            waitFor(() -> System.currentTimeMillis() > until);
            // For example, step 3 showing MainActivity becomes 03-MainActivity.
            String name = String.format("%02d-%s", n, cls.getSimpleName());
            Files.write(new File(out, name + ".txt").toPath(),
                    String.join("\n", texts(screen)).getBytes(StandardCharsets.UTF_8));
            View root = screen.getWindow().getDecorView();
            // The @Config qualifiers give a 360 by 640 dp screen at xhdpi, 2 pixels per dp, so a
            // full-window decor view gives a 720 by 1280 pixel bitmap.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.out.println("start: " + name + ": " + texts(screen));
            // The next intent recorded as started; null ends the loop.
            next = shadowOf(app).getNextStartedActivity();
        }
    }
}
