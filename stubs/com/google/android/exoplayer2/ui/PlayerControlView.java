// Stand-in for ExoPlayer 2.10: playback controls; a tap on the view toggles play/pause of the
// attached player.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerControlView extends FrameLayout {
    private Player player;

    public PlayerControlView(Context context) { this(context, null); }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A tap anywhere on the view toggles play-when-ready, while the real view does so only
        // through its play and pause buttons.
        setOnClickListener(v -> {
            if (player != null) player.setPlayWhenReady(!player.getPlayWhenReady());
        });
    }

    public Player getPlayer() { return player; }

    public void setPlayer(Player player) { this.player = player; }

    public void show() { setVisibility(VISIBLE); }

    public void hide() { setVisibility(GONE); }

    public boolean isVisible() { return getVisibility() == VISIBLE; }
}
