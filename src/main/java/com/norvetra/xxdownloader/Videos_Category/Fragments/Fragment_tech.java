/*
 * Lists videos of the "tech" category in a RecyclerView, one page at a time. onCreateView builds
 * the view once, shows a progress dialog and loads the first page; a scroll listener loads the
 * next page whenever the list hits its bottom with no page on its way. Load_Videos fetches a page
 * of ids through Retrofit, then sends one Volley detail request per id, and each detail answer
 * becomes a row in arl_rv_data, the list the adapter is built on. The callbacks share page_nos,
 * page_loading, details_answered, first_load and finalI.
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

public class Fragment_tech extends Fragment {
    Context c;
    View v;
    ProgressDialog pd;
    RecyclerView rv_category;
    Rv_Dailymotion_video_Set_Adapter video_adapter;
    /**
     * Next page to ask for; starts at 1, goes up by one after each list answer with a body, even
     * an empty one, and stays put after a failure.
     */
    int page_nos=1;
    String category_name="tech";
    /**
     * Chooses between building the adapter and only notifying it; the first refresh sets it false.
     */
    boolean first_load=true;
    // One Volley queue for all of this tab's detail requests; onDestroy stops it.
    RequestQueue Vid_details;
    // True while a page is on its way, from its list request to its last detail answer; the
    // list's bottom then asks for no page.
    boolean page_loading;
    // Detail answers, rows or failures, of the page on its way so far.
    int details_answered;
    /**
     * Rows of all pages loaded so far, in the order detail answers arrive; the adapter is built on
     * this list, so adding rows and then notifying is enough to show them.
     */
    ArrayList<Model_videolist_Rv>arl_rv_data=new ArrayList<>();
    /**
     * Once the loop has queued a page, it holds size minus one.
     */
    int finalI;
    public Fragment_tech() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A view built before is returned as it stands, so the dialog, first load and scroll
        // listener happen once per fragment instance.
        if (v != null) return v;
        v= inflater.inflate(R.layout.fragment_category, container, false);
        c=container.getContext();
        Vid_details = Volley.newRequestQueue(c);
        rv_category=v.findViewById(R.id.rv_category);
        // The dialog must exist before any load callback runs, since each of them may dismiss pd.
        Show_Loader();
        Load_Videos(page_nos);
        rv_category.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive value asks about scrolling down; false means the list is at its
                // bottom. A scroll event there calls Load_Videos with the current page_nos unless
                // a page is still on its way (page_loading).
                if (!page_loading && !recyclerView.canScrollVertically(View.FOCUS_DOWN)) {
                    Log.d("TAG", "onScrolled:at last with page nos "+page_nos);
                    Load_Videos(page_nos);
                }
            }
        });
        return v;
    }
    //---------------------------------------------------------------show Loader
    private void Show_Loader() {
        pd=new ProgressDialog(c);
        pd.setMessage("Please Wait...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
    }
    /**
     * The parameter shadows the field, which is why the increment below names
     * Fragment_tech.this.page_nos. Example: called with 3, it asks for page 3 and, once a body
     * arrives, moves the field to 4. Resetting details_answered here starts this page's count at
     * zero.
     */
    private void Load_Videos(int page_nos) {
        page_loading = true;
        details_answered = 0;
        //-----------------------------------------------set Uri for api
        Retrofit retrofit= new Retrofit.Builder().baseUrl(VIdeolist_fetching_details.video_list_url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        VIdeolist_fetching_details video_list=retrofit.create(VIdeolist_fetching_details.class);
        Call<Model_Videolist_json> data_videos=video_list.Get_Videos_Category(category_name,"en",page_nos,"16");
        data_videos.enqueue(new Callback<Model_Videolist_json>() {
            @Override
            public void onResponse(Call<Model_Videolist_json> call, Response<Model_Videolist_json> response) {
                // A missing body, as with a non-success HTTP status, goes through onFailure as an
                // HttpException so the same cleanup runs.
                Model_Videolist_json data_videolist=response.body();
                if (data_videolist == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // An empty page sends no detail request, so nothing else would clear page_loading
                // or close the dialog; the method does not return, so page_nos still moves on.
                if (data_videolist.getList().isEmpty()) {
                    page_loading = false;
                    pd.dismiss();
                }
                int size=data_videolist.getList().size();
                for (int i=0;i< size;i++){
                    //--------------------------------------------------------------sending request for details
                    // The detail URL is the video id followed by Constants.keywords.
                    String vid_id_url=VIdeolist_fetching_details.video_list_url + "video/" + data_videolist.getList().get(i).getId()+ Constants.keywords;
                    finalI=i;
                    // each request keeps its own index; the shared field holds the last one by the time responses arrive
                    final int index=i;
                    // Both listeners count into details_answered, and the last answer of the page
                    // clears page_loading; with 16 ids and 2 failed details it clears on the 16th
                    // answer, whichever kind it is. Counting comes before parsing, so an answer
                    // that throws JSONException counts too.
                    JsonObjectRequest request=new JsonObjectRequest(vid_id_url, null, new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (++details_answered == data_videolist.getList().size()) {
                                page_loading = false;
                            }
                            try {
                                Log.d("TAG", "onResponse: "+response.getString("thumbnail_large_url"));
                                Log.d("TAG", "onResponse: "+response.getString("likes_total"));
                                Log.d("TAG", "onResponse: "+response.getString("views_total"));
                                Log.d("TAG", "onResponse: "+response.getString("url"));

                                Model_videolist_Rv video_data=new Model_videolist_Rv();
                                video_data.setThumbnail(response.getString("thumbnail_large_url"));
                                video_data.setTitle(response.getString("title"));
                                // The id comes from this request's own index, not from finalI.
                                video_data.setVid_id(data_videolist.getList().get(index).getId());
                                video_data.setLikes(response.getString("likes_total"));
                                video_data.setWatchers(response.getString("views_total"));
                                video_data.setVideo_url(response.getString("url"));

                                arl_rv_data.add(video_data);

                                // Volley answers arrive after the loop has ended, so this holds
                                // for each successful answer and each added row posts a refresh.
                                if(finalI ==data_videolist.getList().size()-1){
                                    //---------------------------------------------------------this management make when request for video details get done.
                                    Log.d("TAG", "onResponse:inside contiion at: "+ finalI);
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The first refresh closes the dialog and attaches an
                                            // adapter over arl_rv_data; later ones only notify it,
                                            // since it already sees the added rows.
                                            if (first_load == true) {
                                                first_load=false;
                                                pd.dismiss();
                                                video_adapter = new Rv_Dailymotion_video_Set_Adapter(arl_rv_data);
                                                rv_category.setAdapter(video_adapter);
                                                rv_category.setLayoutManager(new LinearLayoutManager(c));

                                            } else {
                                                Log.d("TAG", "run:size after reload "+arl_rv_data.size());
                                                video_adapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                }


                            } catch (JSONException e) {
                                // A missing field throws before the add, so that video gets no row
                                // while paging goes on.
                                e.printStackTrace();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (++details_answered == data_videolist.getList().size()) {
                                page_loading = false;
                            }
                            // Each failed detail closes the dialog and shows its own toast.
                            pd.dismiss();
                            Toast.makeText(c, "So long for fetch", Toast.LENGTH_SHORT).show();
                            Log.d("TAG", "onErrorResponse: "+error.getMessage());
                        }
                    });

                    //--------------------------------------------------------------------------------------add request to queue
                    Vid_details.add(request);
                }
                // The requests are only queued by now, so the field moves on before any detail
                // answer arrives.
                Fragment_tech.this.page_nos=Fragment_tech.this.page_nos+1;
            }

            // Closes the dialog and says so; page_nos is unchanged, so the next scroll at the
            // bottom asks for the same page again.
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
        // Null when the fragment is destroyed before onCreateView made the queue; stop halts the
        // queue's dispatchers.
        if (Vid_details != null) {
            Vid_details.stop();
        }
    }
}
