/*
 * Deserializes a my-future box whose children array can hold either sponsor entries or further
 * nested boxes. Gson first fills every field by reflection except children. The method then reads
 * the raw children array and picks the element type from the first element's contentType. Nested
 * boxes go through a Gson that registers this same deserializer, so the tree is rebuilt
 * recursively to any depth; sponsor entries use a plain Gson.
 */
package com.jaldevan.balthazar.android.core.datasources.network.retrofit.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.jaldevan.balthazar.android.core.datasources.network.entities.myfuture.ApiMyFutureBox;
import com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors.ApiSponsorInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ApiMyFutureBoxDeserializer implements JsonDeserializer<ApiMyFutureBox> {

    private final static String FIELD_CHILDREN = "children";

    private final static String FIELD_CONTENT_TYPE = "contentType";

	@Override
	public ApiMyFutureBox deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The reflective parse skips children so Gson never tries to bind the mixed-type array to
        // the declared field; the match is case-insensitive on the Java field name.
        ApiMyFutureBox myFutureBox = new GsonBuilder().addDeserializationExclusionStrategy(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return (FIELD_CHILDREN.equalsIgnoreCase(f.getName()));
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create().fromJson(json, ApiMyFutureBox.class);
		
		JsonObject jsonObject = json.getAsJsonObject();
        // This is assigned before the try, so children is an empty list, never null, when the
        // array is absent, null, empty, not an array, or fails to parse.
        myFutureBox.children = new ArrayList<>();
		try {
			if (jsonObject.has(FIELD_CHILDREN)) {
				JsonElement childrenJsonElement = jsonObject.get(FIELD_CHILDREN);
				if(!childrenJsonElement.isJsonNull() && childrenJsonElement.isJsonArray() && 
						childrenJsonElement.getAsJsonArray().size() >0) {
					JsonArray arrayJsonElement = childrenJsonElement.getAsJsonArray();
					JsonObject firstItem = childrenJsonElement.getAsJsonArray().get(0).getAsJsonObject();

					// Only the first element is checked, so for children [{contentType: sponsors},
					// {contentType: x}] the whole array is read as sponsors. A missing or null
					// contentType, or any other value, selects the nested-box branch.
					boolean isSponsorsBox = firstItem.has(FIELD_CONTENT_TYPE) && !firstItem.get(FIELD_CONTENT_TYPE).isJsonNull() &&
							"sponsors".equalsIgnoreCase(firstItem.get(FIELD_CONTENT_TYPE).getAsString());

					if(isSponsorsBox) {
						List<ApiSponsorInfo> deserializedSponsors = new Gson().fromJson(arrayJsonElement, new TypeToken<ArrayList<ApiSponsorInfo>>() {}.getType());
						myFutureBox.children.addAll(deserializedSponsors);

					} else {
						List<ApiMyFutureBox> deserializedBox =  new GsonBuilder()
								.addDeserializationExclusionStrategy(new ExclusionStrategy() {
									@Override
									public boolean shouldSkipField(FieldAttributes f) {
										return (FIELD_CHILDREN.equalsIgnoreCase(f.getName()));
									}

									@Override
									public boolean shouldSkipClass(Class<?> clazz) {
										return false;
									}
								})
								.registerTypeAdapter(ApiMyFutureBox.class, new ApiMyFutureBoxDeserializer())
								.create().fromJson(arrayJsonElement, new TypeToken<ArrayList<ApiMyFutureBox>>() {}.getType());
						myFutureBox.children.addAll(deserializedBox);
					}
				}
			}
		} catch (Exception e) {
			Timber.e("Could not parse children field of ApiMyFutureBox");
		}

		return myFutureBox;
	}

}
