/*
 * Adds User-Agent, Locale and app OS headers to every outgoing OkHttp request, plus an app version
 * header once setAppNameAndVersion has run. The header values are read on each request, so a later
 * setter call changes every request that follows.
 */
package com.jaldevan.balthazar.android.core.datasources.network.retrofit.services;

import android.content.res.Resources;
import android.os.Build;

import androidx.core.os.ConfigurationCompat;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentAndLocaleInterceptor implements Interceptor {
	
	private String userAgent = "okhttp/3.12.0";

	private String appVersion;
	
	public UserAgentAndLocaleInterceptor() {
	}

	public UserAgentAndLocaleInterceptor(String userAgent) {
		this.userAgent = userAgent;
	}

	public UserAgentAndLocaleInterceptor(String appName, String appVersion) {
		// Locale.US keeps the formatting independent of the device locale, and the result keeps
		// its trailing space.
		this(String.format(Locale.US, "Android / %s / %s ", appName, appVersion));
	}

	/**
	 * Only this setter sets appVersion. Until it is called, the nomad-app-version header is
	 * omitted.
	 */
	public void setAppNameAndVersion(String appName, String appVersion, String os, String osVersion) {
		this.appVersion = appVersion;
		userAgent = String.format(Locale.US,"Android/%s %s/%s  %s/%s", Build.VERSION.RELEASE, appName, appVersion, os, osVersion);
	}
	
	@Override
	public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();

        // Request customization
        Request.Builder builder = original.newBuilder()
                .header("User-Agent", userAgent)
				.header("Locale", getDeviceLocale())
				.header("nomad-app-os", "android");
        if (appVersion != null) {
            builder.header("nomad-app-version", appVersion);
        }
        Request request = builder.build();

        return chain.proceed(request);
	}

	@SuppressWarnings("deprecation")
	private static String getDeviceLocale() {
		try {
			// Takes the first configured system locale, such as fr_FR, and falls back to the JVM
			// default locale if that lookup throws.
			return ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).toString();
		} catch (Exception e) {
			return Locale.getDefault().toString();
		}
	}
}
