package com.norsato.epg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the EPG app the way Android does, with Robolectric as its host: EPGApplication.onCreate
 * (from the manifest), then the launcher SplashScreenActivity, with the stand-in back end on
 * loopback (TestServer). It follows the activities the app starts, then prints the screen it ends
 * on and saves it as target/epg-start.png. Not a test (surefire leaves it out unless named):
 * ./build -B -o test -Dtest=EpgAppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class EpgAppStart {

    @Test
    public void start() throws Exception {
        Activity screen = follow(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        View view = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder("Screen: " + screen.getClass().getName());
        texts(view, texts);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        // dialogs over it, dimmed behind and centred, as the window manager shows them
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                texts.append("\nDialog:");
                texts(window, texts);
                canvas.drawColor(0x99000000);
                canvas.save();
                canvas.translate((view.getWidth() - window.getWidth()) / 2f, (view.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        System.out.println(texts);
        File png = new File("target/epg-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /**
     * Builds the activity of the intent, then each activity it starts, as Android would, letting
     * the main looper's clock and the app's own threads run; returns the last one once it has
     * started nothing for a few seconds.
     */
    static Activity follow(Intent intent) throws Exception {
        System.setProperty("firebase.database.file", "stubs/data/firebase.json");
        TestServer.url();
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        for (int quiet = 0; quiet < 100; quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
                quiet = 0;
            }
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
