/*
 * Plays a list of video paths received in the intent, starting at a given index. A
 * MediaController's next and previous buttons, and the end of each video, move through the list.
 * current_position selects the video, and position is the millisecond offset the prepared player
 * seeks to; playback starts by itself only when that offset is zero. onPause records the offset
 * and releases the player, onResume reloads the same video, and saved instance state carries the
 * offset across recreation. Landscape goes fullscreen without the action bar, and Back returns to
 * portrait before it closes the screen.
 */
package com.dalsanix.hd.video.downloader.app;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.dalsanix.hd.video.downloader.app.UtilsClass.Utility;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class PlayerActivity extends AppCompatActivity {

    private VideoView videoView;
    private MediaController mediaController;

    /**
     * True when the activity was created in landscape; onBackPressed uses it to decide between
     * leaving fullscreen and finishing.
     */
    private boolean flag_orientation = false;

    public ArrayList<String> video_path = new ArrayList<>();
    /**
     * Millisecond offset applied by seekTo when a video is prepared; set from restored state or
     * from stop_position on resume.
     */
    private int position = 0;
    /** The offset read in onPause, before stopPlayback resets it, for onSaveInstanceState. */
    private int stop_position = 0;
    /** True once onPause has released the player, so onResume sets it up again. */
    private boolean is_stopped = false;
    /**
     * Index into video_path of the video being played.
     */
    public int current_position = 0;

    public CoordinatorLayout coordinatorLayout;

    private void findViews() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        videoView = findViewById(R.id.videoView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        findViews();

        // An interstitial is shown at creation while Utility.is_video_player_time_open is set.
        if (Utility.is_video_player_time_open) {
            Utility.viewInterstitialAds(PlayerActivity.this);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.gallery));
        }

        if (getIntent() != null) {
            // parseInt throws NumberFormatException if the "position" extra is missing, and
            // viewGallery needs the index within video_path.
            current_position = Integer.parseInt(getIntent().getStringExtra("position"));
            video_path = getIntent().getStringArrayListExtra("video_path");
            viewGallery();
        }

        // Chosen once per creation from the current orientation: portrait keeps the window and
        // action bar, landscape goes fullscreen and hides the bar.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            flag_orientation = false;
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            flag_orientation = true;
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }

    }

    private void viewGallery() {
        String paramsUrl = video_path.get(current_position);
        // Only a ".mp4" or ".MP4" suffix, the pair the gallery lists, sets up playback. Any other
        // path leaves the player untouched.
        if (paramsUrl != null && !paramsUrl.isEmpty() && (paramsUrl.endsWith(".mp4") || paramsUrl.endsWith(".MP4"))) {
            videoView.setVisibility(View.VISIBLE);
            // The null check lets the controller and listeners be attached only once, however
            // often this runs.
            if (mediaController == null) {
                mediaController = new MediaController(PlayerActivity.this);
                videoView.setMediaController(mediaController);

                playVideo();

                videoView.setOnCompletionListener(mediaPlayer -> {
                    // Advances only while a later video exists: with three paths, finishing index
                    // 2 leaves playback stopped.
                    if (current_position < (video_path.size() - 1)) {
                        current_position++;
                        playVideo();
                    }
                });

                mediaController.setPrevNextListeners(view -> {
                    if (current_position < (video_path.size() - 1)) {
                        current_position++;
                        playVideo();
                    }
                }, view -> {
                    if (current_position > 0) {
                        current_position--;
                        playVideo();
                    }
                });

                // Keeps the controls on screen for 10000 ms after setup.
                mediaController.show(10000);
            }
        }
    }


    public void playVideo() {
        String paramsUrl = video_path.get(current_position);

        String video_name = paramsUrl.substring(paramsUrl.lastIndexOf("/") + 1);

        // The action bar title follows the file name after the last "/", skipped when that name is
        // empty.
        if (getSupportActionBar() != null && !video_name.isEmpty()) {
            getSupportActionBar().setTitle(video_name);
        }

        try {
            // A failure here is printed and not rethrown; focus and the prepared listener are
            // still set up.
            videoView.setVideoPath(paramsUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        videoView.requestFocus();
        videoView.setOnPreparedListener(mediaPlayer -> {
            // With position 0 the video starts from the beginning; with a nonzero offset it only
            // seeks there and waits for the user to press play.
            videoView.seekTo(position);
            if (position == 0) {
                videoView.start();
            }
            mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            });
        });
    }


    // When you change direction of phone, this method will be called.
    // It store the state of video (Current position)
    @Override
    public void onSaveInstanceState(@NotNull Bundle state) {
        super.onSaveInstanceState(state);

        // Store current position.
        state.putInt("CurrentPosition", stop_position);
        videoView.pause();
    }


    // After rotating the phone. This method is called.
    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // Get saved position.
        position = state.getInt("CurrentPosition");
        // Also stored in position, so the prepared listener seeks to the same offset once the
        // video loads.
        videoView.seekTo(position);
    }


    @Override
    public void onBackPressed() {
        if (flag_orientation) {

            // Portrait is forced first, then after 100 ms control goes back to the sensor, so the
            // user can rotate again.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            new Handler().postDelayed(() -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR), 100);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }

            flag_orientation = false;
        } else {
            // In portrait Back closes the player.
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Releases the player whenever the screen leaves the foreground; onResume sets it up
        // again. The null check covers the case where the view was never found.
        if (videoView != null) {
            // Read before stopPlayback, which drops the current offset.
            stop_position = videoView.getCurrentPosition();
            videoView.stopPlayback();
            is_stopped = true;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back in the foreground: the released player loads the same video at the offset it had.
        if (is_stopped && mediaController != null) {
            is_stopped = false;
            position = stop_position;
            playVideo();
        }
    }
}
