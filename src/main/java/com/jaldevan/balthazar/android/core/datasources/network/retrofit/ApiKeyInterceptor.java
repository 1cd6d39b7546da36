/*
 * Adds authentication headers to every outgoing OkHttp request before passing it down the chain.
 * Each request gets a Basic Authorization header and a JSON Accept header. The Basic value uses
 * the current app token, or the original token when the current one is empty. A logged-in user's
 * non-empty token is also sent in the member token header, except on URLs whose leading path
 * segments are on the exclusion list. Both Basic tokens can be replaced through setters, and the
 * next intercepted request uses the new values.
 */
package com.jaldevan.balthazar.android.core.datasources.network.retrofit;

import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.core.session.UserSessionManager;
import com.jaldevan.balthazar.android.core.utils.TextUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ApiKeyInterceptor implements Interceptor {

    /**
     * Header name that carries the logged-in user's token.
     */
    public static final String USER_TOKEN_HEADER = "AdamMemberToken";

    private static final int SHORT_TIMEOUT_SECONDS = 5;
    /**
     * First path segments matched by shouldRequestWithShortTimeout; only the first segment of the
     * URL is compared.
     */
    private static final List<String> METHODS_WITH_SHORT_TIMEOUTS = Arrays.asList("sponsorinfos", "media");
    /**
     * First path segments (or first two segments joined by "/") whose requests never carry the
     * member token header, even with a logged-in user.
     */
    private static final List<String> METHODS_WITHOUT_ADAM_MEMBER_TOKENS = Arrays.asList("appconfigurations", "auth/local");

    private String originalBasicAuthToken;
    private String currentAppBasicAuthToken;
    private final UserSessionManager userSessionManager;

    ApiKeyInterceptor(UserSessionManager userSessionManager,
                             String originalBasicAuthToken,
                             String currentAppBasicAuthToken) {

        this.userSessionManager = userSessionManager;
        this.originalBasicAuthToken = originalBasicAuthToken;
        this.currentAppBasicAuthToken = currentAppBasicAuthToken;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        // Add app api key as token for auth
        Request original = chain.request();
        // When TextUtils reports the current token empty, the original one is used, so current ""
        // with original "abc" sends "Basic abc".
        String token = currentAppBasicAuthToken;
        if(TextUtils.isEmpty(currentAppBasicAuthToken)){
            token = originalBasicAuthToken;
        }
        // header() replaces any Authorization or Accept value already on the request instead of
        // adding a second one.
        Request.Builder requestBuilder = original.newBuilder()
                .header("Authorization", "Basic " + token)
                .header("Accept", "application/json")
                .method(original.method(), original.body());
        // The user is read again on every request, so logging in or out affects the very next
        // call.
        User user = userSessionManager.getLoggedUser();
        // The member token is added only when a user exists, the token is non-empty and the URL's
        // first segment (or first two segments) is not in METHODS_WITHOUT_ADAM_MEMBER_TOKENS.
        if(user != null && !TextUtils.isEmpty(user.token()) && !isRequestWithoutAdamMemberToken(original.url())){
            // Add user token if any
            requestBuilder.header(USER_TOKEN_HEADER, user.token());
        }


        Request request = requestBuilder.build();
        return chain.proceed(request);
    }

    public void setCurrentAppBasicAuthToken(String currentAppBasicAuthToken) {
        this.currentAppBasicAuthToken = currentAppBasicAuthToken;
    }

    public void setOriginalBasicAuthToken(String originalBasicAuthToken) {
        this.originalBasicAuthToken = originalBasicAuthToken;
    }

    private boolean shouldRequestWithShortTimeout(HttpUrl requestUrl) {
        return requestUrl != null && requestUrl.pathSegments() != null
                && !requestUrl.pathSegments().isEmpty()
                && METHODS_WITH_SHORT_TIMEOUTS.contains(requestUrl.pathSegments().get(0));
    }

    /**
     * Matches the first segment alone or the first two joined by a slash. So /auth/local/login is
     * excluded through "auth/local" and /appconfigurations/ios through "appconfigurations", while
     * /auth/other keeps the member token. A null URL or an empty path never counts as excluded.
     */
    private boolean isRequestWithoutAdamMemberToken(HttpUrl requestUrl) {
        return requestUrl != null && requestUrl.pathSegments() != null
                && !requestUrl.pathSegments().isEmpty()
                && (METHODS_WITHOUT_ADAM_MEMBER_TOKENS.contains(requestUrl.pathSegments().get(0))
                || (requestUrl.pathSegments().size() > 1 && METHODS_WITHOUT_ADAM_MEMBER_TOKENS.contains(
                        requestUrl.pathSegments().get(0) + "/" + requestUrl.pathSegments().get(1))));
    }

    public String getOriginalBasicAuthToken() {
        return originalBasicAuthToken;
    }
}
