package com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A content section of a sponsor page: HTML content with an optional media id, or a job test when
 * type is "jobTest" (quiz holds the test's quiz id).
 */
public class ApiSponsorContent implements Parcelable {

    @Expose
    public String type;

    @Expose
    public String title;

    @Expose
    public String subtitle;

    @Expose
    public String content;

    @Expose
    public String media;

    @Expose
    public String quiz;

    @Expose
    public String appEventSectionId;

    /**
     * Id of the sponsor info showing this content, set by the app.
     */
    public String parentSponsorInfo;

    public ApiSponsorContent() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. A new field must go at the same
     * position in both, or every later field shifts.
     */
    protected ApiSponsorContent(Parcel in) {
        type = in.readString();
        title = in.readString();
        subtitle = in.readString();
        content = in.readString();
        media = in.readString();
        quiz = in.readString();
        appEventSectionId = in.readString();
        parentSponsorInfo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(content);
        dest.writeString(media);
        dest.writeString(quiz);
        dest.writeString(appEventSectionId);
        // Parcelled even though it is not @Expose, so the value set by the app survives a parcel
        // round trip.
        dest.writeString(parentSponsorInfo);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    public static final Creator<ApiSponsorContent> CREATOR = new Creator<ApiSponsorContent>() {
        @Override
        public ApiSponsorContent createFromParcel(Parcel in) {
            return new ApiSponsorContent(in);
        }

        @Override
        public ApiSponsorContent[] newArray(int size) {
            return new ApiSponsorContent[size];
        }
    };
}
