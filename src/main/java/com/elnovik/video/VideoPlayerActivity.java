/*
 * Fills the screen with a VideoView, attaches playback controls and starts the video whose address
 * comes in the launching intent's VIDEO_URL extra.
 */
package com.elnovik.video;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video at the VIDEO_URL extra.
 */
public class VideoPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        // The controller gives the user play, pause and seek over the video.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("VIDEO_URL")));
        videoView.start();
    }
}
