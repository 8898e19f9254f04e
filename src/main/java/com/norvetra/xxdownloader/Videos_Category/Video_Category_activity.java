/*
 * Hosts the video categories as swipeable tabs. onCreate fills the shared title list first, then
 * attaches a Pager_Adapter to the ViewPager and binds the TabLayout to it. The order matters
 * because the adapter's page count and tab titles are read from that list.
 */
package com.norvetra.xxdownloader.Videos_Category;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.norvetra.xxdownloader.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class Video_Category_activity extends AppCompatActivity {
    TabLayout tabLayout;
    /**
     * Static so Pager_Adapter can read it; it outlives any one activity instance, which is why
     * setTitles clears it first.
     */
    public static ArrayList<String> arl_pagetitle_list = new ArrayList<>();
    ViewPager vp_category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video__category_activity);
        setTitles();
        init();
    }

    private void setTitles() {
        // Clearing first keeps a recreated activity from doubling the 17 titles.
        arl_pagetitle_list.clear();
        arl_pagetitle_list.add("Music");
        arl_pagetitle_list.add("Gamming");
        arl_pagetitle_list.add("Sport");
        arl_pagetitle_list.add("News");
        arl_pagetitle_list.add("Movies");
        arl_pagetitle_list.add("Tv");
        arl_pagetitle_list.add("Comedy & Ent");
        arl_pagetitle_list.add("Lifestyle");
        arl_pagetitle_list.add("Cars");
        arl_pagetitle_list.add("Animals");
        arl_pagetitle_list.add("Creative");
        arl_pagetitle_list.add("Celeb");
        arl_pagetitle_list.add("Edication");
        arl_pagetitle_list.add("Tech");
        arl_pagetitle_list.add("Travel");
        arl_pagetitle_list.add("Webcam");
        arl_pagetitle_list.add("Kids");


    }

    private void init() {
        vp_category = findViewById(R.id.vp_category);
        tabLayout = findViewById(R.id.tablayout);
        Pager_Adapter adapter = new Pager_Adapter(getSupportFragmentManager());
        vp_category.setAdapter(adapter);
        // Tab labels come from the adapter's getPageTitle, and tapping a tab moves the pager.
        tabLayout.setupWithViewPager(vp_category);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
