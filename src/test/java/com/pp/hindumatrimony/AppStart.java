/*
 * Launches the app the way a device home screen would, against the local backend, and records what
 * the first screen shows. start() finds the launcher activity through the package manager instead
 * of naming a class, builds it with Robolectric, and idles the main looper. It then draws the
 * decor view into a bitmap saved as a PNG and walks the view tree with printTexts. Backend.stop
 * sits in the finally block, so background tasks are drained and the server is released even when
 * launching or writing fails.
 */
package com.pp.hindumatrimony;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: plays the host's part. It starts the backend stand-in on a free loopback port, points the
 * app at it, launches the manifest's MAIN/LAUNCHER activity, writes target/start.png and prints the
 * texts on the screen. Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        Backend.start();
        try {
            // setPackage limits resolution to this app's own manifest, so a launcher activity from
            // another package can't be picked.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
            // asSubclass throws ClassCastException if the manifest's launcher class is not an
            // Activity.
            Class<? extends Activity> main = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            // setup() runs create, start, postCreate, resume and visible, so the window is laid
            // out and has a size before it is drawn.
            Activity activity = Robolectric.buildActivity(main, launch).setup().get();
            // The condition is already true, so this idles the main looper once and delivers
            // whatever the activity's startup posted to it.
            Backend.await("the first screen", () -> true);
            View screen = activity.getWindow().getDecorView();
            // With the configured w360dp-h640dp at xhdpi (2x), a full-screen decor view is 720 by
            // 1280 pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory, which under Maven is the
            // module root.
            File png = new File("target", "start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + main.getName() + ", screenshot: " + png.getAbsolutePath());
            printTexts(screen);
        } finally {
            Backend.stop();
        }
    }

    /**
     * Depth-first, in child order: prints each visible TextView's text, or its hint when the text
     * is empty, indented two spaces. A view that is not VISIBLE skips its whole subtree, and
     * buttons and edit fields count because they are TextViews.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Falling back to the hint shows the placeholders of empty input fields.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
