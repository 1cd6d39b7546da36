package com.jaldevan.balthazar.android.core.model.content;

import com.jaldevan.balthazar.android.core.model.content.media.Media;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfo;
import com.jaldevan.balthazar.android.core.utils.TextUtils;

/**
 * All the types returned by the server.
 */
public enum ContentChildType {

    /**
     * The content Media.
     */
    MEDIA("media"),

    /**
     * Category.
     */
    CATEGORY("category"),

    /**
     * Post with images or not.
     */
    POST("post"),

    /**
     * Quiz
     */
    QUIZ("quiz"),

    /**
     * QuizQuestion
     */
    QUESTION("question"),

    /**
     * Form.
     */
    FORM("form"),

    /**
     * Sponsor info
     */
    SPONSOR("sponsorinfo"),

    /**
     * Job
     */
    JOB("job"),

    /**
     * Sponsor
     */
    SPONSORID("sponsor"),

    /**
     * School basket
     */
    SCHOOL_BASKET("schoolBasket"),

    /**
     * Campus
     */
    CAMPUS("campus"),

    /**
     * Event
     */
    EVENT("event"),

    /**
     * Share messenger.
     */
    MESSENGER("messenger"),

    /**
     * Share whatsapp.
     */
    WHATSAPP("whatsapp"),

    /**
     * Download sponsor brochures.
     */
    SPONSOR_BROCHURE("brochure"),

    /**
     * Contact sponsor on appointments
     */
    SPONSOR_APPOINTMENTS("appointments"),

    /**
     * Application catalog
     */
    CATALOG_APPLICATION("catalogapp"),

    /**
     * AD
     */
    AD("dfp");

    /**
     * This string must match the server value exactly, because lookup is case-sensitive.
     */
    private final String apiValue;

    ContentChildType(final String value) {
        apiValue = value;
    }

    /**
     * Return the type from api type.
     *
     * @param apiValue value returned by the server.
     * @return type defined in ContentChildType. |null if <tt>type</tt> does not exist.
     */
    public static ContentChildType fromApiValue(final String apiValue) {
        // Unlike ContentType there is no UNKNOWN constant here. Empty, null or unrecognised values
        // give null, so callers must check for it.
        if (TextUtils.isEmpty(apiValue)) {
            return null;
        }

        ContentChildType[] values = values();
        // Returns the first match in declaration order, so if two constants ever shared a value,
        // the earlier one would win.
        for (int index = 0; index < values.length; index++) {
            final ContentChildType contentInfoChildType = values[index];
            if (apiValue.equals(contentInfoChildType.apiValue)) {
                return contentInfoChildType;
            }
        }

        return null;
    }

    /**
     * Only six subclasses are mapped, and any other content gives null. The order matters if one
     * of these classes extends another.
     */
    public static ContentChildType forContentInstance(final Content content) {
        ContentChildType type = null;
        if (content instanceof Media) {
            type = MEDIA;
        }else if (content instanceof Category) {
            type = CATEGORY;
        }else if (content instanceof Post) {
            type = POST;
        }else if (content instanceof Quiz) {
            type = QUIZ;
        }else if (content instanceof Question) {
            type = QUESTION;
        }else if (content instanceof SponsorInfo) {
            type = SPONSOR;
        }
        return type;
    }

    /**
     * Gets the value defined by the API.
     *
     * @return type returned by the API. This type is also used by the app to define any new content.
     */
    public String apiValue() {
        return apiValue;
    }
}
