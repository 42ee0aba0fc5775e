/*
 * Stand-in for the old ExoPlayer 2 SimpleExoPlayerView, written from the app's caller
 * (VideoPlayerActivity): a FrameLayout (inflated from the layout) that holds its player.
 * A video renderer is NOT rebuilt: the stand-in player only keeps the state VideoPlayerActivity reads. Nothing is drawn.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {
    private SimpleExoPlayer player;

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }
}
