/*
 * Pages through mSize kitchen pages, each a new RecipeShowKitchenModelFragment built from its page
 * position and the total count, which is fixed at construction.
 */
package com.selrimex.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selrimex.activity.fragment.RecipeShowKitchenModelFragment;

public class RecipeShowKitchenViewpagerAdapter extends FragmentStatePagerAdapter{
	private int mSize;
	
	public RecipeShowKitchenViewpagerAdapter(FragmentManager fm, int num){
		super(fm);
		mSize = num;
	}
	
	@Override
	public Fragment getItem(int position) {
		// 替换Fragment作为View呈现
		return RecipeShowKitchenModelFragment.newInstance(position, mSize);
	}

	@Override
	public int getCount() {
		return mSize;
	}
}
