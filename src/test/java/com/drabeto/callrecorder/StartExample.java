/*
 * Runs the app's main screen once under Robolectric with native graphics. It starts a SyncServer,
 * sets "callrecorder.server" to the server's base URL so HttpClient sends every request there, and
 * builds MainActivity through its full start-up. It then prints the visible non-empty texts depth
 * first and renders the window's decor view into a PNG. The property is set before the activity is
 * built, so requests made during start-up already go to the local server.
 */
package com.drabeto.callrecorder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabeto.callrecorder.modules.mainscreen.activity.MainActivity;
import com.drabeto.callrecorder.server.SyncServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: does the host's part under Robolectric (starts the server stand-in
 * and points the app at it, launches MainActivity with the manifest's Application), prints the texts the main screen shows and writes
 * target/main-screen.png. Not part of the test run: `mvn -B test -Dtest=StartExample`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        SyncServer server = SyncServer.start(0, 1);
        System.setProperty("callrecorder.server", server.getBaseUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // setup has already laid the window out, so the decor view's width and height are known
        // here.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw produce real pixels rather than only a record of
        // calls.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist,
        // as it does under a Maven build.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/main-screen.png");
        server.stop();
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all its children, so texts inside
        // hidden or gone parts are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews with non-empty text print, one line each, in the order of a depth-first
        // walk.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
