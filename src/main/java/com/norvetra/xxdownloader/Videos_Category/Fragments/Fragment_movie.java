/*
 * Pages through the "shortfilms" category into a RecyclerView. Each Load_Videos call fetches one
 * page of entries with Retrofit and then one Volley detail request per entry. Each detail answer
 * adds a row to arl_rv_data and posts an update that creates the adapter the first time and
 * refreshes it afterwards. page_loading and details_answered together keep the scroll listener
 * from starting a page before every detail answer of the current one is in. A failed list request
 * leaves page_nos unchanged so the same page can be retried.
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

/**
 * View, rows and paging state live in fields of the fragment, so they outlast repeat onCreateView
 * calls.
 */
public class Fragment_movie extends Fragment {

    /**
     * Inflated on the first onCreateView and returned unchanged after that.
     */
    View v;
    /**
     * The container's context, shared by the dialog, Volley queue, toasts and layout manager.
     */
    Context c;
    RecyclerView rv_category;
    /**
     * Collects rows from every page in the order their detail answers come back; the adapter is
     * created over it.
     */
    ArrayList<Model_videolist_Rv> arl_rv_data;
    Rv_Dailymotion_video_Set_Adapter video_adapter;
    ProgressDialog pd;
    /**
     * Page number for the next list request, starting at 1.
     */
    int page_nos = 1;
    /**
     * Passed as the category of every list request.
     */
    String category_name = "shortfilms";
    /**
     * Selects creating versus refreshing the adapter; the first posted update clears it.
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
     * Overwritten by each loop pass, so after the loop it equals the last index of the page.
     */
    int finalI;

    /**
     * Created per fragment instance and never reassigned, so rows survive a reused view.
     */
    public Fragment_movie(){
        arl_rv_data = new ArrayList<>();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a kept view, nothing is set up again: no new queue, dialog, listener or request.
        if (v != null) return v;
        v = inflater.inflate(R.layout.fragment_category,container,false);
        c = container.getContext();
        queue = Volley.newRequestQueue(c);
        rv_category = v.findViewById(R.id.rv_category);
        // The loader is kept until the first batch is attached to the list or a request fails.
        Show_Loader();
        Load_Videos(page_nos);

        //setup recylerview scrolling

        rv_category.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // FOCUS_DOWN is a positive direction, so this is false only at the bottom; paging
                // starts there only while page_loading is false, so one page is not requested
                // twice.
                if(!page_loading && !recyclerView.canScrollVertically(View.FOCUS_DOWN)){

                    Log.d("TAG", "onScrolled:at last with page nos "+page_nos);
                    Load_Videos(page_nos);

                }
            }
        });

        return v;
    }
    /**
     * Replaces pd with a new dialog that ignores touches outside it.
     */
    private void Show_Loader() {
        pd = new ProgressDialog(c);
        pd.setMessage("Please Wait...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
    }
    /**
     * The parameter shadows the field page_nos; page_loading is raised before the call so the
     * scroll listener stays idle, and the answer count starts again from zero.
     */
    private void Load_Videos(int page_nos){
        page_loading = true;
        details_answered = 0;
        // A Retrofit client with a Gson converter on the list base URL is built for each call.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(VIdeolist_fetching_details.video_list_url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        VIdeolist_fetching_details webapi =retrofit.create(VIdeolist_fetching_details.class);
        Call<Model_Videolist_json> videolist_fetch_details =webapi.Get_Videos_Category(category_name,"en",page_nos,"16");

        videolist_fetch_details.enqueue(new Callback<Model_Videolist_json>() {
            @Override
            public void onResponse(Call<Model_Videolist_json> call, Response<Model_Videolist_json> response) {
                Model_Videolist_json data_videolist = response.body();
                // A response without a body, for example a non-success status, is passed to
                // onFailure as an HttpException, sharing its cleanup.
                if (data_videolist == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                // No entries means no detail requests, so the dialog is dismissed here.
                if (data_videolist.getList().isEmpty()) {
                    page_loading = false;
                    pd.dismiss();
                }
                // For each entry, a detail URL of base URL, "video/", entry id and
                // Constants.keywords is queued on the shared queue.
                for(int i=0;i<data_videolist.getList().size();i++){

                    String url = VIdeolist_fetching_details.video_list_url + "video/" + data_videolist.getList().get(i).getId()+ Constants.keywords;

                    finalI = i;
                    // Each request keeps its own index, so its answer reads the right entry id;
                    // the field finalI is shared by all requests.
                    final int index = i;
                    // Request the video's details as JSON.
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                            new com.android.volley.Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    // Counted before parsing, so bad JSON still counts; with 5
                                    // entries, the fifth answer ends the load whatever its
                                    // outcome.
                                    if (++details_answered == data_videolist.getList().size()) {
                                        page_loading = false;
                                    }
                                    try {
                                        Log.d("TAG", "onResponse: "+response.getString("thumbnail_large_url"));
                                        Log.d("TAG", "onResponse: "+response.getString("likes_total"));
                                        Log.d("TAG", "onResponse: "+response.getString("views_total"));
                                        Log.d("TAG", "onResponse: "+response.getString("url"));

                                        // The row combines the detail answer's thumbnail, title,
                                        // likes, views and link with the entry's id; a missing key
                                        // throws JSONException and the row is dropped.
                                        Model_videolist_Rv Rv_model = new  Model_videolist_Rv();

                                        Rv_model.setThumbnail(response.getString("thumbnail_large_url"));

                                        Rv_model.setTitle(response.getString("title"));

                                        Rv_model.setVid_id(data_videolist.getList().get(index).getId());

                                        Rv_model.setLikes(response.getString("likes_total"));

                                        Rv_model.setWatchers(response.getString("views_total"));

                                        Rv_model.setVideo_url(response.getString("url"));

                                        // Rows join the list as their answers arrive, not in page
                                        // order.
                                        arl_rv_data.add(Rv_model);

                                        // Compares finalI, already set to the last index by the
                                        // loop, with the page's last index.
                                        if (finalI ==data_videolist.getList().size()-1){

                                            Log.d("TAG", "onResponse:inside contiion at: "+finalI);
                                            // The update is posted to the main looper's queue
                                            // instead of running in this callback.
                                            Handler handler = new Handler(Looper.getMainLooper());
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The first update closes the dialog, creates the
                                                    // adapter over arl_rv_data and sets a vertical
                                                    // LinearLayoutManager; first_load then stays false.
                                                    if(first_load){
                                                        first_load=false;
                                                        pd.dismiss();
                                                        //setup recylerview
                                                        video_adapter = new Rv_Dailymotion_video_Set_Adapter(arl_rv_data);
                                                        rv_category.setAdapter(video_adapter);
                                                        rv_category.setLayoutManager(new LinearLayoutManager(c));

                                                    }else{
                                                        Log.d("TAG", "run:size after reload "+arl_rv_data.size());
                                                        // Rows were added to the list given to the adapter,
                                                        // so a full data-change notice shows them.
                                                        video_adapter.notifyDataSetChanged();
                                                    }
                                                }
                                            });

                                        }


                                    } catch (JSONException e) {
                                        // Only logged; the counter was already advanced, so paging
                                        // still continues.
                                        e.printStackTrace();
                                    }

                                }
                            }, new com.android.volley.Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Failures count towards the page total, so a failing last answer
                            // still ends the load.
                            if (++details_answered == data_videolist.getList().size()) {
                                page_loading = false;
                            }
                            // Each detail failure dismisses the dialog and shows a short toast.
                            pd.dismiss();
                            Toast.makeText(c, "So long for fetch", Toast.LENGTH_SHORT).show();
                            Log.d("TAG", "onErrorResponse: "+error.getMessage());
                        }
                    });
                    queue.add(jsonObjectRequest);
                }
                // The field is raised, not the parameter; after page 1 answers, page_nos is 2 for
                // the next bottom-of-list load, even if page 1 had no entries.
                Fragment_movie.this.page_nos++;


            }

            @Override
            public void onFailure(Call<Model_Videolist_json> call, Throwable t) {
                // Ends the load without raising page_nos, so the next bottom-of-list scroll asks
                // for the same page again.
                page_loading = false;
                pd.dismiss();
                Toast.makeText(c, "So long for fetch", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops the queue's dispatchers so that queued detail requests are not processed after the
        // fragment is destroyed.
        super.onDestroy();
        if (queue != null) {
            queue.stop();
        }
    }
}
