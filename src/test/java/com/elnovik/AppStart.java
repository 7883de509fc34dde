package com.elnovik;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start as a person opens it (not a test: the plain test run leaves it out):
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * It starts the content server stand-in, opens MainActivity, lets the feed load, prints the texts
 * on the screen and draws it into target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ContentServer server = ContentServer.start(8765);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View progress = activity.findViewById(R.id.progress);
            // The feed loads on background threads and hands its result to the main looper.
            for (int i = 0; i < 100 && (i < 10 || progress.getVisibility() == View.VISIBLE); i++) {
                Thread.sleep(100);
                shadowOf(getMainLooper()).idle();
            }
            View screen = activity.getWindow().getDecorView();
            print(screen);
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
