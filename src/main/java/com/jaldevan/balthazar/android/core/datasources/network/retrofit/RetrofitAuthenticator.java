package com.jaldevan.balthazar.android.core.datasources.network.retrofit;

import com.jaldevan.balthazar.android.core.datasources.network.entities.user.ApiToken;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.core.session.UserSessionManager;
import com.jaldevan.balthazar.android.core.utils.TextUtils;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import timber.log.Timber;

/**
 * Answers a 401 by getting a new member token through /refresh-token with the user's refresh
 * token, then replays the request with it. Gives up (the 401 reaches the caller) without a logged
 * user or refresh token, when the refresh fails, or when the replayed request is refused again.
 */
class RetrofitAuthenticator implements Authenticator {

    private static final String REFRESH_TOKEN_PATH = "/refresh-token";

    private final RetrofitManager retrofitManager;
    private final UserSessionManager userSessionManager;

    RetrofitAuthenticator(RetrofitManager retrofitManager, UserSessionManager userSessionManager) {
        this.retrofitManager = retrofitManager;
        this.userSessionManager = userSessionManager;
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        Request request = response.request();
        if (response.priorResponse() != null || request.url().encodedPath().endsWith(REFRESH_TOKEN_PATH)) {
            return null;
        }

        synchronized (this) {
            User user = userSessionManager.getLoggedUser();
            if (user == null) {
                return null;
            }
            // Another request may have refreshed the token while this one waited.
            String sentToken = request.header(ApiKeyInterceptor.USER_TOKEN_HEADER);
            if (!TextUtils.isEmpty(user.token()) && !user.token().equals(sentToken)) {
                return withToken(request, user.token());
            }
            if (TextUtils.isEmpty(user.refreshToken())) {
                return null;
            }

            retrofit2.Response<ApiToken> tokenResponse = retrofitManager.loginService.refreshToken(user.refreshToken()).execute();
            ApiToken apiToken = tokenResponse.body();
            if (!tokenResponse.isSuccessful() || apiToken == null || TextUtils.isEmpty(apiToken.token)) {
                Timber.w("Could not refresh the member token, code = %d", tokenResponse.code());
                return null;
            }
            String refreshToken = !TextUtils.isEmpty(apiToken.refreshToken) ? apiToken.refreshToken : user.refreshToken();
            userSessionManager.updateUserToken(apiToken.token, refreshToken);
            return withToken(request, apiToken.token);
        }
    }

    private static Request withToken(Request request, String token) {
        return request.newBuilder().header(ApiKeyInterceptor.USER_TOKEN_HEADER, token).build();
    }
}
