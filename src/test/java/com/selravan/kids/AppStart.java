package com.selravan.kids;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): runs the app as Android would, under Robolectric. It starts the
 * stand-in server on loopback, points the app at it, lets the manifest's application start, grants
 * the manifest's permissions and opens the launcher activity; then prints the screen's visible
 * texts and writes a screenshot to target/screen.png. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.start(null);
        server.writeConfig(app.getFilesDir());
        try {
            PackageManager pm = app.getPackageManager();
            PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            // Robolectric leaves requestedPermissions null when the manifest asks for none, so the
            // grant is skipped rather than handed a null array.
            if (info.requestedPermissions != null) {
                shadowOf(app).grantPermissions(info.requestedPermissions);
            }
            Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
            // The launcher class is loaded by name; asSubclass throws ClassCastException if that
            // component is not an Activity.
            Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and visible, so the decor
            // view is laid out when it is read below.
            Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
            // Runs work the screen posted to the main looper during startup, so the texts and
            // picture reflect it.
            ShadowLooper.idleMainLooper();
            View decor = activity.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collectTexts(decor, texts);
            System.out.println("Screen: " + activity.getClass().getName());
            for (String text : texts) {
                System.out.println("  " + text);
            }
            // The decor's laid-out size sets the bitmap size; at xhdpi (2x) the 360x640 dp screen
            // is 720x1280 pixels. A zero width or height makes createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory; FileOutputStream throws if
            // target/ does not exist.
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth first, each parent before its children in child order. Skips any view
     * that isShown reports hidden, together with its whole subtree. A TextView with text adds that
     * text; an empty one adds its hint in brackets, so an empty field hinted "Password" yields
     * "[Password]". Buttons are TextViews, so their labels are listed too.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
