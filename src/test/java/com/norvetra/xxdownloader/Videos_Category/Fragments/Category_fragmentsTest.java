/*
 * Opens Video_Category_activity against Fake_video_api and checks each tab's rows, the requests
 * sent, loader dialogs, toasts and the Volley threads. Tests steer the server through its static
 * failing and slow sets and read its shared request log. list() reaches a tab's RecyclerView
 * through the pager's fragment tag, and Looper_wait runs the main looper while answers arrive.
 */
package com.norvetra.xxdownloader.Videos_Category.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.CacheDispatcher;
import com.android.volley.toolbox.NetworkImageView;
import com.norvetra.xxdownloader.Fake_video_api;
import com.norvetra.xxdownloader.Looper_wait;
import com.norvetra.xxdownloader.R;
import com.norvetra.xxdownloader.Videos_Category.Video_Category_activity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Category_fragmentsTest {
    /**
     * Tab i asks for channel CHANNELS[i], so this order must match the pager's tab order.
     */
    static final String[] CHANNELS = {"music", "videogames", "sport", "news", "shortfilms", "tv", "fun",
            "lifestyle", "auto", "animals", "creative", "people", "school", "tech", "travel", "webcam", "kids"};

    /**
     * Each test sets this field, and list() reads it.
     */
    Video_Category_activity activity;

    @BeforeClass
    public static void api() throws IOException {
        Fake_video_api.start();
    }

    @Before
    public void forget_requests() {
        // The server and its log last the whole run, so they are cleared before each test to keep
        // request counts per-test.
        Fake_video_api.requests.clear();
    }

    @After
    public void answer_every_video_again() {
        // The sets are static, so a failure or delay left in them would leak into the next test.
        Fake_video_api.failing.clear();
        Fake_video_api.slow.clear();
    }

    @Test
    public void a_tab_shows_its_first_page_and_then_closes_the_loader() throws Exception {
        activity = Robolectric.setupActivity(Video_Category_activity.class);
        // The first dialog shown is the tab's loader, a ProgressDialog.
        Dialog loader = ShadowDialog.getShownDialogs().get(0);
        assertEquals("Please Wait...", shadowOf((ProgressDialog) loader).getMessage().toString());
        RecyclerView music = list(0);

        // The test waits for more than one row, then expects the loader to be closed by then.
        assertTrue(Looper_wait.until(() -> music.getChildCount() > 1, 10000));
        assertFalse(loader.isShowing());
        assertTrue(asked("music", "1"));
        for (int i = 0; i < music.getChildCount(); i++) {
            View row = music.getChildAt(i);
            String id = text(row, R.id.tv_title);
            assertTrue(id.startsWith("music_1_"));
            // Worked example: "music_1_7" gives n = 7, so the row must read "7 likes" and "70
            // views".
            int n = Integer.parseInt(id.substring("music_1_".length()));
            assertEquals(n + " likes", text(row, R.id.tv_likes));
            assertEquals(n * 10 + " views", text(row, R.id.tv_views));
        }
        // The fake server answers every thumbnail with the same PNG, so any drawable means the
        // load succeeded.
        assertTrue(Looper_wait.until(() -> ((NetworkImageView) music.getChildAt(0).findViewById(R.id.iv_thumbnail)).getDrawable() != null, 10000));
    }

    @Test
    public void each_tab_shows_the_videos_of_its_own_channel() throws Exception {
        activity = Robolectric.setupActivity(Video_Category_activity.class);
        ViewPager pager = activity.findViewById(R.id.vp_category);
        for (int tab = 0; tab < CHANNELS.length; tab++) {
            // list(position) stays null until the pager creates that fragment, so each wait checks
            // for null first.
            pager.setCurrentItem(tab);
            final int position = tab;
            assertTrue(CHANNELS[tab], Looper_wait.until(() -> list(position) != null && list(position).getChildCount() > 0, 10000));
            assertTrue(asked(CHANNELS[tab], "1"));
            assertTrue(text(list(tab).getChildAt(0), R.id.tv_title).startsWith(CHANNELS[tab] + "_1_"));
        }
    }

    @Test
    public void a_tab_shown_again_shows_its_rows_and_no_loader() throws Exception {
        activity = Robolectric.setupActivity(Video_Category_activity.class);
        ViewPager pager = activity.findViewById(R.id.vp_category);
        assertTrue(Looper_wait.until(() -> titles(list(0)).size() == 16, 10000));
        // The jump to the last tab is made without animation; with the pager's default offscreen
        // limit of 1, tab 0's view is destroyed, and the wait asserts list(0) is null.
        pager.setCurrentItem(16, false);
        assertTrue(Looper_wait.until(() -> list(0) == null && list(16) != null && list(16).getChildCount() > 0, 10000));

        // Coming back rebuilds tab 0's view, and its rows must reappear with every loader dialog
        // closed.
        pager.setCurrentItem(0, false);
        assertTrue(Looper_wait.until(() -> list(0) != null && list(0).getChildCount() > 0, 10000));
        assertTrue(text(list(0).getChildAt(0), R.id.tv_title).startsWith("music_1_"));
        for (Dialog loader : ShadowDialog.getShownDialogs()) {
            assertFalse(loader.isShowing());
        }
    }

    @Test
    public void scrolling_to_the_bottom_appends_the_next_page() throws Exception {
        activity = Robolectric.setupActivity(Video_Category_activity.class);
        RecyclerView music = list(0);
        // Sixteen rows is one full first page at limit 16.
        assertTrue(Looper_wait.until(() -> titles(music).size() == 16, 10000));
        Set<String> both_pages = new HashSet<>(titles(music));

        // The scroll is repeated on every poll, since the second page's rows only arrive after a
        // request sent on reaching the bottom.
        assertTrue(Looper_wait.until(() -> {
            music.scrollBy(0, 100000);
            return titles(music).size() >= 32;
        }, 10000));
        // The expected set is the first page plus music_2_0 to music_2_15.
        for (int i = 0; i < 16; i++) {
            both_pages.add("music_2_" + i);
        }
        assertTrue(asked("music", "2"));
        assertEquals(both_pages, new HashSet<>(titles(music)));
    }

    @Test
    public void the_next_page_is_asked_for_once_while_on_its_way_and_again_after_it_failed() throws Exception {
        // With "music_2" in the failing set, the fake answers 500 for music's page 2.
        Fake_video_api.failing.add("music_2");
        activity = Robolectric.setupActivity(Video_Category_activity.class);
        RecyclerView music = list(0);
        assertTrue(Looper_wait.until(() -> titles(music).size() == 16, 10000));

        // The bottom is reached twice before any answer, yet only one page-2 request may be sent.
        reach_the_bottom_twice(music);
        assertTrue(Looper_wait.until(() -> ShadowToast.getLatestToast() != null, 10000));
        assertEquals("So long for fetch", ShadowToast.getTextOfLatestToast());
        assertEquals(1, times_asked("music", "2"));

        // Once the failure is removed, reaching the bottom again must retry, for two page-2
        // requests in total.
        Fake_video_api.failing.remove("music_2");
        reach_the_bottom_twice(music);
        assertTrue(Looper_wait.until(() -> titles(music).size() >= 32, 10000));
        // The extra half second is a pause to let a late duplicate request or row show up; its
        // result is ignored.
        Looper_wait.until(() -> false, 500);
        assertEquals(2, times_asked("music", "2"));
        // The set size and the list size must both be 32, which rules out duplicate rows.
        assertEquals(32, new HashSet<>(titles(music)).size());
        assertEquals(32, titles(music).size());
    }

    @Test
    public void no_next_page_is_asked_for_while_the_rows_of_one_are_on_their_way() throws Exception {
        // Details of music_1_1 to music_1_15 are delayed 0.5 s, while music_1_0 answers at once,
        // so the list first holds exactly one row.
        for (int i = 1; i < 16; i++) {
            Fake_video_api.slow.add("music_1_" + i);
        }
        activity = Robolectric.setupActivity(Video_Category_activity.class);
        RecyclerView music = list(0);
        assertTrue(Looper_wait.until(() -> music.getChildCount() == 1, 10000));

        assertTrue(Looper_wait.until(() -> titles(music).size() == 16, 10000));
        // Even with only one row on screen while the rest are still coming, page 2 must not be
        // asked for.
        assertEquals(0, times_asked("music", "2"));
    }

    @Test
    public void a_first_page_that_fails_closes_each_tab_s_loader_and_says_so() throws Exception {
        // Page 1 of every channel answers 500.
        for (String channel : CHANNELS) {
            Fake_video_api.failing.add(channel + "_1");
        }
        activity = Robolectric.setupActivity(Video_Category_activity.class);
        ViewPager pager = activity.findViewById(R.id.vp_category);
        for (int tab = 0; tab < CHANNELS.length; tab++) {
            pager.setCurrentItem(tab);
            final String channel = CHANNELS[tab];
            // Each tab must send its request and leave no loader showing.
            assertTrue(channel, Looper_wait.until(() -> asked(channel, "1") && no_loader_shows(), 10000));
        }
        // Worked count: one toast per channel gives 17.
        assertEquals(CHANNELS.length, ShadowToast.shownToastCount());
        assertEquals("So long for fetch", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void a_tab_asks_for_details_through_one_queue_that_stops_when_the_screen_closes() throws Exception {
        // The threads alive beforehand are recorded, so only the CacheDispatcher threads of queues
        // started by this screen are counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<Video_Category_activity> screen = Robolectric.buildActivity(Video_Category_activity.class).setup();
        activity = screen.get();
        // Tab 1 loads too, because the pager also builds the page next to the open one.
        assertTrue(Looper_wait.until(() -> titles(list(0)).size() == 16 && list(1) != null && titles(list(1)).size() == 16, 10000));
        List<Thread> queues = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof CacheDispatcher && !before.contains(thread)) {
                queues.add(thread);
            }
        }
        // Music's and Gamming's queues for details, and at most one each for their thumbnails.
        assertTrue(queues.size() + " queues", queues.size() <= 4);

        screen.pause().stop().destroy();
        // At least two of the counted queue threads must end; with 4 queues, at most 2 may still
        // be alive.
        assertTrue(Looper_wait.until(() -> queues.stream().filter(Thread::isAlive).count() <= queues.size() - 2, 5000));
    }

    @Test
    public void a_failed_detail_request_shows_a_toast_and_leaves_its_video_out() throws Exception {
        // The detail request for music_1_5 answers 404.
        Fake_video_api.failing.add("music_1_5");
        activity = Robolectric.setupActivity(Video_Category_activity.class);
        RecyclerView music = list(0);

        assertTrue(Looper_wait.until(() -> ShadowToast.getLatestToast() != null && titles(music).size() == 15, 10000));
        assertEquals("So long for fetch", ShadowToast.getTextOfLatestToast());
        assertFalse(titles(music).contains("music_1_5"));

        // Page 2 adds its 16 rows, so 15 + 16 gives 31.
        assertTrue(Looper_wait.until(() -> {
            music.scrollBy(0, 100000);
            return titles(music).size() == 31;
        }, 10000));
    }

    RecyclerView list(int position) {
        androidx.fragment.app.Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_category + ":" + position);
        return fragment == null ? null : (RecyclerView) fragment.getView();
    }

    /** The titles of all the list's rows, each bound by the list's own adapter. */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for every item, so rows that are not laid out
            // are counted too, which reading the children would miss.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            titles.add(text(holder.itemView, R.id.tv_title));
        }
        return titles;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static boolean asked(String channel, String page) {
        return times_asked(channel, page) > 0;
    }

    /**
     * Only /videos requests with this channel and page, language "en" and limit "16" count.
     */
    static int times_asked(String channel, String page) {
        int times = 0;
        for (HttpUrl url : Fake_video_api.requests) {
            if (url.encodedPath().equals("/videos") && channel.equals(url.queryParameter("channel"))
                    && "en".equals(url.queryParameter("language")) && page.equals(url.queryParameter("page"))
                    && "16".equals(url.queryParameter("limit"))) {
                times++;
            }
        }
        return times;
    }

    /** Scrolls to the bottom, a little up and to the bottom again, before any answer can come. */
    static void reach_the_bottom_twice(RecyclerView list) {
        for (int i = 0; i < 2; i++) {
            // Scrolling up 10 px first makes the next scroll a fresh arrival at the bottom rather
            // than a scroll that does nothing.
            list.scrollBy(0, -10);
            list.scrollBy(0, 100000);
        }
    }

    public static boolean no_loader_shows() {
        // This is also true when no dialog was ever shown; App_launcher uses it as well.
        for (Dialog loader : ShadowDialog.getShownDialogs()) {
            if (loader.isShowing()) {
                return false;
            }
        }
        return true;
    }
}
