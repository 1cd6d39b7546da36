/*
 * Gson model for a reference to a child item, holding only its id and type.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.content;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiChild {

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("type")
    public String type;

    /**
     * Renders as ApiChild{id='7', type='media'}; a null field prints as null.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("ApiChild{");
        sb.append("id='").append(id).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
