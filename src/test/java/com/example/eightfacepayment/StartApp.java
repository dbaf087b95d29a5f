/*
 * Runs one Robolectric test method as a launcher would. It resolves an intent, builds the activity
 * through resume and drains the main looper. It then renders the decor view into a bitmap and
 * walks the view tree depth-first to print visible text.
 */
package com.example.eightfacepayment;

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

import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the app under Robolectric as a launcher does (MyApplication,
 * then the MAIN/LAUNCHER activity of the manifest), or the activity named by -Dactivity, writes a
 * screenshot to target/ and prints the texts on the screen.
 * Not a test of its own: surefire runs it only when asked with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // An empty property means the manifest's launcher activity is started.
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            // The first launcher match is used; if there is none, get(0) throws.
            intent = new Intent(main).setClassName(app, found.get(0).activityInfo.name);
        } else {
            // A name without a dot is looked up in the activitys package, e.g. LoginActivity
            // becomes com.example.eightfacepayment.activitys.LoginActivity.
            intent = new Intent(app, Class.forName(name.contains(".") ? name : "com.example.eightfacepayment.activitys." + name));
        }
        // setup() runs create, start and resume and makes the window visible, so the decor view is
        // laid out.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Runs the tasks posted during startup so the drawn screen includes their effects.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out decor view's size, and NATIVE graphics mode makes draw()
        // paint real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory and named after the activity's simple
        // class name.
        String file = "target/" + activity.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getClass().getName() + ", screenshot " + file);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Skipping a view that is not VISIBLE also skips all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead, so input boxes still show what they ask for.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
