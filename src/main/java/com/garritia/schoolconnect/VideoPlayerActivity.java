/*
 * Plays one video from the URL in the "url" intent extra with ExoPlayer, and closes when the close
 * icon is tapped. onCreate reads the URL and builds the player through initVideoPlayer. After
 * that, onResume resumes playback, onPause and onStop pause it only while it is buffering or
 * ready, and onDestroy releases it. Every lifecycle method uses exoPlayer, so the player must
 * already exist by the time they run.
 */
package com.garritia.schoolconnect;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public class VideoPlayerActivity extends BaseActivity {

    SimpleExoPlayerView exoPlayerView;
    SimpleExoPlayer exoPlayer;
    String URL = "";
    ImageView imgClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        URL = getIntent().getStringExtra("url");
        Log.e("URL", "" + URL);
        imgClose = findViewById(R.id.imgClose);
        exoPlayerView = (SimpleExoPlayerView) findViewById(R.id.exo_player_view);
        initVideoPlayer();
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initVideoPlayer() {

        // The bandwidth meter feeds adaptive track selection, which picks among the available
        // track qualities by measured throughput.
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        exoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector);

        //provide url of video
        Uri video = Uri.parse(URL);
        // The string is the user agent sent with the HTTP requests for the media.
        DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // Loads the file progressively over HTTP. The two nulls are the event handler and
        // listener, so load errors are not reported to this class.
        MediaSource mediaSource = new ExtractorMediaSource(video, httpDataSourceFactory, extractorsFactory, null, null);
        exoPlayerView.setPlayer(exoPlayer);
        exoPlayer.prepare(mediaSource);
        // Playback starts by itself once enough media has been prepared.
        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Sets play-when-ready again after onPause cleared it; the try block stops an error
            // here from ending onResume.
            exoPlayer.setPlayWhenReady(true);
            exoPlayer.getPlaybackState();
        } catch (final Exception e) {

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // In the idle or ended states the flag is left unchanged, so only an active or
            // buffering video is paused.
            if (exoPlayer.getPlaybackState() == Player.STATE_BUFFERING || exoPlayer.getPlaybackState() == Player.STATE_READY) {
                exoPlayer.setPlayWhenReady(false);
            }
        } catch (final Exception e) {

        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // This repeats the onPause check without a try block; the player is not released here,
        // so a return to the screen resumes it. onDestroy releases it.
        if (exoPlayer.getPlaybackState() == Player.STATE_BUFFERING || exoPlayer.getPlaybackState() == Player.STATE_READY) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After release the player frees its resources and cannot be used again.
        exoPlayer.release();
    }
}
