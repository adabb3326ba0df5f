/*
 * Tests the video player as the gallery opens it: which file plays, moving on when a video
 * completes, the next and previous controls, keeping the offset across a rotation or a stop and
 * restart, and landscape fullscreen with its two-step back. play() builds PlayerActivity from the
 * intent the gallery's thumbnail tap started and keeps its controller in a field, so later tests
 * can drive its lifecycle (pause, stop, recreate). playing() asserts the action bar title on every
 * check, so each file-name assertion also verifies the title.
 */
package com.dalsanix.hd.video.downloader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dalsanix.hd.video.downloader.app.UtilsClass.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class PlayerTest extends FilesTest {
    private ActivityController<PlayerActivity> controller;

    /** The player as the gallery opens it, on the row at position. */
    private PlayerActivity play(int position) throws Exception {
        // The same three files are created for every test, so positions refer to one fixed list: 0
        // is three.mp4, 1 is two.MP4 and 2 is one.mp4.
        files(Utility.folder_path, "one.mp4", "two.MP4", "three.mp4");
        GalleryActivity gallery = fromMain(R.id.txt_video_gallery, GalleryActivity.class);
        row(gallery.recyclerView, position).itemView.findViewById(R.id.img_video_thumb).performClick();
        // started() is the intent the thumbnail tap launched, so the player gets exactly the
        // extras the gallery sends.
        controller = Robolectric.buildActivity(PlayerActivity.class, started()).setup();
        return controller.get();
    }

    /**
     * Returns the text after the last '/' of the VideoView's path, for example "two.MP4" for a
     * path ending in "/two.MP4", after asserting that the title is that same name.
     */
    private static String playing(PlayerActivity player) {
        String path = shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath();
        assertEquals(path.substring(path.lastIndexOf('/') + 1), player.getSupportActionBar().getTitle());
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Test
    public void playsTheTappedVideoThenTheNextOnCompletion() throws Exception {
        PlayerActivity player = play(1); // newest first: three, two, one
        assertEquals("two.MP4", playing(player)); // the gallery's upper-case suffix plays too
        VideoView video = player.findViewById(R.id.videoView);
        // The shadow VideoView plays nothing, so the test calls the completion listener itself to
        // stand for the end of a video.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals("one.mp4", playing(player));
        // one.mp4 is the last row, so a further completion keeps it rather than wrapping round to
        // the first.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals("one.mp4", playing(player));

        // The MediaController's next and previous listeners are private, so they are read by
        // reflection.
        MediaController controls = ReflectionHelpers.getField(player, "mediaController");
        View.OnClickListener next = ReflectionHelpers.getField(controls, "mNextListener");
        View.OnClickListener previous = ReflectionHelpers.getField(controls, "mPrevListener");
        // From the last row, next stays on one.mp4; two previous clicks go to two.MP4 and then
        // three.mp4, and a third stays on the first row.
        next.onClick(null);
        assertEquals("one.mp4", playing(player));
        previous.onClick(null);
        previous.onClick(null);
        assertEquals("three.mp4", playing(player));
        previous.onClick(null);
        assertEquals("three.mp4", playing(player));
    }

    @Test
    public void aPathNotEndingInMp4SetsUpNothing() {
        // The path ends in "Mp4", and the position is passed as a String extra, as the gallery
        // sends it.
        Intent intent = new Intent(app(), PlayerActivity.class)
                .putStringArrayListExtra("video_path", new ArrayList<>(List.of("/x/clip.Mp4")))
                .putExtra("position", "0");
        PlayerActivity player = open(PlayerActivity.class, intent);
        assertNull(shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());
        assertNull(ReflectionHelpers.getField(player, "mediaController"));
    }

    @Test
    public void rotationKeepsThePosition() throws Exception {
        PlayerActivity player = play(0);
        ((VideoView) player.findViewById(R.id.videoView)).seekTo(4200);
        Bundle state = new Bundle();
        // Pausing before saving mirrors a rotation, so the saved "CurrentPosition" value must be
        // the offset reached by the seek.
        controller.pause().saveInstanceState(state); // as a rotation does: pause, then save
        assertEquals(4200, state.getInt("CurrentPosition"));
        // The recreated activity must read 4200 back into its position field and seek the new
        // VideoView to it.
        PlayerActivity again = controller.recreate().get();
        assertEquals(4200, (int) ReflectionHelpers.getField(again, "position"));
        assertEquals(4200, ((VideoView) again.findViewById(R.id.videoView)).getCurrentPosition());
    }

    @Test
    public void returningToThePlayerLoadsTheVideoAgainAtItsOffset() throws Exception {
        PlayerActivity player = play(0);
        VideoView video = player.findViewById(R.id.videoView);
        video.seekTo(4200);
        controller.pause().stop(); // the user leaves for another app
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
        // Restarting must load the same path again; the seek only happens in the prepared
        // callback, which the test fires by hand with a fresh MediaPlayer.
        controller.restart().start().resume();
        assertEquals("three.mp4", playing(player));
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(4200, video.getCurrentPosition());
    }

    @Test
    public void landscapeIsFullscreenAndBackLeavesItFirst() throws Exception {
        // The qualifier is set before play(), so the player is created in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        PlayerActivity player = play(0);
        assertFalse(player.getSupportActionBar().isShowing());
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The first back only leaves fullscreen: it requests portrait, shows the action bar and
        // clears FLAG_FULLSCREEN. Only the second back finishes.
        player.onBackPressed();
        assertFalse(player.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertTrue(player.getSupportActionBar().isShowing());
        assertEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }
}
