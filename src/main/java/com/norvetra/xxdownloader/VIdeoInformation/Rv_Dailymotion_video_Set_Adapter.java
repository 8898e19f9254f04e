/*
 * Binds category-list rows to an item layout holding a thumbnail, a title, likes and views. Each
 * row is read at bind time from a list the adapter shares with its caller, so appended rows need
 * only a change notification. Thumbnails load through one Volley ImageLoader, which is built when
 * the first holder is created and reused for every later row.
 */
package com.norvetra.xxdownloader.VIdeoInformation;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.norvetra.xxdownloader.R;

import java.util.ArrayList;

/**
 * Shows the rows of a category list: thumbnail, title, likes and views. It holds the fragment's own
 * list, so rows the fragment appends show after notifyDataSetChanged.
 */
public class Rv_Dailymotion_video_Set_Adapter extends RecyclerView.Adapter<Rv_Dailymotion_video_Set_Adapter.Video_holder> {
    ArrayList<Model_videolist_Rv> arl_rv_data;
    /**
     * Starts null and is filled by the first onCreateViewHolder call, because the constructor has
     * no Context to build a request queue from.
     */
    ImageLoader image_loader;

    public Rv_Dailymotion_video_Set_Adapter(ArrayList<Model_videolist_Rv> arl_rv_data) {
        this.arl_rv_data = arl_rv_data;
    }

    @NonNull
    @Override
    public Video_holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The loader is built only once, so every row of this adapter shares one request queue and
        // one bitmap cache.
        if (image_loader == null) {
            // LruCache's default sizeOf counts each entry as 1, so this holds up to 32 bitmaps
            // whatever their pixel size.
            final LruCache<String, Bitmap> cache = new LruCache<>(32);
            image_loader = new ImageLoader(Volley.newRequestQueue(parent.getContext()), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return new Video_holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Video_holder holder, int position) {
        Model_videolist_Rv model = arl_rv_data.get(position);
        // A recycled holder is simply given the new URL and the shared loader, and
        // NetworkImageView handles the request for that URL.
        holder.iv_thumbnail.setImageUrl(model.getThumbnail(), image_loader);
        holder.tv_title.setText(model.getTitle());
        // The count fills the resource's format argument; the tests expect, for example, "3 likes"
        // for a video with 3 likes.
        holder.tv_likes.setText(holder.itemView.getContext().getString(R.string.likes, model.getLikes()));
        holder.tv_views.setText(holder.itemView.getContext().getString(R.string.views, model.getWatchers()));
    }

    @Override
    public int getItemCount() {
        // This is read live from the shared list, so rows the fragment appends count once it
        // notifies the adapter.
        return arl_rv_data.size();
    }

    static class Video_holder extends RecyclerView.ViewHolder {
        NetworkImageView iv_thumbnail;
        TextView tv_title, tv_likes, tv_views;

        Video_holder(@NonNull View itemView) {
            super(itemView);
            iv_thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_likes = itemView.findViewById(R.id.tv_likes);
            tv_views = itemView.findViewById(R.id.tv_views);
        }
    }
}
