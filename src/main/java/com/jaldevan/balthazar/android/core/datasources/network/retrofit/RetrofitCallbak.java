package com.jaldevan.balthazar.android.core.datasources.network.retrofit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaldevan.balthazar.android.core.datasources.network.DataNetworkCallback;
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback;
import com.jaldevan.balthazar.android.core.datasources.network.SynchronizationDataNetworkCallback;
import com.jaldevan.balthazar.android.core.mappers.ListMapper;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.error.Error;
import com.jaldevan.balthazar.android.core.session.UserSessionManager;
import com.jaldevan.balthazar.android.core.utils.TextUtils;

import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import timber.log.Timber;

/**
 * Hands a Retrofit answer to a NetworkCallback: the body goes through the mapper (or is passed as is
 * without one, so the body must then be of the callback's type), 304 means the content is unchanged, and other failures become an Error carrying
 * the response code. With an MD5 storage and a call type, the content MD5 of the answer is kept.
 */
class RetrofitCallbak<T> implements Callback<T> {

    /**
     * The server answers 304 when the MD5 sent with the request still matches the content. This is
     * checked before isSuccessful(), because Retrofit counts only 200 to 299 as success, so a 304
     * would otherwise become an error.
     */
    private static final int HTTP_NOT_MODIFIED = 304;

    private final Retrofit retrofit;
    private final RetrofitMd5Storage md5Storage;
    private final DataCallType dataCallType;
    private final NetworkCallback<Object> callback;
    private final Mapper<T, ?> mapper;

    @SuppressWarnings("unchecked")
    <M> RetrofitCallbak(Retrofit retrofit, UserSessionManager userSessionManager, RetrofitMd5Storage md5Storage,
                        DataCallType dataCallType, NetworkCallback<M> callback, Mapper<T, M> mapper) {
        this.retrofit = retrofit;
        this.md5Storage = md5Storage;
        this.dataCallType = dataCallType;
        // The cast drops M so results of any type can be handed over. The constructor's signature
        // already ties the callback and the mapper to the same M.
        this.callback = (NetworkCallback<Object>) callback;
        this.mapper = mapper;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.code() == HTTP_NOT_MODIFIED) {
            if (callback instanceof DataNetworkCallback) {
                ((DataNetworkCallback<Object>) callback).onContentNotModified();
            } else {
                // Plain callbacks get the mapping of no content (an empty list for lists): nothing new.
                callback.onSuccess(mapper instanceof ListMapper ? mapper.map(null) : null);
            }
            return;
        }
        if (!response.isSuccessful()) {
            callback.onError(toError(response));
            return;
        }

        Object result;
        try {
            // If mapping throws, the callback gets MAPPING_ERROR with the HTTP code, never a
            // partial result.
            result = mapper != null ? mapper.map(response.body()) : response.body();
        } catch (Exception e) {
            Timber.w(e, "Error mapping object");
            Error error = Error.create("MAPPING_ERROR", "Could not read the answer of " + call.request().url().encodedPath());
            error.setResponseCode(response.code());
            callback.onError(error);
            return;
        }

        // The MD5 is read only after mapping succeeded, so content that could not be read never
        // has its MD5 kept.
        String jsonMd5 = response.headers().get(RetrofitManager.JSON_MD5_HEADER_NAME);
        if (callback instanceof SynchronizationDataNetworkCallback) {
            // Synchronization stores the MD5 itself, once the content is saved.
            ((SynchronizationDataNetworkCallback<Object>) callback).onSuccess(result, jsonMd5, dataCallType);
            return;
        }
        // A missing or empty header leaves the MD5 stored earlier for this call type in place.
        if (md5Storage != null && dataCallType != null && !TextUtils.isEmpty(jsonMd5)) {
            md5Storage.storeJsonMd5(dataCallType, jsonMd5);
        }
        callback.onSuccess(result);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Timber.w(t, "Request failed: %s", call.request().url().encodedPath());
        // The message is null when there is no throwable or it has no message.
        callback.onError(Error.create(Error.ERROR_NETWORK, t != null ? t.getMessage() : null));
    }

    /**
     * Reads the server's {"error": code, "message": text} body when there is one; otherwise the
     * code is the HTTP status.
     */
    private Error toError(Response<T> response) {
        // These are the defaults when the body gives nothing, for example "404" and the status
        // reason phrase.
        String code = String.valueOf(response.code());
        String summary = response.message();
        ResponseBody errorBody = response.errorBody();
        if (errorBody != null) {
            try {
                // Any conversion failure, such as a non-JSON body, keeps the HTTP defaults.
                JsonObject json = retrofit.<JsonObject>responseBodyConverter(JsonObject.class, new Annotation[0]).convert(errorBody);
                if (json != null) {
                    code = stringOrDefault(json.get("error"), code);
                    summary = stringOrDefault(json.get("message"), summary);
                }
            } catch (Exception e) {
                Timber.d("No readable error body for %s", response.raw().request().url());
            }
        }
        Error error = Error.create(code, summary);
        error.setResponseCode(response.code());
        return error;
    }

    private static String stringOrDefault(JsonElement element, String defaultValue) {
        // Only primitives count, so a numeric code 1203 becomes "1203". JSON null, objects and
        // arrays keep the default.
        return element != null && element.isJsonPrimitive() ? element.getAsString() : defaultValue;
    }
}
