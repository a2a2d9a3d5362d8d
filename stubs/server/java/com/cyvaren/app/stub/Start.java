/*
 * The app's start under Robolectric, its host here: starts the stand-in server, opens the sign-in
 * screen, signs in as the user given with -Dstart.user (a user of stubs/seed/users.json) and saves
 * what the screen then shows under target/screens/: a PNG and a text dump of its views.
 * Run: mvn test -Dtest=Start -Dstart.user=ada.parent
 */
package com.cyvaren.app.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String user = System.getProperty("start.user", "ada.parent");
        Activity home = AppRun.signIn(AppRun.server(), user);
        AppRun.settle();
        saveScreen(home, new File("target/screens/" + user));
    }

    /** Draws the whole window into a PNG and writes every view with its id and text beside it. */
    public static void saveScreen(Activity activity, File base) throws IOException {
        base.getParentFile().mkdirs();
        View root = activity.getWindow().getDecorView();
        // frames are drawn as the main looper's clock runs, as a device draws them, until the lists'
        // fall-down layout animation (300 ms a row) and the pictures' fade-in have run out
        for (int frame = 0; frame < 30; frame++) {
            draw(root);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
        }
        Bitmap bitmap = draw(root);
        try (FileOutputStream out = new FileOutputStream(base + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileWriter out = new FileWriter(base + ".txt")) {
            dump(root, "", out);
        }
        System.out.println("screen saved: " + base + ".png");
    }

    /** One frame of the window, drawn at the main looper's time (Robolectric's window draws none, so its drawing time stays 0). */
    private static Bitmap draw(View root) {
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void dump(View view, String indent, FileWriter out) throws IOException {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        try {
            id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (RuntimeException generatedId) {
            // an id made at run time has no name
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        out.write(indent + view.getClass().getSimpleName() + id + text + "\n");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
