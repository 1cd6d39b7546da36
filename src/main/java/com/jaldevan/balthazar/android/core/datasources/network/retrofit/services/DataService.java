/*
 * Declares the Retrofit endpoints for content, library, progression, favorites, events and
 * statistics data; Retrofit generates the implementation, and each returned Call runs only when
 * executed or enqueued. Paths without a leading slash resolve under the base URL's path, while
 * paths starting with a slash replace that path from the host root. With a base path of api/,
 * sponsorinfos maps to api/sponsorinfos but /myfuture maps to /myfuture. The list endpoints for
 * synced content take an X-Json-MD5 header value from the caller.
 */
package com.jaldevan.balthazar.android.core.datasources.network.retrofit.services;

import com.jaldevan.balthazar.android.core.datasources.network.entities.ApiApplicationDescription;
import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiChapterAdaptive;
import com.jaldevan.balthazar.android.core.datasources.network.entities.appEvent.ApiAppEvent;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiCategory;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiFavorite;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiMedia;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiPost;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuestion;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuiz;
import com.jaldevan.balthazar.android.core.datasources.network.entities.events.ApiEvent;
import com.jaldevan.balthazar.android.core.datasources.network.entities.library.ApiLibraryBook;
import com.jaldevan.balthazar.android.core.datasources.network.entities.library.ApiLibraryBox;
import com.jaldevan.balthazar.android.core.datasources.network.entities.myfuture.ApiMyFuture;
import com.jaldevan.balthazar.android.core.datasources.network.entities.progression.ApiProgression;
import com.jaldevan.balthazar.android.core.datasources.network.entities.ranking.ApiRanking;
import com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors.ApiSponsorInfo;
import com.jaldevan.balthazar.android.core.datasources.network.entities.stats.ApiCoachingStats;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DataService {
	
	/**
	 * Retrofit omits the X-Json-MD5 header when md5 is null, so a caller with no stored value
	 * still sends a valid request.
	 */
	@GET("sponsorinfos")
	Call<List<ApiSponsorInfo>> listSponsors(@Header("X-Json-MD5") String md5);

	@GET("sponsorinfos/{id}")
	Call<ApiSponsorInfo> getSponsor(@Path("id") String id, @Header("X-Json-MD5") String md5);

	/**
	 * segmented is a primitive int, so it is always sent. adaptive is an Integer, and Retrofit
	 * leaves that query parameter out when it is null; a null appId likewise drops libraryBookId.
	 */
	@GET("categories")
	Call<List<ApiCategory>> listCategories(@Header("X-Json-MD5") String md5, @Query("libraryBookId") String appId, @Query("segmented") int segmentation, @Query("adaptive") Integer adaptive);

	@GET("quizzes")
	Call<List<ApiQuiz>> listQuizzes(@Header("X-Json-MD5") String md5, @Query("libraryBookId") String appId, @Query("segmented") int segmentation, @Query("adaptive") Integer adaptive);

	@GET("posts")
	Call<List<ApiPost>> listPosts(@Header("X-Json-MD5") String md5, @Query("libraryBookId") String appId, @Query("segmented") int segmentation, @Query("adaptive") Integer adaptive);

	/**
	 * Both media methods call the same media path. This one adds the library book, segmentation
	 * and adaptive filters, while the next sends only purpose.
	 */
	@GET("media")
	Call<List<ApiMedia>> listMediasForLibraryBook(@Header("X-Json-MD5") String md5, @Query("libraryBookId") String appId, @Query("segmented") int segmentation, @Query("adaptive") Integer adaptive, @Query("purpose") String purpose);
	
	@GET("media")
	Call<List<ApiMedia>> listMediasForPurpose(@Header("X-Json-MD5") String md5, @Query("purpose") String purpose);

	@GET("/memberRanking")
	Call<ApiRanking> getRanking();

	@GET("/catalogapps")
	Call<List<ApiApplicationDescription>> listApplications(@Header("X-Json-MD5") String md5);
	
	@GET("media/{id}")
	Call<ApiMedia> getMedia(@Path("id") String id);

	@GET("posts/{id}")
	Call<ApiPost> getPost(@Path("id") String id);

	@GET("/myfuture")
	Call<ApiMyFuture> getMyFuture();

	@GET("/library")
	Call<ApiLibraryBox> getLibraryTree();

	@GET("/freeLibrary")
	Call<ApiLibraryBox> getFreeLibrary();
	
	@GET("/getLibraryBookAppsByScore")
	Call<List<ApiLibraryBook>> getLibraryBooksByScore();
	
	@GET("/favorites")
	Call<List<ApiFavorite>> getFavorites(@Header("X-Json-MD5") String md5);
	
	/**
	 * Favorites are read, created and removed through the same root-level favorites path. Delete
	 * addresses one entry by its id segment, and its Void response means the body is discarded.
	 */
	@POST("/favorites")
	Call<ApiFavorite> postFavorite(@Body ApiFavorite favorite);

	@DELETE("/favorites/{favoriteId}")
	Call<Void> deleteFavorite(@Path("favoriteId") String favoriteId);

	@GET("/coachingstats")
	Call<List<ApiCoachingStats>> getCoachingStats();
	
	@POST("/coachingstats")
	Call<Void> postCoachingStats(@Body ApiCoachingStats coachingStats);
	
	/**
	 * A progression can be updated by id with PUT or created on its own, or a list can be sent to
	 * multi-progressions in a single request.
	 */
	@PUT("progressions/{id}")
	Call<Void> putProgression(@Path("id") String id, @Body ApiProgression progression);

	@POST("multi-progressions")
	Call<Void> postProgressionList(@Body List<ApiProgression> progressionList);
	
	@POST("progressions")
	Call<Void> postProgression(@Body ApiProgression progression);

	@GET("progressions")
	Call<List<ApiProgression>> listProgression(@Header("X-Json-MD5") String md5);

	@POST("multi-appevents")
    Call<Void> postAppEvents(@Body List<ApiAppEvent> appRequest);

	@GET("questions")
	Call<List<ApiQuestion>> listQuestions(@Header("X-Json-MD5") String md5);

	/**
	 * Retrofit's converter serializes each map as one JSON object in the request array.
	 */
	@POST("/postEngagements")
	Call<Void> postEngagments(@Body List<Map<String, Object>> listOfEngagementRequest);

	@GET("events")
	Call<List<ApiEvent>> listEvents(@Header("X-Json-MD5") String md5);

	@GET("events/{id}")
	Call<ApiEvent> getEvent(@Path("id") String id);

	@GET
	@Streaming
	Call<ResponseBody> downloadFile(@Url String fileUrl);

	@GET("adaptivenextsteps")
	Call<List<ApiChapterAdaptive>> listAdaptiveNextSteps();

	@GET("appevents")
	Call<List<ApiAppEvent>> listAppEvents();
}
