/*
 * Launches the app through AppTestCase.launch and prints the backend base URL, the Application
 * class and the first screen's name. It then walks the visible view tree printing every non-empty
 * text and draws the decor view into a 480×800 bitmap saved as a PNG. NATIVE graphics mode is what
 * makes Robolectric draw real pixels into that bitmap.
 */
package com.app.iqube.catholicdevotion;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the backend stand-in, points the app at it, launches the app
 * the way Android does, from the manifest (its Application and its launcher activity), prints the
 * texts of the first screen and writes a PNG of it to target/screen.png. Kept out of the default
 * test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        Activity activity = launch();

        View root = activity.getWindow().getDecorView();
        System.out.println("Backend stand-in: " + backend.baseUrl());
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root);

        // The decor view is measured and laid out explicitly at 480×800 because no real display
        // sizes it; drawing an unlaid view would leave the bitmap blank.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a missing target folder makes
        // FileOutputStream throw.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Returns at any view that is not VISIBLE, so children of hidden or gone groups are never
     * printed. An empty EditText prints its hint in brackets, and other empty texts print nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText();
            if (text.length() == 0 && view instanceof EditText && tv.getHint() != null) {
                text = "[" + tv.getHint() + "]";
            }
            if (text.length() > 0) {
                System.out.println("  " + text);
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
