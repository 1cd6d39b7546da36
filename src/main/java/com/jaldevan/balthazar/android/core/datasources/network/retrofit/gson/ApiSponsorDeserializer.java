/*
 * Deserializes a sponsor entry whose sponsorId may arrive either as a nested object or as a bare
 * string. Gson fills every other field by reflection with sponsorId excluded, and the raw JSON
 * then decides how sponsorId is built.
 */
package com.jaldevan.balthazar.android.core.datasources.network.retrofit.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors.ApiSponsorId;
import com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors.ApiSponsorInfo;
import com.jaldevan.balthazar.android.core.utils.TextUtils;

import java.lang.reflect.Type;

@Deprecated
public class ApiSponsorDeserializer implements JsonDeserializer<ApiSponsorInfo> {

	private final static String FIELD_SPONSOR_ID = "sponsorId";
	
	@Override
	public ApiSponsorInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// The exclusion matches sponsorId case-insensitively against the Java field name.
		ApiSponsorInfo sponsorInfo = new GsonBuilder().addDeserializationExclusionStrategy(new ExclusionStrategy() {
		    @Override
		    public boolean shouldSkipField(FieldAttributes f) {
		        return (FIELD_SPONSOR_ID.equalsIgnoreCase(f.getName()));
		    }

		    @Override
		    public boolean shouldSkipClass(Class<?> clazz) {
		        return false;
		    }
		}).create().fromJson(json, ApiSponsorInfo.class);
		
		JsonObject jsonObject = json.getAsJsonObject();
		
		// An object is bound field by field to ApiSponsorId, while a string such as "abc" becomes
		// a new ApiSponsorId whose id is "abc". An absent or JSON-null sponsorId, or a string that
		// TextUtils reports as empty, leaves the field as the reflective pass left it, because
		// that pass skipped it.
		if (jsonObject.has(FIELD_SPONSOR_ID)) {
			JsonElement sponsorIdJsonElement = jsonObject.get(FIELD_SPONSOR_ID);
			if(sponsorIdJsonElement.isJsonObject()) {
				JsonObject sponsorIdJsonObject = sponsorIdJsonElement.getAsJsonObject();
				sponsorInfo.sponsorId = new Gson().fromJson(sponsorIdJsonObject, new TypeToken<ApiSponsorId>(){}.getType());
			} else if (!sponsorIdJsonElement.isJsonNull()){
				String sponsorIdValue = sponsorIdJsonElement.getAsString();
				if(!TextUtils.isEmpty(sponsorIdValue)) {
					sponsorInfo.sponsorId = new ApiSponsorId();
					sponsorInfo.sponsorId.id = sponsorIdValue;
				}
			}
		}
		return sponsorInfo;
	}
}
