package com.bralerio.inspire;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bralerio.R;

/** Plays a video post; the URL comes in the extra VIDEO_TAG. */
public class VideoViewActivity extends Activity {
    public static final String VIDEO_TAG = "video_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(VIDEO_TAG)));
        videoView.start();
    }
}
