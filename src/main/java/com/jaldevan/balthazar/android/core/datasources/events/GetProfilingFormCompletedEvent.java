/*
 * Bus event that ends the profiling form request; the constructor used decides isSuccessful(),
 * which is true only for the form and media one because it passes no error to BaseEvent.
 */
package com.jaldevan.balthazar.android.core.datasources.events;

import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile;
import com.jaldevan.balthazar.android.core.model.error.Error;
import com.jaldevan.balthazar.android.core.model.form.Form;

import java.util.List;

/**
 * Carries the profiling form and its medias already on disk; both are null on failure.
 */
public class GetProfilingFormCompletedEvent extends BaseEvent {

    private final Form form;
    private final List<MediaWithFile> mediaList;

    /**
     * Neither argument is checked, so a successful event can still hold a null form or list if the
     * caller passed one.
     */
    public GetProfilingFormCompletedEvent(Form form, List<MediaWithFile> mediaList) {
        super();
        this.form = form;
        this.mediaList = mediaList;
    }

    public GetProfilingFormCompletedEvent(Error error) {
        super(error);
        this.form = null;
        this.mediaList = null;
    }

    public Form form() {
        return form;
    }

    public List<MediaWithFile> mediaList() {
        return mediaList;
    }
}
