/*
 * Declares the Retrofit endpoints for sign-in, registration, password recovery, token refresh,
 * profiling forms and app configuration. All paths except two are absolute from the host root: the
 * field-option lookup takes a full URL from the caller, and the profiling progression path is
 * relative. Several request bodies are plain maps, serialized as JSON objects with the map keys as
 * property names.
 */
package com.jaldevan.balthazar.android.core.datasources.network.retrofit.services;

import com.jaldevan.balthazar.android.core.datasources.network.entities.forms.ApiForm;
import com.jaldevan.balthazar.android.core.datasources.network.entities.forms.ApiFormField;
import com.jaldevan.balthazar.android.core.datasources.network.entities.forms.ApiFormFieldOption;
import com.jaldevan.balthazar.android.core.datasources.network.entities.login.ApiForgotPasswordRequest;
import com.jaldevan.balthazar.android.core.datasources.network.entities.login.ApiLoginRequest;
import com.jaldevan.balthazar.android.core.datasources.network.entities.others.ApiAppConfigurations;
import com.jaldevan.balthazar.android.core.datasources.network.entities.progression.ApiProgression;
import com.jaldevan.balthazar.android.core.datasources.network.entities.user.ApiMember;
import com.jaldevan.balthazar.android.core.datasources.network.entities.user.ApiToken;
import com.jaldevan.balthazar.android.core.datasources.network.entities.user.ApiUser;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface LoginService {

	/**
	 * Interface fields are implicitly public static final, so this constant is read as
	 * LoginService.PROFILING_FORM_TYPE.
	 */
	String PROFILING_FORM_TYPE = "registration";

	/**
	 * The Google token is sent in an access_token request header on a GET, not in a body.
	 */
	@GET("/auth/google-id-token")
	Call<ApiUser> loginGoogle(@Header("access_token") String accessToken);

	@POST("/auth/local")
	Call<ApiUser> login(@Body ApiLoginRequest credentials);

	@POST("/auth/token")
	Call<ApiUser> loginWithToken(@Body Map<String, Object> tokenRequest);

	@POST("/passerelleAuth")
	Call<ApiUser> loginPasserelle(@Body ApiLoginRequest apiLoginRequest);

	@POST("/auth/local/register")
	Call<ApiUser> registerLocal(@Body Map<String, Object> credentials);

	@GET("/logout")
	Call<Void> logout();

	@POST("/forgot")
	Call<Void> postForgotPassword(@Body ApiForgotPasswordRequest forgotPasswordRequest);

	@POST("/updateMemberProfiling")
	Call<ApiMember> submitProfilingForm(@Body Map<String, Object> profilingInformation);

	@GET("/profilings")
	Call<List<ApiForm>> getProfilingForm(@Query("refreshProfiling") String refreshProfiling);

	/**
	 * The refresh token goes in its own header rather than the body, and the response is an
	 * ApiToken instead of a full ApiUser.
	 */
	@GET("/refresh-token")
	Call<ApiToken> refreshToken(@Header("AdamMemberRefreshToken") String refreshToken);

	@GET("/signup-form")
	Call<List<ApiFormField>> getSignUpForm(@Query("accessType") String sellingType);

	@POST("/externalAppLeads")
	Call<Void> submitSignupAndProfilingForm(@Body Map<String, Object> registrationAndProfilingInfo);

    @POST
    Call<List<ApiFormFieldOption>> getProfilingFormFieldOptions( @Url String url, @Body Map<String, Object> profilingFormData);

	@GET("/updateUserProfilingForm")
	Call<List<ApiFormField>> getUpdateUserProflingForm();

	@POST("/autoUpdateMemberProfiling")
	Call<ApiMember> autoSubmitProfilingForm(@Body Map<String, Object> profilingInformation);
	
	@GET("/appconfigurations")
	Call<ApiAppConfigurations> appConfigurations();

    /**
     * The contentModel=profiling query is fixed in the path literal. Because the path is relative,
     * it resolves under the base URL's path, and the member token is passed explicitly on each
     * call.
     */
    @GET("progressions?contentModel=profiling")
    Call<List<ApiProgression>> getProfilingProgressionList(@Header("AdamMemberToken") String token);

}
