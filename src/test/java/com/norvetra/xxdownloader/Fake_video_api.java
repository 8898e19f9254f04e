package com.norvetra.xxdownloader;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The tests' video API: one local server for the whole run, which the app reaches through its
 * "video_list_url" setting. Every channel (and the list of all videos, "all") has two pages of
 * videos with the ids "channel_page_i"; a video's title is its id, it has i likes and i * 10 views,
 * and only the fields asked for are answered. A detail request for an id in failing answers 404,
 * and a list request for a "channel_page" in failing answers 500. A detail request for an id in slow
 * answers after half a second.
 */
public class Fake_video_api {
    /**
     * Every request, in the order it arrived. Tests clear it before each test, then read the last
     * entry or count matches.
     */
    public static final List<HttpUrl> requests = new CopyOnWriteArrayList<>();
    public static final Set<String> failing = ConcurrentHashMap.newKeySet();
    public static final Set<String> slow = ConcurrentHashMap.newKeySet();
    /**
     * It is static, so one server and one port last for the whole JVM run and are shared by every
     * test class.
     */
    static final MockWebServer server = new MockWebServer();
    static boolean started;
    static final Logger quiet = Logger.getLogger(MockWebServer.class.getName());

    /** Starts the server once, before the app's classes read the setting. */
    public static synchronized void start() throws IOException {
        // Later calls return at once, so each test class can call this from @BeforeClass.
        if (started) {
            return;
        }
        started = true;
        quiet.setLevel(Level.WARNING);
        // The path is relative to the working directory, so the tests must run from the project
        // root.
        final byte[] thumbnail = Files.readAllBytes(Paths.get("stubs/thumbnail.png"));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                HttpUrl url = request.getRequestUrl();
                requests.add(url);
                String kind = url.pathSegments().get(0);
                if (kind.equals("videos")) {
                    // A list request without a channel is named "all", so its ids read
                    // "all_<page>_<i>".
                    String channel = url.queryParameter("channel") == null ? "all" : url.queryParameter("channel");
                    // page and limit must be present and numeric; otherwise parseInt throws.
                    int page = Integer.parseInt(url.queryParameter("page"));
                    if (failing.contains(channel + "_" + page)) {
                        return json(500, "{\"error\":{\"code\":500,\"message\":\"Server error\"}}");
                    }
                    List<String> list = new ArrayList<>();
                    // Pages above 2 are empty. For example, page 2 with limit 16 gives ids from
                    // "music_2_0" to "music_2_15".
                    for (int i = 0; page <= 2 && i < Integer.parseInt(url.queryParameter("limit")); i++) {
                        list.add("{\"id\":\"" + channel + "_" + page + "_" + i + "\"}");
                    }
                    return json(200, "{\"page\":" + page + ",\"list\":[" + String.join(",", list) + "]}");
                }
                if (kind.equals("video")) {
                    String id = url.pathSegments().get(1);
                    if (failing.contains(id)) {
                        return json(404, "{\"error\":{\"code\":404,\"message\":\"Object not found\"}}");
                    }
                    // The number after the last underscore sets likes and views: "music_1_5" has 5
                    // likes and 50 views.
                    int i = Integer.parseInt(id.substring(id.lastIndexOf('_') + 1));
                    List<String> fields = new ArrayList<>();
                    // fields is required here; without it queryParameter gives null and split
                    // throws.
                    for (String field : url.queryParameter("fields").split(",")) {
                        String value = field.equals("thumbnail_large_url") ? "\"" + server.url("/thumbnail.png") + "\""
                                : field.equals("title") ? "\"" + id + "\""
                                : field.equals("likes_total") ? String.valueOf(i)
                                : field.equals("views_total") ? String.valueOf(i * 10)
                                : field.equals("url") ? "\"" + server.url("/watch/" + id) + "\"" : null;
                        // Unknown fields are left out instead of failing the request.
                        if (value != null) {
                            fields.add("\"" + field + "\":" + value);
                        }
                    }
                    // Only the body is delayed, so the status and headers arrive at once.
                    return json(200, "{" + String.join(",", fields) + "}")
                            .setBodyDelay(slow.contains(id) ? 500 : 0, TimeUnit.MILLISECONDS);
                }
                // Any other path, the thumbnail among them, gets the same PNG.
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(thumbnail));
            }
        });
        server.start();
        // This is set after start so the URL carries the real port. The app must read the property
        // after this call.
        System.setProperty("video_list_url", server.url("/").toString());
    }

    static MockResponse json(int status, String body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json").setBody(body);
    }
}
