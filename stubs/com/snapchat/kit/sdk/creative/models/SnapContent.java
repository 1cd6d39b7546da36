// Stand-in for Snap Creative Kit: what is sent, with its sticker, caption and link.
package com.snapchat.kit.sdk.creative.models;

import com.snapchat.kit.sdk.creative.media.SnapSticker;

public abstract class SnapContent {
    private SnapSticker snapSticker;
    private String captionText;
    private String attachmentUrl;

    public SnapSticker getSnapSticker() { return snapSticker; }
    public void setSnapSticker(SnapSticker snapSticker) { this.snapSticker = snapSticker; }
    public String getCaptionText() { return captionText; }
    public void setCaptionText(String captionText) { this.captionText = captionText; }
    public String getAttachmentUrl() { return attachmentUrl; }
    public void setAttachmentUrl(String attachmentUrl) { this.attachmentUrl = attachmentUrl; }
}
