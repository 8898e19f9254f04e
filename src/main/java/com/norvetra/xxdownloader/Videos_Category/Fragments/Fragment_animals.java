/*
 * Shows an endless list of videos for the "animals" category, one page at a time. Load_Videos asks
 * a Retrofit service for a page of listing entries, then sends one Volley detail request per entry
 * and turns each successful detail answer into a row appended to arl_rv_data. The first row posted
 * builds the adapter over that shared list; later rows only notify it. The scroll listener calls
 * Load_Videos again when the list can scroll no further down, and page_loading with
 * details_answered keeps a new page from being asked for while any answer of the current one is
 * still out.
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

public class Fragment_animals extends Fragment {
View v;
Context c;
RecyclerView rv_category;
/**
 * Number of the next page to ask for; it starts at 1 and grows by one after each listing that
 * comes back with a body.
 */
int page_nos=1;
/**
 * The loop sets this to each index in turn, so once the loop has run it holds the page's last
 * index, and the detail answers, which arrive after the loop ends, compare against that value
 * rather than their own index.
 */
int finalI;
ProgressDialog pd;
/**
 * Made once, on the first posted update; from then on the same adapter is only told that the list
 * changed.
 */
Rv_Dailymotion_video_Set_Adapter video_adapter;
String category_name="animals";
/**
 * Chooses between building the adapter and notifying it; the first posted update clears it and
 * nothing sets it again.
 */
boolean first_load=true;
// One Volley queue for all of this tab's detail requests; onDestroy stops it.
RequestQueue requestQueue;
// True while a page is on its way, from its list request to its last detail answer; the
// list's bottom then asks for no page.
boolean page_loading;
// Detail answers, rows or failures, of the page on its way so far.
int details_answered;

    /**
     * Rows of every page loaded so far, in the order their detail answers arrived rather than
     * listing order; the adapter is given this very list, so appending here is what later notifies
     * show.
     */
    ArrayList<Model_videolist_Rv> arl_rv_data=new ArrayList<>();

    public Fragment_animals() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A second call hands back the view made the first time, so the queue, the loader, the
        // first request and the scroll listener are set up only once per fragment instance and the
        // rows already loaded stay.
        if (v != null) return v;
        // Inflate the layout for this fragment
        v= inflater.inflate(R.layout.fragment_category, container, false);
         c=container.getContext();
         // Needs the context from the line above; the detail requests of every page go through
         // this one queue.
         requestQueue = Volley.newRequestQueue(c);
        // Shown before the first request, as the callbacks call pd.dismiss and need pd set.
        Show_Loader();
        rv_category=v.findViewById(R.id.rv_category);
        Load_Videos(page_nos);
        rv_category.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive direction checks downward scrolling. When the list can no longer
                // scroll down, the end has been reached and the next page is requested. Scroll
                // events that fire before the pending response arrives ask for nothing, as
                // page_loading is then true.
                if (!page_loading && !recyclerView.canScrollVertically(View.FOCUS_DOWN)) {
                    Log.d("TAG", "onScrolled:at last with page nos "+page_nos);
                    Load_Videos(page_nos);

                }
            }
        });
        return v;
    }

    /**
     * The dialog stays up until the first page is handed to the adapter or a request fails. Taps
     * outside it do not dismiss it.
     */
    private void Show_Loader() {
        pd=new ProgressDialog(c);
        pd.setMessage("Please Wait...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
    }

    /**
     * Starts loading one page: the listing comes from the Retrofit service, and each entry's
     * details from its own Volley request. Setting page_loading first blocks the scroll listener
     * until the page is fully answered or its listing fails; details_answered starts over at zero
     * for this page's count.
     */
    private void Load_Videos(int page) {
        page_loading = true;
        details_answered = 0;
        // A new Retrofit client and service are built on each call; the same base URL also
        // prefixes the detail URLs below.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(VIdeolist_fetching_details.video_list_url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        VIdeolist_fetching_details api = retrofit.create(VIdeolist_fetching_details.class);
        // Asks for the category by name, with "en" and "16" passed as strings beside the page
        // number.
        Call<Model_Videolist_json> call = api.Get_Videos_Category(category_name,"en",page,"16");
        call.enqueue(new Callback<Model_Videolist_json>() {
            @Override
            public void onResponse(Call<Model_Videolist_json> call, Response<Model_Videolist_json> response) {


            // A missing body (an HTTP error) counts as a failed listing. An empty list sends no
            // detail requests, so it dismisses the loader here.
            final Model_Videolist_json data_videolist=response.body();
            if (data_videolist == null) {
                onFailure(call, new HttpException(response));
                return;
            }
            // Nothing returns here: the loop below then runs zero times and page_nos still moves
            // on, so the next bottom scroll asks for the following page.
            if (data_videolist.getList().isEmpty()) {
                page_loading = false;
                pd.dismiss();
            }
                for(int i=0;i<data_videolist.getList().size();i++) {
                    // Each detail URL is the listing base URL, then "video/", the entry's id and
                    // Constants.keywords.
                    String video_url =  VIdeolist_fetching_details.video_list_url + "video/" + data_videolist.getList().get(i).getId()+ Constants.keywords;
                    finalI=i;
                    // A final copy of i for the listener below, which runs later and must read
                    // this entry's id.
                    final int index=i;
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(video_url, null, new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Counted before parsing, so an answer that fails to parse still
                            // counts toward the page's end; when the count reaches the listing
                            // size, e.g. the 16th of 16 answers, page_loading clears and a bottom
                            // scroll may load again.
                            if (++details_answered == data_videolist.getList().size()) {
                                page_loading = false;
                            }

                            try {
                                // A key missing from the answer makes getString throw
                                // JSONException before the row is added, so the whole row is
                                // skipped.
                                Log.d("TAG", "onResponse: " + response.getString("thumbnail_large_url"));
                                Log.d("TAG", "onResponse: " + response.getString("likes_total"));
                                Log.d("TAG", "onResponse: " + response.getString("views_total"));
                                Log.d("TAG", "onResponse: " + response.getString("url"));


                                Model_videolist_Rv model = new Model_videolist_Rv();
                                model.setThumbnail(response.getString("thumbnail_large_url"));
                                model.setTitle(response.getString("title"));
                                // The id comes from the listing entry by index, not from the
                                // detail answer.
                                model.setVid_id(data_videolist.getList().get(index).getId());
                                model.setLikes(response.getString("likes_total"));
                                model.setWatchers(response.getString("views_total"));
                                model.setVideo_url(response.getString("url"));
                                arl_rv_data.add(model);

                                // Because finalI already holds the last index when any answer
                                // arrives, this holds for each successful row, so every one posts
                                // an update.
                                if(finalI==data_videolist.getList().size()-1){
                                    Log.d("TAG", "onResponse:inside contiion at: "+finalI);
                                    // The update runs as a later message on the main thread, after
                                    // this listener returns.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        public void run() {
                                            // On the first update the adapter wraps arl_rv_data
                                            // and the layout manager is set; rows that arrive
                                            // after that reach the screen through
                                            // notifyDataSetChanged.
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
                                // The row is dropped and no toast shows; only the error listener
                                // below tells the user.
                                e.printStackTrace();
                            }





                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed detail request dismisses the loader and shows a toast. The
                            // entry is left out.
                            if (++details_answered == data_videolist.getList().size()) {
                                page_loading = false;
                            }
                            pd.dismiss();
                            Toast.makeText(c, "So long for fetch", Toast.LENGTH_SHORT).show();
                            Log.d("TAG", "onErrorResponse: "+error.getMessage());
                        }
                    });
                    // Requests of one page may be in flight together, so their answers can come
                    // back in any order.
                    requestQueue.add(jsonObjectRequest);
                }

                // Runs once the requests are queued, for any listing with a body; a missing body
                // or a failed call ends earlier, so page_nos stays and the same page is asked for
                // next time.
                page_nos++;


            }

            @Override
            public void onFailure(Call<Model_Videolist_json> call, Throwable t) {
                // Also reached from onResponse when the body is missing; clearing page_loading
                // lets the next bottom scroll retry the same page.
                page_loading = false;
                pd.dismiss();
                Toast.makeText(c, "So long for fetch", Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy can run without onCreateView having made the queue; when it exists, stopping
        // it halts its dispatchers.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
