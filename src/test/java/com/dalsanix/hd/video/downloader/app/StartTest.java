/*
 * Checks the launcher path end to end against a config server that serves "{}". The launcher
 * intent must name SplashActivity, and the splash must show its title. The splash must then start
 * MainActivity and finish itself. In the main screen each of the eight menu entries must be shown
 * with text. Try-with-resources closes the server even when an assertion fails.
 */
package com.dalsanix.hd.video.downloader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import configserver.ConfigServer;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensSplashThenMainWithItsMenu() throws Exception {
        try (ConfigServer server = new ConfigServer("{}")) {
            Intent launcher = launcherIntent();
            assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
            SplashActivity splash = splash(launcher, server.url());
            // The title is compared only by its spaced-out prefix.
            assertTrue(((TextView) splash.findViewById(R.id.txt_title)).getText().toString().startsWith("V i d e o"));

            Intent next = awaitStarted();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(splash.isFinishing());
            MainActivity main = open(MainActivity.class, next);
            for (TextView entry : new TextView[]{main.txtVideoSearching, main.txtVideoGallery, main.txtVideoStatus, main.txtImageStatus, main.txtHelp, main.txtRateUs, main.txtShareApp, main.txtMoreApp}) {
                assertTrue(shown(entry) && entry.getText().length() > 0);
            }
        }
    }
}
