/*
 * Binds a user's own recipes into list rows, using the recipe list, inflater, context, image
 * options and image listener inherited from RecipeListAdapter. getView inflates a row on first use
 * and caches its child views in a ViewHolder stored as the row's tag. On every call it fills the
 * title, favorite count, either a star rating or a no-score label, the main photo loaded through
 * ImageLoader, and a status banner chosen from the recipe's status code. removeRecipeByRecipeId
 * drops one recipe from that same shared list by its id.
 */
package com.selrimex.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.recipe.Recipe;
import com.selrimex.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * 我的首页ListView适配器
 */
public class UserHomeListViewAdapter extends RecipeListAdapter {

	public UserHomeListViewAdapter(Context context, ImageLoader imageLoader,
			ImageLoadingListener animateFirstListener) {
		super(context, imageLoader, animateFirstListener);
	}

	/**
	 * Holder of the row currently being bound. It is overwritten on every getView call, so it only
	 * refers to the right row inside that call.
	 */
	private ViewHolder mViewHolder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_userhome_listview_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mRecipePicture = (ImageView) convertView
					.findViewById(R.id.recipe_iv_picture);
	        mViewHolder.mLayoutRecipeStatus = (RelativeLayout)convertView.findViewById(R.id.rlayout_recipe_status);
	        mViewHolder.mRecipeStatus = (TextView)convertView.findViewById(R.id.recipe_tv_status);
			mViewHolder.mRecipeTitle = (TextView) convertView
	                .findViewById(R.id.recipe_tv_title);
			mViewHolder.mRecipeStar = (RatingBar) convertView
					.findViewById(R.id.recipe_rb_star);
			mViewHolder.mRecipeCollect = (TextView) convertView
					.findViewById(R.id.recipe_tv_collect);
			mViewHolder.mRecipeScoreNull = (TextView)convertView.findViewById(R.id.tv_recipe_score_null);
			// Rebuilt each time a new row is inflated and stored in the inherited field, so every
			// row displays with the most recently built options. The same corner drawable serves
			// as stub, empty-URI and failure image.
			mOptions = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.bg_recipe_left_corner_default)
					.showImageForEmptyUri(R.drawable.bg_recipe_left_corner_default)
					.showImageOnFail(R.drawable.bg_recipe_left_corner_default).cacheInMemory(true)
					.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
					.displayer(new SimpleBitmapDisplayer()).build();
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// With an empty list the row is returned without data bound, so position is never used to
		// index an empty list.
		if (recipeList.size() != 0) {
			Recipe recipe = recipeList.get(position);
			mViewHolder.mRecipeTitle.setText(recipe.getName());
			//星级
			if(recipe.getStarCount() == 0){
				// A star count of zero means no ratings yet, so the rating bar is hidden and the
				// no-score label takes its place. Otherwise the label is hidden and getStar() sets
				// the bar's rating.
				mViewHolder.mRecipeStar.setVisibility(View.GONE);
				mViewHolder.mRecipeScoreNull.setVisibility(View.VISIBLE);
			}else{
				mViewHolder.mRecipeScoreNull.setVisibility(View.GONE);
				mViewHolder.mRecipeStar.setVisibility(View.VISIBLE);
				mViewHolder.mRecipeStar.setRating(recipe.getStar());
			}
			//收藏数
			mViewHolder.mRecipeCollect.setText(recipe.getFavoriteCount() + "");
			// Utils derives the URL from both the main photo and the target ImageView, so the
			// requested image can depend on that view before ImageLoader displays it.
			String imgUrl = Utils.getImageUrlBySize(mContext, recipe.getMainPhoto(), mViewHolder.mRecipePicture);
			ImageLoader.getInstance().displayImage(imgUrl, mViewHolder.mRecipePicture, mOptions, mImageLoadListener);
			//菜谱状态
	        switch(recipe.getStatus()){
	            // Codes 5, 6 and 8 show the banner with the verify, reject and delete strings, and
	            // 7 hides it. Other codes change nothing here, so the banner keeps the state the
	            // reused row view already had.
	            case 5:
	                mViewHolder.mLayoutRecipeStatus.setVisibility(View.VISIBLE);
	                mViewHolder.mRecipeStatus.setText(mContext.getString(
	                        R.string.text_recipe_status_verify));
	                break;
	            case 6:
	                mViewHolder.mLayoutRecipeStatus.setVisibility(View.VISIBLE);
	                mViewHolder.mRecipeStatus.setText(mContext.getString(
	                        R.string.text_recipe_status_reject));
	                break;
	            case 7:
	                mViewHolder.mLayoutRecipeStatus.setVisibility(View.GONE);
	                break;
	            case 8:
	                mViewHolder.mLayoutRecipeStatus.setVisibility(View.VISIBLE);
	                mViewHolder.mRecipeStatus.setText(mContext.getString(
	                        R.string.text_recipe_status_delete));
	                break;
	        }
		}
		return convertView;
	}

	/**
	 * 删除一条已经删除的菜谱
	 * @param recipeId
	 */
	public void removeRecipeByRecipeId(String recipeId){
		// Compares ids with equals and removes only the first match. The loop breaks right after
		// remove, so the for-each iterator is never advanced over the changed list.
		for(Recipe recipe : recipeList){
			if(recipe.getId().equals(recipeId)){
				recipeList.remove(recipe);
				break;
			}
		}
	}

	/**
	 * Per-row cache of child views, kept as the row's tag so that reused rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView mRecipePicture;	//菜谱图片
		TextView mRecipeTitle;		//菜谱名称
		TextView mRecipeCollect;	//收藏
		RatingBar mRecipeStar;		//星级
		RelativeLayout mLayoutRecipeStatus; //菜谱状态
		TextView mRecipeStatus;     //菜谱状态的描述
		TextView mRecipeScoreNull; 	//菜谱无星级
	}

}
