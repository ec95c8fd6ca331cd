/*
 * Starts ThemeMain and DetailsActivity with launcher intents and writes a PNG of each window.
 * launch drives the activity through setup, which runs create, start and resume. save then idles
 * the main looper so posted work runs, lays the decor view out at a fixed 480 by 800, and draws it
 * into a bitmap written under target.
 */
package com.daldato.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.daldato.lockscreen.details.DetailsActivity;
import com.daldato.lockscreen.theme.ThemeMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: launches the launcher activity and the lock screen's entry in Robolectric, with
 * the real manifest, resources and assets, and saves what each shows under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartInHost {

    @Test
    public void start() throws Exception {
        save(launch(ThemeMain.class), "ThemeMain.png");
        save(launch(DetailsActivity.class), "DetailsActivity.png");
    }

    /** Starts the activity with the launcher's intent, as the home screen would. */
    private static Activity launch(Class<? extends Activity> activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), activity.getName());
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    private static void save(Activity activity, String name) throws Exception {
        // Runs pending main-looper tasks first, so posted UI updates appear in the picture.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // A fixed size makes both images 480 by 800, whatever device Robolectric configures.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or FileOutputStream throws.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }
}
