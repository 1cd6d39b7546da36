// Stand-in for Snap Creative Kit: a sticker image with its size and relative position.
package com.snapchat.kit.sdk.creative.media;

import java.io.File;

public class SnapSticker {
    public final File file;
    private int width;
    private int height;
    private float posX;
    private float posY;

    SnapSticker(File file) { this.file = file; }

    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public float getPosX() { return posX; }
    public void setPosX(float posX) { this.posX = posX; }
    public float getPosY() { return posY; }
    public void setPosY(float posY) { this.posY = posY; }
}
