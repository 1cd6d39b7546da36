/*
 * Builds an ApiUser in two passes. A fresh Gson first fills the fields it can read directly. Then
 * the member and otherAccounts elements are read by hand, since either can take more than one
 * shape. Linked accounts go back through deserialize, so each one gets the same member handling,
 * to whatever depth the JSON holds.
 */
package com.jaldevan.balthazar.android.core.datasources.network.retrofit.gson;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.jaldevan.balthazar.android.core.datasources.network.entities.user.ApiMember;
import com.jaldevan.balthazar.android.core.datasources.network.entities.user.ApiUser;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Reads a user whose "member" is either the member id or the member object, and its linked
 * accounts the same way.
 */
public class ApiUserDeserializer implements JsonDeserializer<ApiUser> {

    private static final String FIELD_MEMBER = "member";
    private static final String FIELD_OTHER_ACCOUNTS = "otherAccounts";

    @Override
    public ApiUser deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A plain Gson reads the flat fields, so this adapter is not entered again on the same
        // element.
        ApiUser apiUser = new Gson().fromJson(json, ApiUser.class);
        // getAsJsonObject throws when the element is not an object, so a user must arrive as a
        // JSON object.
        JsonObject jsonObject = json.getAsJsonObject();

        JsonElement member = jsonObject.get(FIELD_MEMBER);
        if (member != null && member.isJsonPrimitive()) {
            // An id given as a primitive is read as a string, so the number 42 becomes "42".
            apiUser.apiMemberId = member.getAsString();
        } else if (member != null && member.isJsonObject()) {
            ApiMember apiMember = new Gson().fromJson(member, ApiMember.class);
            apiUser.apiMemberId = apiMember.id;
            apiUser.apiLevelOfEducation = apiMember.levelOfEducation;
        }

        JsonElement otherAccounts = jsonObject.get(FIELD_OTHER_ACCOUNTS);
        if (otherAccounts != null && otherAccounts.isJsonArray()) {
            // The list is rebuilt from scratch and replaces whatever the first pass read; entries
            // that are not objects are dropped.
            apiUser.otherAccounts = new ArrayList<>();
            for (JsonElement otherAccount : otherAccounts.getAsJsonArray()) {
                if (otherAccount.isJsonObject()) {
                    apiUser.otherAccounts.add(deserialize(otherAccount, typeOfT, context));
                }
            }
        }
        return apiUser;
    }
}
