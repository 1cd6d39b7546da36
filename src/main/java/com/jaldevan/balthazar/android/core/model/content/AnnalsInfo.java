/*
 * Value type for a nullable coefficient and duration; create builds instances as
 * AutoValue_AnnalsInfo.
 */
package com.jaldevan.balthazar.android.core.model.content;

import android.os.Parcelable;

public abstract class AnnalsInfo implements Parcelable {

    public static AnnalsInfo create(Integer coefficient, Integer duration){
        return new AutoValue_AnnalsInfo(coefficient, duration);
    }

    public abstract Integer coefficient();

    public abstract Integer duration();
}
