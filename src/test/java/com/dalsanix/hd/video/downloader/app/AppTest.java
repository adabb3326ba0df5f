package com.dalsanix.hd.video.downloader.app;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;



import com.dalsanix.hd.video.downloader.app.UtilsClass.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric; Utility's process-wide statics are put back after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private final Map<Field, Object> saved = new HashMap<>();

    @Before
    public void saveUtility() throws Exception {
        for (Field f : Utility.class.getFields()) {
            if (!Modifier.isFinal(f.getModifiers())) {
                saved.put(f, f.get(null));
            }
        }
    }

    /**
     * Material's snackbar queue outlives the test that filled it: a bar that an earlier test left
     * showing makes a new bar wait, held only weakly, and a garbage collection then loses it.
     */
    @Before
    public void emptySnackbarQueue() throws Exception {
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    @After
    public void restoreUtility() throws Exception {
        for (Map.Entry<Field, Object> e : saved.entrySet()) {
            e.getKey().set(null, e.getValue());
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher intent as the manifest declares it. */
    static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().queryIntentActivities(intent, 0).get(0);
        return intent.setClassName(app(), info.activityInfo.name);
    }

    /** Creates SplashActivity for the intent with its config url pointed at configUrl. */
    static SplashActivity splash(Intent intent, String configUrl) {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent);
        controller.get().url = configUrl;
        return controller.setup().get();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(app(), cls));
    }

    /** Runs the main looper, with its clock, until cond holds (10 s at most). */
    static void idleUntil(BooleanSupplier cond) {
        for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app started, waiting for it; fails when none comes. */
    static Intent awaitStarted() {
        idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        return next;
    }

    static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static NetworkInfo network;

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static void online() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    /** The intent that a tap started, for intents that open no screen of the app. */
    static Intent started() {
        idle();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no intent was started", next);
        return next;
    }

    static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }
}
