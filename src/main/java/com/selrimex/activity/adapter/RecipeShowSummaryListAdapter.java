/*
 * Lists recipe steps as rows with a thumbnail, a step heading and a description. Steps accumulate
 * in recipeStepList through setData and are dropped with removeData. getView builds the heading
 * from the row position, not from data on the step.
 */
package com.selrimex.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.recipe.RecipeStep;
import com.selrimex.utils.ConvertNumberUtils;
import com.selrimex.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class RecipeShowSummaryListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private DisplayImageOptions mOptions;
	private ImageLoadingListener mImageLoadListener;
	/**
	 * Holds the holder of the row currently being bound; getView reassigns it on every call.
	 */
	private ViewHolder mViewHolder;
	private List<RecipeStep> recipeStepList;

	public RecipeShowSummaryListAdapter(Context context,
                                        ImageLoadingListener imageLoadListener, DisplayImageOptions options) {
		recipeStepList = new ArrayList<RecipeStep>();
		mInflater = LayoutInflater.from(context);
		mImageLoadListener = imageLoadListener;
		mOptions = options;
		mContext = context;
	}

	/**
	 * Appends rather than replaces, so calling it twice with the same list shows each step twice;
	 * call removeData first to reload. It refreshes the list itself.
	 */
	public void setData(List<RecipeStep> recipe) {
		if (recipeStepList != null) {
			recipeStepList.addAll(recipe);
			notifyDataSetChanged();
		}
	}

	/**
	 * Clears without notifying, so the shown rows change only at the next notifyDataSetChanged or
	 * setData.
	 */
	public void removeData() {
		if (recipeStepList != null) {
			recipeStepList.clear();
		}
	}

	@Override
	public int getCount() {
		return recipeStepList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.recipeshow_summary_list_item,null);
			mViewHolder = new ViewHolder();
			mViewHolder.imgFoodThumb = (ImageView) convertView.findViewById(R.id.iv_recipeStep_food_thumb);
			mViewHolder.tvRecipeStepNum = (TextView) convertView.findViewById(R.id.tv_recipeStep_num);
			mViewHolder.tvRecipeStepDes = (TextView) convertView.findViewById(R.id.tv_recipeStep_describe);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		if (recipeStepList.size() != 0) {
			RecipeStep model = (RecipeStep) recipeStepList.get(position);

			// The heading number is position + 1 passed through ConvertNumberUtils.convertCapital
			// and inserted into the format string, so row 0 is headed as step 1.
			String format = mContext.getString(R.string.format_recipe_step_number);
			String numberGB = ConvertNumberUtils.convertCapital(position + 1);
			mViewHolder.tvRecipeStepNum.setText(String.format(format, numberGB));

			mViewHolder.tvRecipeStepDes.setText(model.getDesc());

			// Utils.getImageUrlBySize derives the image URL from the step's main photo and the
			// thumbnail view. The image then loads with the shared options and listener.
			String photo_url = Utils.getImageUrlBySize(mContext,model.getMainPhoto(), mViewHolder.imgFoodThumb);
			ImageLoader.getInstance().displayImage(photo_url, mViewHolder.imgFoodThumb, mOptions, mImageLoadListener);

		}
		return convertView;
	}

	private class ViewHolder {
		ImageView imgFoodThumb;
		TextView tvRecipeStepNum;
		TextView tvRecipeStepDes;
	}
}
