package com.norvetra.xxdownloader.VIdeoInformation;

import java.util.List;

/**
 * Gson body of the "videos" call: one page of videos, each known here by its id.
 */
public class Model_Videolist_json {
    /**
     * Null when the body has no "list" field, since Gson leaves absent fields unset.
     */
    private List<Video> list;

    public List<Video> getList() {
        return list;
    }

    public static class Video {
        private String id;

        public String getId() {
            return id;
        }
    }
}
