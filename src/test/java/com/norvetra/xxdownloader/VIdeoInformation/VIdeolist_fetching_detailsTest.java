/*
 * Calls the VIdeolist_fetching_details interface directly through a Retrofit client with a Gson
 * converter, which points at the shared Fake_video_api server. It then checks both the query the
 * server recorded and the parsed page.
 */
package com.norvetra.xxdownloader.VIdeoInformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norvetra.xxdownloader.Fake_video_api;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import okhttp3.HttpUrl;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class VIdeolist_fetching_detailsTest {
    @BeforeClass
    public static void api() throws IOException {
        Fake_video_api.start();
    }

    @Test
    public void get_list_asks_for_one_page_of_all_videos() throws IOException {
        // The client is built here rather than taken from the app, so only the interface's own
        // path, parameters and base address are exercised.
        VIdeolist_fetching_details api = new Retrofit.Builder()
                .baseUrl(VIdeolist_fetching_details.video_list_url)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(VIdeolist_fetching_details.class);

        // The arguments are page 2 and limit "16", as the query assertions below confirm.
        Response<Model_Videolist_json> response = api.Get_List(2, "16").execute();

        HttpUrl asked = Fake_video_api.requests.get(Fake_video_api.requests.size() - 1);
        assertEquals("/videos", asked.encodedPath());
        assertEquals("2", asked.queryParameter("page"));
        assertEquals("16", asked.queryParameter("limit"));
        // With no channel parameter, the fake server names ids after the "all" list, so the first
        // id on page 2 is "all_2_0".
        assertNull(asked.queryParameter("channel"));
        assertEquals(16, response.body().getList().size());
        assertEquals("all_2_0", response.body().getList().get(0).getId());
    }
}
