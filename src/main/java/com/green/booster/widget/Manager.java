/*
 * Builds one ItemFragment per type name, in the order of mTypes, giving each its type name and the
 * XianLu list stored under that name in mGroup. The fragments go to a FragmentAdapter that is then
 * set on the given ViewPager, so each call replaces the pager's pages.
 */
package com.green.booster.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.green.booster.adapter.FragmentAdapter;
import com.green.booster.fragment.ItemFragment;
import com.green.booster.netlib.model.XianLu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Manager {

    private List<ItemFragment> fragments;
    private FragmentAdapter adapter;
    /**
     * Must be a FragmentActivity, since initData casts it to reach the support fragment manager.
     */
    Activity context;

    public Manager(Activity context) {
        this.context = context;
    }

    public void initData(ViewPager mView, HashMap<String, List<XianLu>> mGroup, String[] mTypes) {
        fragments = new ArrayList<>();
        for (int i = 0; i < mTypes.length; i++) {
            ItemFragment mFragment = new ItemFragment();
            fragments.add(mFragment);
            Bundle mArgument = new Bundle();
            mArgument.putString("typename", mTypes[i]);
            // The cast needs the map's lists to be ArrayLists; a type missing from mGroup stores
            // null under data.
            mArgument.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) mGroup.get(mTypes[i]));
            mFragment.setArguments(mArgument);
        }
        adapter = new FragmentAdapter(
                ((FragmentActivity) context).getSupportFragmentManager());
        adapter.setFragments(fragments);
        mView.setAdapter(adapter);
    }

}
