/*
 * Starts the app for a person to look at rather than asserting anything. It uses either the
 * launcher intent or, given a link, a VIEW intent bound to the first activity that resolves it.
 * The splash runs against a config server loaded from a file, or against a closed port when there
 * is none. The activity the splash starts is then built, its visible texts are printed and its
 * window is drawn to a PNG. Native graphics mode makes the drawing produce real pixels, and the
 * finally block closes the server whether or not the run fails.
 */
package com.dalsanix.hd.video.downloader.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import configserver.ConfigServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a user does: mvn test -Dtest=Start [-Dlink=URL] [-Dconfig=FILE]. Prints the
 * screen that opens after the splash and writes it to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void run() throws Exception {
        String link = System.getProperty("link");
        String config = System.getProperty("config");
        Intent intent = launcherIntent();
        if (link != null && !link.isEmpty()) {
            // The intent is kept inside the app's own package, and get(0) throws if no activity of
            // the app accepts the link.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app().getPackageName());
            ResolveInfo info = app().getPackageManager().queryIntentActivities(intent, 0).get(0);
            // Naming the resolved activity explicitly means the intent can be handed straight to
            // the splash.
            intent.setClassName(app(), info.activityInfo.name);
        }
        ConfigServer server = config != null && !config.isEmpty() ? ConfigServer.fromFile(config) : null;
        try {
            // Without a config file the request goes to a closed local port and fails.
            splash(intent, server != null ? server.url() : "http://127.0.0.1:9/");
            Intent next = awaitStarted();
            // The screen is built from the class named in the splash's started intent, so it is
            // whichever activity the splash chose.
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            idle();
            System.out.println("Screen: " + screen.getClass().getName());
            View decor = screen.getWindow().getDecorView();
            printTexts(decor);
            // The decor view has its size once setup and idle have laid it out, so the bitmap
            // matches the screen.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            if (server != null) {
                server.close();
            }
        }
    }

    /**
     * Walks the tree depth first and prints each visible, non-empty text. Returning at a hidden
     * view also skips all of its children.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
