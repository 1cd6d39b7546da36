/*
 * Holds an id and the trimmed, non-empty texts to read, built with Builder. Each added post
 * contributes its title and then its content, with the content turned from HTML into plain text.
 * build copies the builder's list and the track wraps it as unmodifiable, so a built track does
 * not change if the builder keeps adding.
 */
package com.jaldevan.balthazar.android.ui.core.tts;

import android.text.Html;

import com.jaldevan.balthazar.android.core.model.content.Post;
import com.jaldevan.balthazar.android.core.utils.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What to read aloud: the plain texts of one or more posts, under one id.
 */
public class TTSTrack {

    private final String id;
    private final List<String> texts;

    private TTSTrack(String id, List<String> texts) {
        this.id = id;
        this.texts = Collections.unmodifiableList(texts);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getId() {
        return id;
    }

    /**
     * Title then content of each post, in order, HTML stripped; empty parts are left out.
     */
    public List<String> getTexts() {
        return texts;
    }

    public static class Builder {

        private String id;
        private final List<String> texts = new ArrayList<>();

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder addPost(Post post) {
            addText(post.getTitle());
            if (!TextUtils.isEmpty(post.getContent())) {
                addText(Html.fromHtml(post.getContent()).toString());
            }
            return this;
        }

        private void addText(String text) {
            // The emptiness check runs before trim() is called on text. Text that is only
            // whitespace is dropped as well.
            if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
                texts.add(text.trim());
            }
        }

        public TTSTrack build() {
            return new TTSTrack(id, new ArrayList<>(texts));
        }
    }
}
