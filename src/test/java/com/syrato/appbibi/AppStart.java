package com.syrato.appbibi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the stand-in servers, launches the launcher activity as
 * Android does, follows it to the screen it shows, and saves that screen as target/screen.png.
 * Not a test: surefire runs it only when named with -Dtest=AppStart.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(shown).getNextStartedActivity();
        if (next != null && shown.isFinishing()) {
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        save(shown, new File("target/screen.png"));
        System.out.println("The app shows " + shown.getClass().getSimpleName() + ": saved target/screen.png");
    }

    static void save(Activity activity, File file) throws Exception {
        waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
