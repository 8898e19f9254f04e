package com.norvetra.xxdownloader.VIdeoInformation;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit interface for the video list API; both calls resolve against video_list_url as the base
 * URL. The system property "video_list_url" points it at another server, such as the stand-in in
 * stubs/.
 */
public interface VIdeolist_fetching_details {
    String video_list_url = System.getProperty("video_list_url", "https://api.dailymotion.com/");
    String video_thumbnail_url = "https://api.dailymotion.com/video/x7u6eqo?fields=thumbnail_large_url";

    /**
     * Page number and page size are sent as query parameters; limit is passed as a string, for
     * example "16".
     */
    @GET("videos")
    Call<Model_Videolist_json> Get_List(@Query("page") int page
            , @Query("limit") String limit);

    /**
     * Same "videos" endpoint, narrowed to one channel and one language.
     */
    @GET("videos")
    Call<Model_Videolist_json> Get_Videos_Category(@Query("channel") String category_name
            , @Query("language") String lng
            , @Query("page") int page
            , @Query("limit") String limit);
}
