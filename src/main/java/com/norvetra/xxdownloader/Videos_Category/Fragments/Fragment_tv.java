/*
 * Shows videos of the tv category in a scrolling list, loading one page at a time. Each page takes
 * two steps: Load_Videos gets the page's ids through Retrofit, then queues one Volley detail
 * request per id, and each successful answer appends a row to arl_rv_data. The first batch to be
 * posted creates the adapter over that list, and later batches only notify it. page_loading and
 * details_answered together hold back the scroll listener until every detail request of the
 * current page has answered.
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

public class Fragment_tv extends Fragment {
    /**
     * Root view, kept so that a second onCreateView hands back the same view without loading
     * again.
     */
    View v;
    Context c;
    RecyclerView rv_category;
    /**
     * Page to ask for next. It begins at 1 and goes up by one after every list answer that has a
     * body, empty or not.
     */
    int page_nos = 1;
    String category_name = "tv";
    Rv_Dailymotion_video_Set_Adapter video_adapter;
    /**
     * Rows in the order the detail answers come back. The adapter wraps this same list, so later
     * rows appear after notifyDataSetChanged.
     */
    ArrayList<Model_videolist_Rv> arl_rv_data = new ArrayList<>();
    boolean first_load = true;
    // One Volley queue for all of this tab's detail requests; onDestroy stops it.
    RequestQueue requestQueue_video_urls;
    // True while a page is on its way, from its list request to its last detail answer; the
    // list's bottom then asks for no page.
    boolean page_loading;
    // Detail answers, rows or failures, of the page on its way so far.
    int details_answered;
    /**
     * Set to each loop index while detail requests are queued, so after the loop it equals the
     * page's last index. Every success answer checks it against that index.
     */
    int finalI;
    ProgressDialog pd;

    public Fragment_tv() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning a kept view means the queue, the scroll listener, the dialog and the first
        // page are set up only once per fragment instance.
        if (v != null) return v;
        v = inflater.inflate(R.layout.fragment_category, container, false);
        c = container.getContext();
        requestQueue_video_urls = Volley.newRequestQueue(c);
        rv_category = v.findViewById(R.id.rv_category);
        Show_Loader();
        Load_Videos(page_nos);
        rv_category.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //positive value = down direction
                boolean reachedBottom = !recyclerView.canScrollVertically(View.FOCUS_DOWN);
                // The bottom is reached when the list cannot scroll further down, which is also
                // true for a list shorter than the screen. A page is requested only if none is in
                // flight.
                if (reachedBottom && !page_loading) {
                    Log.d("TAG", "onScrolled:at last with page nos " + page_nos);
                    // Passes the field's current value. It can fire on many scroll events before
                    // page_nos is raised; page_loading keeps those from asking for the page again.
                    Load_Videos(page_nos);
                }

            }
        });
        return v;
    }

    /**
     * Runs once, from onCreateView before the first page; no dialog is shown for later pages.
     */
    private void Show_Loader() {
        pd = new ProgressDialog(c);
        pd.setMessage("Please Wait...");
        // Touching outside does not close the dialog. It stays until a request fails or the first
        // batch is posted to the list.
        pd.setCanceledOnTouchOutside(false);
        pd.show();
    }

    /**
     * The parameter hides the field of the same name. The request goes out with the value passed
     * in, and the field is raised later in the list callback.
     */
    private void Load_Videos(int page_nos) {
        page_loading = true;
        // Reset for every page. The page is complete once this equals the number of listed ids.
        details_answered = 0;
        //getting videoslist from query

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(VIdeolist_fetching_details.video_list_url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        VIdeolist_fetching_details vIdeolist_fetching_details = retrofit
                .create(VIdeolist_fetching_details.class);


        // Requests page page_nos for this tab's category. The remaining two arguments are sent
        // unchanged.
        Call<Model_Videolist_json> data = vIdeolist_fetching_details.Get_Videos_Category(category_name, "en", page_nos, "16");
        data.enqueue(new Callback<Model_Videolist_json>() {
            @Override
            public void onResponse(Call<Model_Videolist_json> call, Response<Model_Videolist_json> response) {
                // A missing body (an HTTP error) is handled as a failed call.
                Model_Videolist_json data_videolist = response.body();
                if (data_videolist == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // With no ids, no detail request is queued and nothing else would clear
                // page_loading, so it is cleared here. page_nos is still raised below.
                if (data_videolist.getList().isEmpty()) {
                    page_loading = false;
                    pd.dismiss();
                }
                for (int i = 0; i < data_videolist.getList().size(); i++) {
                    //making api request in volley now
                    String get_single_url_query = VIdeolist_fetching_details.video_list_url + "video/" + data_videolist.getList().get(i).getId() + Constants.keywords;
                    finalI = i;
                    // Copy of the loop index that lets the answer look up this row's id in the
                    // list.
                    final int index = i;
                    JsonObjectRequest jsonObjectRequest_video_urls = new JsonObjectRequest(get_single_url_query, null, new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Incremented before any parsing, so an answer missing a key is still
                            // counted. Example: with 16 ids, the sixteenth answer, success or
                            // failure, clears page_loading.
                            if (++details_answered == data_videolist.getList().size()) {
                                page_loading = false;
                            }
                            try {
                                Log.d("TAG", "onResponse: " + response.getString("thumbnail_large_url"));
                                Log.d("TAG", "onResponse: " + response.getString("likes_total"));
                                Log.d("TAG", "onResponse: " + response.getString("views_total"));
                                Log.d("TAG", "onResponse: " + response.getString("url"));

                                //making list of all recyclerviwe items
                                Model_videolist_Rv model_videolist_rv = new Model_videolist_Rv();
                                model_videolist_rv.setThumbnail(response.getString("thumbnail_large_url"));
                                model_videolist_rv.setTitle(response.getString("title"));
                                // The id is taken from the list entry at index, while the other
                                // fields come from the detail answer.
                                model_videolist_rv.setVid_id(data_videolist.getList().get(index).getId());
                                model_videolist_rv.setLikes(response.getString("likes_total"));
                                model_videolist_rv.setWatchers(response.getString("views_total"));
                                model_videolist_rv.setVideo_url(response.getString("url"));

                                arl_rv_data.add(model_videolist_rv);

                                //last index
                                if (finalI == data_videolist.getList().size() - 1) {
                                    Log.d("TAG", "onResponse:inside contiion at: " + finalI);
                                    //calling the main thread to set the data
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            //first loading
                                            if (first_load) {
                                                // Clearing the flag first sends later posts to the
                                                // else branch. This post creates the adapter over
                                                // arl_rv_data and gives the list a vertical
                                                // LinearLayoutManager.
                                                first_load = false;
                                                pd.dismiss();
                                                video_adapter = new Rv_Dailymotion_video_Set_Adapter(arl_rv_data);
                                                rv_category.setAdapter(video_adapter);
                                                rv_category.setLayoutManager(new LinearLayoutManager(c));

                                            } else {
                                                Log.d("TAG", "run:size after reload " + arl_rv_data.size());
                                                // Later pages only notify, because their rows were
                                                // added to the list the adapter already wraps.
                                                video_adapter.notifyDataSetChanged();

                                            }
                                        }
                                    });
                                }

                            } catch (JSONException e) {
                                // A missing key makes getString throw. No row is then added for
                                // this id, and the counter has already been raised.
                                e.printStackTrace();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (++details_answered == data_videolist.getList().size()) {
                                page_loading = false;
                            }
                            // Each failed detail request dismisses the dialog and shows a toast,
                            // even if other ids of the page have not answered yet.
                            pd.dismiss();
                            Toast.makeText(c, "So long for fetch", Toast.LENGTH_SHORT).show();
                            Log.d("TAG", "onErrorResponse: " + error.getMessage());
                        }
                    });

                    requestQueue_video_urls.add(jsonObjectRequest_video_urls);


                }
                // Raises the field rather than the parameter. Example: the first load requests
                // page 1 and leaves page_nos at 2 for the next bottom hit.
                Fragment_tv.this.page_nos++;
            }

            @Override
            public void onFailure(Call<Model_Videolist_json> call, Throwable t) {
                // Handles transport failures and, through the missing-body path above, answers
                // without a body. page_nos is not raised, so the next bottom hit requests the same
                // page again.
                page_loading = false;
                pd.dismiss();
                Toast.makeText(c, "So long for fetch", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue_video_urls != null) {
            // Stops the Volley queue's dispatchers when the fragment is destroyed. The null check
            // covers a fragment that never created its view.
            requestQueue_video_urls.stop();
        }
    }
}
