/*
 * Runs the app's activity in Robolectric with native graphics, so drawing yields real pixels. It
 * then prints the poster count and current page and saves the drawn screen as a PNG file.
 */
package com.lantavel.funnymagic.common;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in Robolectric, its host here: mvn test -Dtest=FunnyMagicLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FunnyMagicLauncher {

    @Test
    public void start() throws Exception {
        FunnyMagicActivity activity = Robolectric.buildActivity(FunnyMagicActivity.class).setup().get();
        // 4500 ms passes the first four-second auto-scroll, so the printed page is 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        ViewPager pager = activity.findViewById(R.id.poster_pager);
        System.out.println("posters: " + pager.getAdapter().getCount() + ", current page: " + pager.getCurrentItem());

        View root = activity.getWindow().getDecorView();
        // Sized to the decor view as laid out by setup; ARGB_8888 keeps four bytes a pixel.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so the file lands under target in the working directory, as when
        // run from the project root with mvn.
        File file = new File("target/funnymagic-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
