/*
 * Lists one Dailymotion channel's videos in a RecyclerView, loading more pages as the user reaches
 * the bottom. onCreateView builds the view once, opens a loader and requests page 1, and a scroll
 * listener requests each later page when the bottom is reached and no page is loading. A page is a
 * Retrofit list call plus one Volley detail request per video id, and each parsed detail is
 * appended to arl_rv_data. page_loading, details_answered, page_nos, finalI and first_load are
 * shared by the callbacks. onCreateView must run first because it sets c, pd, requestQueue and
 * rv_category.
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

public class Fragment_education extends Fragment {
    /**
     * Null until onCreateView runs; read by the loader, toasts and layout manager.
     */
    Context c;
    /**
     * The inflated layout, kept so onCreateView can return it again without a new load.
     */
    View v;
    /**
     * Next page to request, starting at 1. It goes up by one after each list answer with a body,
     * even an empty page. A failed list call leaves it unchanged, so the next bottom scroll asks
     * for the same page.
     */
    int page_nos = 1;
    // Dailymotion channel queried by this fragment
    String category_name = "school";
    RecyclerView rv_category;
    /**
     * Rows of every loaded page, appended as detail answers arrive; the adapter is built over this
     * same list.
     */
    ArrayList<Model_videolist_Rv> arl_rv_data = new ArrayList<>();
    /**
     * Null until the first refresh creates it; later refreshes notify it.
     */
    Rv_Dailymotion_video_Set_Adapter video_adapter;
    /**
     * Loop index written last; detail callbacks compare it with the page's last index to decide on
     * a refresh.
     */
    int finalI;
    /**
     * The one loader dialog. An empty page, any list or detail failure, or the first refresh
     * closes it.
     */
    ProgressDialog pd;
    /**
     * Chooses between creating the adapter (first refresh) and notifying it (each later one).
     */
    boolean first_load = true;
    // One Volley queue for all of this tab's detail requests; onDestroy stops it.
    RequestQueue requestQueue;
    // True while a page is on its way, from its list request to its last detail answer; the
    // list's bottom then asks for no page.
    boolean page_loading;
    // Detail answers, rows or failures, of the page on its way so far.
    int details_answered;

    /**
     * The system needs this public no-argument constructor to create the fragment again.
     */
    public Fragment_education() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning the kept view skips inflating, a second queue and a second load, so rows and
        // page number are kept.
        if (v != null) return v;
        v = inflater.inflate(R.layout.fragment_category, container, false);
        // The container's context is kept for the progress dialog, the Volley queue and the
        // layout manager.
        c = container.getContext();
        requestQueue = Volley.newRequestQueue(c);
        rv_category = v.findViewById(R.id.rv_category);
        // The loader must exist before the first load, since its callbacks dismiss pd.
        Show_Loader();
        Load_Videos(page_nos);
        rv_category.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Checking page_loading stops repeated onScrolled calls at the end from starting
                // overlapping loads. View.FOCUS_DOWN is positive, which canScrollVertically reads
                // as downward. For example, after all 16 answers of page 1 arrive and the list is
                // at its end, page_nos is 2 and page 2 is loaded.
                if (!page_loading && !recyclerView.canScrollVertically(View.FOCUS_DOWN)) {
                    Log.d("TAG", "onScrolled:at last with page nos " + page_nos);
                    Load_Videos(page_nos);
                }
            }
        });
        return v;
    }

    /**
     * Called only from onCreateView; each run makes and shows a new dialog.
     */
    private void Show_Loader() {
        pd = new ProgressDialog(c);
        pd.setMessage("Please Wait...");
        // Touches outside the dialog do not close it, so the loader stays up until the first batch
        // or a failed request dismisses it.
        pd.setCanceledOnTouchOutside(false);
        pd.show();
    }

    /**
     * Requests the given page of the channel, 16 items per page in English. It then makes one
     * detail request per returned video id. Each parsed item is appended to arl_rv_data.
     */
    private void Load_Videos(int page) {
        // Set before the request, so no scroll starts a second page and this page's answers count
        // from zero.
        page_loading = true;
        details_answered = 0;

        // A Retrofit client is built per call, with Gson mapping the list body to
        // Model_Videolist_json.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(VIdeolist_fetching_details.video_list_url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        VIdeolist_fetching_details api = retrofit.create(VIdeolist_fetching_details.class);
        // Arguments are the channel, the language, the page number and the page size as a string.
        Call<Model_Videolist_json> category_videos = api.Get_Videos_Category(category_name, "en", page, "16");
        category_videos.enqueue(new Callback<Model_Videolist_json>() {
            @Override
            public void onResponse(@NonNull Call<Model_Videolist_json> call, @NonNull Response<Model_Videolist_json> response) {
                Model_Videolist_json data_videolist = response.body();
                // Retrofit's body is null for an unsuccessful response, so that case goes through
                // onFailure for the same cleanup.
                if (data_videolist == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // No detail request follows an empty page, so the flag and loader are cleared
                // here.
                if (data_videolist.getList().isEmpty()) {
                    page_loading = false;
                    pd.dismiss();
                }
                for (int i = 0; i < data_videolist.getList().size(); i++) {
                    // The detail URL is the list base URL, then "video/", the id and
                    // Constants.keywords.
                    String url = VIdeolist_fetching_details.video_list_url + "video/" + data_videolist.getList().get(i).getId() + Constants.keywords;
                    finalI = i;
                    // index is fixed per pass, so each callback reads its own id, while finalI is
                    // shared.
                    final int index = i;

                    JsonObjectRequest jsonrequest = new JsonObjectRequest(url, null,
                            new com.android.volley.Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // An answer is counted before parsing, so a row that fails to
                                    // parse still counts. With 16 ids, the 16th answer of any kind
                                    // clears page_loading.
                                    if (++details_answered == data_videolist.getList().size()) {
                                        page_loading = false;
                                    }
                                    // A missing key throws JSONException, which skips both the row
                                    // and the refresh check.
                                    try {
                                        String thumbnail_url = response.getString("thumbnail_large_url");
                                        Log.d("TAG", "onResponse: " + thumbnail_url);
                                        String likes = response.getString("likes_total");
                                        Log.d("TAG", "onResponse: " + likes);
                                        String watchers = response.getString("views_total");
                                        Log.d("TAG", "onResponse: " + watchers);
                                        String url = response.getString("url");
                                        Log.d("TAG", "onResponse: " + url);
                                        Model_videolist_Rv obj = new Model_videolist_Rv();
                                        obj.setThumbnail(thumbnail_url);
                                        obj.setTitle(response.getString("title"));
                                        // The id comes from the list answer at index, not from the
                                        // detail JSON.
                                        obj.setVid_id(data_videolist.getList().get(index).getId());
                                        obj.setLikes(likes);
                                        obj.setWatchers(watchers);
                                        obj.setVideo_url(url);
                                        arl_rv_data.add(obj);
                                        // For a page of 16 ids the last index is 15, so the
                                        // refresh runs when finalI equals 15.
                                        if (finalI == data_videolist.getList().size() - 1) {
                                            Log.d("TAG", "onResponse:inside contiion at: " + finalI);
                                            // Posting to the main looper keeps the adapter and
                                            // view work on the UI thread.
                                            Handler mainHandler = new Handler(Looper.getMainLooper());
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The first refresh closes the loader, sets an
                                                    // adapter over arl_rv_data and gives the list a
                                                    // vertical layout manager.
                                                    if (first_load) {
                                                        first_load = false;
                                                        pd.dismiss();
                                                        video_adapter = new Rv_Dailymotion_video_Set_Adapter(arl_rv_data);
                                                        rv_category.setAdapter(video_adapter);
                                                        rv_category.setLayoutManager(new LinearLayoutManager(c));

                                                    } else {
                                                        Log.d("TAG", "run:size after reload " + arl_rv_data.size());
                                                        // Later pages keep the adapter; notifyDataSetChanged
                                                        // rebinds all rows, including the newly appended
                                                        // ones.
                                                        video_adapter.notifyDataSetChanged();
                                                    }

                                                }
                                            });
                                        }
                                    } catch (JSONException e) {
                                        // A parse failure is only printed, and that id gets no
                                        // row.
                                        e.printStackTrace();
                                    }
                                }
                            }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Failures count toward the same total, so a failed detail still lets
                            // the page finish.
                            if (++details_answered == data_videolist.getList().size()) {
                                page_loading = false;
                            }
                            // Any detail failure closes the loader, even while other details of
                            // the page are still pending.
                            pd.dismiss();
                            Toast.makeText(c, "So long for fetch", Toast.LENGTH_SHORT).show();
                            Log.d("TAG", "onErrorResponse: " + error.getMessage());
                        }
                    });
                    requestQueue.add(jsonrequest);
                }
                //                increament page no
                page_nos += 1;
            }

            @Override
            public void onFailure(@NonNull Call<Model_Videolist_json> call, @NonNull Throwable t) {
                // page_loading is cleared so a bottom scroll retries, and page_nos stays the same,
                // so that retry asks for the same page.
                page_loading = false;
                pd.dismiss();
                Toast.makeText(c, "So long for fetch", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // requestQueue is null if onCreateView never ran. stop halts the queue's dispatchers, so
        // queued detail requests are not run after the fragment is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
