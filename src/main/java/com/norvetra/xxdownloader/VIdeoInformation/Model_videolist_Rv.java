/*
 * Plain mutable holder for one category-list row, with every value kept as a string.
 * Rv_Dailymotion_video_Set_Adapter reads the thumbnail URL, title, likes and watchers from it when
 * it binds a row.
 */
package com.norvetra.xxdownloader.VIdeoInformation;

/**
 * One row of a category list, filled from a video's detail response.
 */
public class Model_videolist_Rv {
    private String thumbnail;
    private String title;
    private String vid_id;
    /**
     * The counts stay strings because the adapter passes them straight into the likes and views
     * string resources, with no number parsing.
     */
    private String likes;
    private String watchers;
    private String video_url;

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVid_id(String vid_id) {
        this.vid_id = vid_id;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getWatchers() {
        return watchers;
    }

    public void setWatchers(String watchers) {
        this.watchers = watchers;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }
}
