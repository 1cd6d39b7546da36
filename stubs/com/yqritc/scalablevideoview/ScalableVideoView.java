// Stand-in for ScalableVideoView: a TextureView that plays nothing; it checks a raw video is set
// and reports it prepared.
package com.yqritc.scalablevideoview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.TextureView;

import java.io.IOException;

public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private int rawResourceId;

    public ScalableVideoView(Context context) { this(context, null); }

    public ScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setRawData(int id) throws IOException {
        if (id == 0) throw new IOException("No raw video resource");
        rawResourceId = id;
    }

    public void setVolume(float leftVolume, float rightVolume) {}

    public void prepare(MediaPlayer.OnPreparedListener listener) throws IOException {
        if (rawResourceId == 0) throw new IOException("No video data set");
        if (listener != null) listener.onPrepared(null);
    }

    public void setLooping(boolean looping) {}

    public void start() {}

    @Override public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {}
    @Override public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {}
    @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) { return true; }
    @Override public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
}
