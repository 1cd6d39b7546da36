/*
 * Declares the Retrofit endpoints for the member profile, vouchers, family membership, library
 * book selections, objectives and user records. Every path starts with a slash, so each resolves
 * from the host root regardless of the base URL's path.
 */
package com.jaldevan.balthazar.android.core.datasources.network.retrofit.services;

import com.jaldevan.balthazar.android.core.datasources.network.entities.stats.ApiCoachingObjective;
import com.jaldevan.balthazar.android.core.datasources.network.entities.user.ApiMember;
import com.jaldevan.balthazar.android.core.datasources.network.entities.user.ApiProfileField;
import com.jaldevan.balthazar.android.core.datasources.network.entities.user.ApiUser;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface UserService {

	@GET("/profile")
	Call<List<ApiProfileField>> getProfile();

	/**
	 * Map bodies let callers send any keys, and each entry becomes a property of the JSON request
	 * object.
	 */
	@POST("/memberProfile")
	Call<ApiMember> updateMemberProfile(@Body Map<String, Object> profile);

	@POST("/activateVoucher")
	Call<Void> activateVoucher(@Body Map<String, Object> voucherInfo);

	@POST("/joinAFamily")
	Call<Void> joinFamily(@Body Map<String, Object> familyInfo);

	@POST("/updateFamily")
	Call<Void> updateFamily(@Body Map<String, Object> familyInfo);
	
	@POST("/sendParentEmail")
	Call<Void> sendFamilyParentInvite(@Body Map<String, Object> familyInfo);
	
	@POST("/members/updateAdaptiveAppIds")
	Call<Void> updateMemberAdaptiveLibraryBooks(@Body Map<String, Object> requestMap);
	
	@POST("/members/updateAddedAppIds")
	Call<Void> updateMemberAddedLibraryBooks(@Body Map<String, Object> requestMap);

	@GET("/objectives")
	Call<List<ApiCoachingObjective>> listObjectives();

	/**
	 * The id fills the {id} path segment, and Retrofit percent-encodes it by default.
	 */
	@GET("/members/{id}")
	Call<ApiMember> getMember(@Path("id") String memberId);

	/**
	 * The map is sent as the JSON body of a PUT to the user addressed by id, and the response is
	 * parsed as an ApiUser.
	 */
	@PUT("/users/{id}")
	Call<ApiUser> updateUser(@Path("id") String userId, @Body Map<String, Object> user);

	@GET("/users/{id}")
	Call<ApiUser> getUser(@Path("id") String userId);

	@POST("/updateUserProfiling")
	Call<ApiUser> updateUserProfiling(@Body Map<String, Object> profilingInformation);
	
}
