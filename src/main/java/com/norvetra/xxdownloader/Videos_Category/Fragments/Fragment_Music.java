/*
 * Lists videos of the "music" channel in one tab, adding a page each time the user scrolls to the
 * end. A page load is two-stage: one Retrofit list call for 16 video ids, then one Volley detail
 * request per id, whose answers are turned into rows of arl_rv_data. Rows are shown through a
 * refresh posted to the main thread, which creates the adapter on the first page and only notifies
 * it afterwards. While a page is on its way, page_loading blocks the scroll listener, and
 * details_answered tells when the last detail answer has arrived.
 */
package com.norvetra.xxdownloader.Videos_Category.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.norvetra.xxdownloader.R;
import com.norvetra.xxdownloader.VIdeoInformation.Model_Videolist_json;
import com.norvetra.xxdownloader.VIdeoInformation.Model_videolist_Rv;
import com.norvetra.xxdownloader.VIdeoInformation.Rv_Dailymotion_video_Set_Adapter;
import com.norvetra.xxdownloader.VIdeoInformation.VIdeolist_fetching_details;
import com.norvetra.xxdownloader.utils.Constants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Fragment_Music extends Fragment {
    RecyclerView rv_category;
    View v;
    Context c;
    ProgressDialog pd;
    Rv_Dailymotion_video_Set_Adapter video_adapter;
    /**
     * Page number for the next list call; it rises by one after each list answer with a body,
     * empty or not, and stays the same after a failed list call.
     */
    int page_nos = 1;
    /**
     * Shared with the adapter by reference, so rows added for later pages appear once the adapter
     * is notified.
     */
    ArrayList<Model_videolist_Rv> arl_rv_data = new ArrayList<>();
    String category_name = "music";
    /**
     * Picks between building the adapter, on the first refresh, and notifying it, on every later
     * one.
     */
    boolean first_load = true;
    // One Volley queue for all of this tab's detail requests; onDestroy stops it.
    RequestQueue queue;
    // True while a page is on its way, from its list request to its last detail answer; the
    // list's bottom then asks for no page.
    boolean page_loading;
    // Detail answers, rows or failures, of the page on its way so far.
    int details_answered;
    /**
     * Overwritten with each loop index; by the time detail answers are delivered on the main
     * thread the loop is done and it holds list size minus one.
     */
    int finalI;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing the kept view when the pager asks again avoids loading page 1 a second time and
        // adding another scroll listener.
        if (v != null) return v;
        v = inflater.inflate(R.layout.fragment_category, container, false);
        c = container.getContext();
        // The queue must exist before Load_Videos, which adds every detail request to it.
        queue = Volley.newRequestQueue(c);
        rv_category = v.findViewById(R.id.rv_category);
        // The loader stays up until the first refresh, an empty page or a failure dismisses it.
        Show_Loader();
        Load_Videos(page_nos);
        rv_category.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With FOCUS_DOWN as a positive direction this is true when the list's end is on
                // screen; page_loading stops repeated firings from asking for a page that is
                // already loading.
                if (!page_loading && !recyclerView.canScrollVertically(View.FOCUS_DOWN)) {
                    Log.d("TAG", "onScrolled:at last with page nos " + page_nos);
                    Load_Videos(page_nos);
                }
            }
        });

        return v;
    }

    private void Show_Loader() {
        pd = new ProgressDialog(c);
        pd.setMessage("Please Wait...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
    }

    /**
     * page_loading is set and the answer count reset before the call is sent, so no second page
     * starts meanwhile; each call builds a fresh Retrofit against video_list_url.
     */
    private void Load_Videos(int page) {
        page_loading = true;
        details_answered = 0;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(VIdeolist_fetching_details.video_list_url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        VIdeolist_fetching_details get_vdo_list = retrofit.create(VIdeolist_fetching_details.class);
        get_vdo_list.Get_Videos_Category(category_name, "en", page, "16").enqueue(new Callback<Model_Videolist_json>() {
            @Override
            public void onResponse(Call<Model_Videolist_json> call, Response<Model_Videolist_json> response) {
                Model_Videolist_json data_videolist = response.body();
                // No body, as on a non-2xx status, is passed to onFailure as an HttpException,
                // which clears page_loading and leaves page_nos as it was.
                if (data_videolist == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // No detail requests follow an empty page, so nothing else would clear
                // page_loading; it is cleared here and the loader closes, though page_nos still
                // goes up below.
                if (data_videolist.getList().isEmpty()) {
                    page_loading = false;
                    pd.dismiss();
                }

                for (int i = 0; i < data_videolist.getList().size(); i++) {
                    // Built from video_list_url, "video/", the video's id and Constants.keywords
                    // taken as-is.
                    String url = VIdeolist_fetching_details.video_list_url + "video/" + data_videolist.getList().get(i).getId() + Constants.keywords;
                    finalI = i;
                    // index of the video this request belongs to
                    final int index = i;
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                            Request.Method.GET,
                            url,
                            null,
                            new com.android.volley.Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // Counting comes before parsing so an answer that fails to
                                    // parse still counts; for a 16-video page, the 16th answer of
                                    // either kind clears page_loading.
                                    if (++details_answered == data_videolist.getList().size()) {
                                        page_loading = false;
                                    }
                                    try {
                                        Log.d("TAG", "onResponse: " + response.getString("thumbnail_large_url"));
                                        Log.d("TAG", "onResponse: " + response.getString("likes_total"));
                                        Log.d("TAG", "onResponse: " + response.getString("views_total"));
                                        Log.d("TAG", "onResponse: " + response.getString("url"));
                                        // A missing field makes getString throw JSONException, so
                                        // that answer adds no row and is only logged by the catch.
                                        Model_videolist_Rv model = new Model_videolist_Rv();
                                        model.setThumbnail(response.getString("thumbnail_large_url"));
                                        model.setTitle(response.getString("title"));
                                        // The id is taken from the list entry at index, so the
                                        // row's id matches its own detail answer whatever order
                                        // answers come in.
                                        model.setVid_id(data_videolist.getList().get(index).getId());
                                        model.setLikes(response.getString("likes_total"));
                                        model.setWatchers(response.getString("views_total"));
                                        model.setVideo_url(response.getString("url"));
                                        arl_rv_data.add(model);
                                        // finalI holds the last index here, so the check passes
                                        // for each successful answer and each posts a refresh.
                                        if (finalI == data_videolist.getList().size() - 1) {
                                            Log.d("TAG", "onResponse:inside contiion at: " + finalI);
                                            Handler handler = new Handler(Looper.getMainLooper());
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (first_load) {
                                                        first_load = false;
                                                        pd.dismiss();
                                                        video_adapter = new Rv_Dailymotion_video_Set_Adapter(arl_rv_data);
                                                        rv_category.setAdapter(video_adapter);
                                                        rv_category.setLayoutManager(new LinearLayoutManager(c));
                                                    } else {
                                                        Log.d("TAG", "run:size after reload " + arl_rv_data.size());
                                                        video_adapter.notifyDataSetChanged();
                                                    }
                                                }
                                            });
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new com.android.volley.Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Failures count toward the page total like rows do, so the
                                    // page still completes after its last answer.
                                    if (++details_answered == data_videolist.getList().size()) {
                                        page_loading = false;
                                    }
                                    // Each failed detail request closes the loader and raises its
                                    // own toast.
                                    pd.dismiss();
                                    Toast.makeText(c, "So long for fetch", Toast.LENGTH_SHORT).show();
                                    Log.d("TAG", "onErrorResponse: " + error.getMessage());
                                }
                            }
                    );
                    queue.add(jsonObjectRequest);
                }
                // Only reached when a body arrived; the page counts as fetched once its detail
                // requests are queued.
                page_nos++;
            }

            // A failed list call closes the loader, says so and does not advance page_nos, so the
            // next scroll at the bottom asks for the same page again.
            @Override
            public void onFailure(Call<Model_Videolist_json> call, Throwable t) {
                page_loading = false;
                pd.dismiss();
                Toast.makeText(c, "So long for fetch", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            // Halts the queue's dispatchers so no waiting detail request is sent after the
            // fragment is destroyed.
            queue.stop();
        }
    }
}
