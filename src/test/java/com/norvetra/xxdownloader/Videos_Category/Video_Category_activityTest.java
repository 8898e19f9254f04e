/*
 * Checks the category screen's tabs, titles and the fragment class behind each of them, both after
 * setup and after the activity is recreated, and checks that a back key press finishes the
 * activity. The fake API is started first because creating the screen makes its tabs load.
 */
package com.norvetra.xxdownloader.Videos_Category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norvetra.xxdownloader.Fake_video_api;
import com.norvetra.xxdownloader.R;
import com.norvetra.xxdownloader.Videos_Category.Fragments.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class Video_Category_activityTest {
    /**
     * The titles are spelled exactly as the tabs show them.
     */
    static final String[] TITLES = {"Music", "Gamming", "Sport", "News", "Movies", "Tv", "Comedy & Ent",
            "Lifestyle", "Cars", "Animals", "Creative", "Celeb", "Edication", "Tech", "Travel", "Webcam", "Kids"};
    /**
     * This array runs in parallel with TITLES: index i is the fragment class expected behind tab
     * i.
     */
    static final Class<?>[] FRAGMENTS = {Fragment_Music.class, Fragment_Gamming.class, Fragment_sport.class,
            Fragment_news.class, Fragment_movie.class, Fragment_tv.class, Fragment_comedy.class,
            Fragment_lifestyle.class, Fragment_cars.class, Fragment_animals.class, Fragment_creative.class,
            Fragment_celeb.class, Fragment_education.class, Fragment_tech.class, Fragment_travel.class,
            Fragment_webcams.class, Fragment_kids.class};

    @BeforeClass
    public static void api() throws IOException {
        Fake_video_api.start();
    }

    @Test
    public void opens_with_the_17_category_tabs_in_order_also_when_recreated() {
        ActivityController<Video_Category_activity> controller = Robolectric.buildActivity(Video_Category_activity.class).setup();
        // The second pass checks the activity rebuilt by recreate() at the end of the first pass.
        for (int start = 0; start < 2; start++) {
            TabLayout tabs = controller.get().findViewById(R.id.tablayout);
            ViewPager pager = controller.get().findViewById(R.id.vp_category);
            assertEquals(TITLES.length, tabs.getTabCount());
            for (int i = 0; i < TITLES.length; i++) {
                assertEquals(TITLES[i], tabs.getTabAt(i).getText().toString());
                // The pager's adapter is cast to Pager_Adapter, and only the class of getItem(i)
                // is compared.
                assertEquals(FRAGMENTS[i], ((Pager_Adapter) pager.getAdapter()).getItem(i).getClass());
            }
            controller.recreate();
        }
    }

    @Test
    public void back_closes_the_screen() {
        Video_Category_activity activity = Robolectric.setupActivity(Video_Category_activity.class);
        // A back press is dispatched as a down and up key pair, after which the activity must be
        // finishing.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
