/*
 * Supplies the category pager with one fragment per tab and that tab's title. getItem maps
 * positions 0 to 16 to one fragment class each, while getCount and getPageTitle read the static
 * title list that Video_Category_activity fills. The switch order must therefore match that list's
 * order for each title to sit over its own category. As a FragmentPagerAdapter it calls getItem
 * only when the fragment manager has no fragment for a position yet, so each tab keeps its
 * fragment and loaded rows across swipes.
 */
package com.norvetra.xxdownloader.Videos_Category;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.norvetra.xxdownloader.Videos_Category.Fragments.Fragment_Gamming;
import com.norvetra.xxdownloader.Videos_Category.Fragments.Fragment_Music;
import com.norvetra.xxdownloader.Videos_Category.Fragments.Fragment_animals;
import com.norvetra.xxdownloader.Videos_Category.Fragments.Fragment_cars;
import com.norvetra.xxdownloader.Videos_Category.Fragments.Fragment_celeb;
import com.norvetra.xxdownloader.Videos_Category.Fragments.Fragment_comedy;
import com.norvetra.xxdownloader.Videos_Category.Fragments.Fragment_creative;
import com.norvetra.xxdownloader.Videos_Category.Fragments.Fragment_education;
import com.norvetra.xxdownloader.Videos_Category.Fragments.Fragment_kids;
import com.norvetra.xxdownloader.Videos_Category.Fragments.Fragment_lifestyle;
import com.norvetra.xxdownloader.Videos_Category.Fragments.Fragment_movie;
import com.norvetra.xxdownloader.Videos_Category.Fragments.Fragment_news;
import com.norvetra.xxdownloader.Videos_Category.Fragments.Fragment_sport;
import com.norvetra.xxdownloader.Videos_Category.Fragments.Fragment_tech;
import com.norvetra.xxdownloader.Videos_Category.Fragments.Fragment_travel;
import com.norvetra.xxdownloader.Videos_Category.Fragments.Fragment_tv;
import com.norvetra.xxdownloader.Videos_Category.Fragments.Fragment_webcams;

public class Pager_Adapter extends FragmentPagerAdapter {
    public Pager_Adapter(@NonNull FragmentManager fm) {
        // The fragment manager passed in holds the tab fragments; the activity passes its support
        // fragment manager.
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to 16 matches no case and leaves fragment null.
        Fragment fragment = null;
        switch (position) {
            case 0:
                // Position 0 pairs the title "Music" with this fragment's "music" channel, and
                // position 1 pairs "Gamming" with the "videogames" channel; the same pairing by
                // position holds for the rest.
                fragment = new Fragment_Music();
                break;
            case 1:
                fragment = new Fragment_Gamming();
                break;
            case 2:
                fragment = new Fragment_sport();
                break;
            case 3:
                fragment = new Fragment_news();
                break;
            case 4:
                fragment = new Fragment_movie();
                break;
            case 5:
                fragment = new Fragment_tv();
                break;
            case 6:
                fragment = new Fragment_comedy();
                break;
            case 7:
                fragment = new Fragment_lifestyle();
                break;
            case 8:
                fragment = new Fragment_cars();
                break;
            case 9:
                fragment = new Fragment_animals();
                break;
            case 10:
                fragment = new Fragment_creative();
                break;
            case 11:
                fragment = new Fragment_celeb();
                break;
            case 12:
                fragment = new Fragment_education();
                break;
            case 13:
                fragment = new Fragment_tech();
                break;
            case 14:
                fragment = new Fragment_travel();
                break;
            case 15:
                fragment = new Fragment_webcams();
                break;
            case 16:
                fragment = new Fragment_kids();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // After setTitles the list holds 17 entries, matching the 17 cases in getItem; the list
        // must be filled before the adapter is set on the pager.
        return Video_Category_activity.arl_pagetitle_list.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from the same list as getCount, so tab labels follow setTitles' order.
        return Video_Category_activity.arl_pagetitle_list.get(position);
    }
}
