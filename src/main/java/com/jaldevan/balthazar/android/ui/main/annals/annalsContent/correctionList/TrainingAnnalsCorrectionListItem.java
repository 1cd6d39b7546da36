/*
 * One correction post wrapped as a list row, so the adapter can tell it apart from the header
 * item.
 */
package com.jaldevan.balthazar.android.ui.main.annals.annalsContent.correctionList;

import com.jaldevan.balthazar.android.core.model.content.Post;

/**
 * One correction post of the list.
 */
class TrainingAnnalsCorrectionListItem implements ITrainingAnnalsCorrectionListItem {

    private final Post correction;

    /**
     * The constructor is private, so create is the only way in.
     */
    private TrainingAnnalsCorrectionListItem(Post correction) {
        this.correction = correction;
    }

    static TrainingAnnalsCorrectionListItem create(Post correction) {
        return new TrainingAnnalsCorrectionListItem(correction);
    }

    Post correction() {
        return correction;
    }
}
