/*
 * The tab is found by its visible text, and its list is reached through the pager fragment's tag,
 * whose root view is the RecyclerView. The main looper is polled through Looper_wait until that
 * list has children, and then the attached rows are read back from their TextViews and image
 * views. Both waits ignore their results, so a slow or failed load still ends in a report and a
 * screenshot of whatever the screen shows.
 */
package com.norvetra.xxdownloader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.tabs.TabLayout;
import com.norvetra.xxdownloader.Videos_Category.Fragments.Category_fragmentsTest;
import com.norvetra.xxdownloader.Videos_Category.Video_Category_activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way a user does, with Robolectric as its host: opens Video_Category_activity,
 * taps the tab named by -Dtab (Music when none), waits for its rows, prints what the screen shows
 * and saves a screenshot to target/screenshot.png. Run it as the README says; `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class App_launcher {
    @Test
    public void start() throws Exception {
        // This only reports the setting; the fallback text is printed when -Dvideo_list_url is
        // absent.
        System.out.println("API: " + System.getProperty("video_list_url", "the real address"));
        Video_Category_activity activity = Robolectric.setupActivity(Video_Category_activity.class);
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        ViewPager pager = activity.findViewById(R.id.vp_category);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(i == 0 ? "" : " | ").append(tabs.getTabAt(i).getText());
            // The text is compared with -Dtab; when the property is unset, equals(null) is false
            // for every tab, so no tab is selected and the pager stays on tab 0.
            if (tabs.getTabAt(i).getText().toString().equals(System.getProperty("tab"))) {
                tabs.getTabAt(i).select();
            }
        }
        System.out.println("Tabs: " + titles);
        // The tag follows the pager's "android:switcher:<viewId>:<position>" form and is built
        // after the select above, so it names the open tab's fragment.
        String tag = "android:switcher:" + R.id.vp_category + ":" + pager.getCurrentItem();
        // The wait is for up to 20 s; on a timeout the run goes on and reports what it has.
        Looper_wait.until(() -> rows(activity, tag) != null && rows(activity, tag).getChildCount() > 0, 20000);
        // A little longer, for the thumbnails of the rows on screen.
        Looper_wait.until(() -> false, 1500);
        System.out.println("Open tab: " + tabs.getTabAt(pager.getCurrentItem()).getText());
        RecyclerView rows = rows(activity, tag);
        // This is the adapter's full row count, which can exceed the attached children printed
        // below.
        int count = rows == null || rows.getAdapter() == null ? 0 : rows.getAdapter().getItemCount();
        System.out.println("Rows loaded: " + count + (Category_fragmentsTest.no_loader_shows() ? "" : " (the loader is still up)"));
        // Only the children laid out on screen are listed, so a list of 16 rows may print fewer.
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            NetworkImageView thumbnail = row.findViewById(R.id.iv_thumbnail);
            System.out.println("  " + text(row, R.id.tv_title) + " | " + text(row, R.id.tv_likes) + " | "
                    + text(row, R.id.tv_views) + " | thumbnail " + (thumbnail.getDrawable() == null ? "not loaded" : "shown"));
        }
        // ShadowToast keeps only the latest toast, so earlier messages are not printed.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        View window = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view, and NATIVE graphics mode makes draw() render real
        // pixels into it.
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    static RecyclerView rows(Video_Category_activity activity, String tag) {
        androidx.fragment.app.Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // This gives null until the pager has created the fragment, or while the fragment has no
        // view.
        return fragment == null ? null : (RecyclerView) fragment.getView();
    }

    static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
