/*
 * Shows a RecipeMaker's steps in a list with two steps per row, each as a picture with a one-based
 * number. getCount halves the step count, rounding up, and getView maps row r to steps 2r and
 * 2r+1. It stores each step's absolute index as the tag of its half, so onClick and onLongClick
 * can pass that index to the listeners registered through the two setters. Both listeners must be
 * set before the user taps or long-presses a step, because the handlers call them without a null
 * check.
 */
package com.selrimex.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.recipe.RecipeMaker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class RecipePublishListAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

	private LayoutInflater mInflater;
	private ImageLoadingListener mImageLoadListener;
	private DisplayImageOptions mOptions;
	private RecipeMaker mRecipeMaker;
    private OnRecipePublishItemClickListener mRecipePublishItemClickListener;
    private OnRecipePublishItemLongClickListener mRecipePublishItemLongClickListener;
	
	public RecipePublishListAdapter(Context context, ImageLoadingListener animateFirstListener,DisplayImageOptions options, RecipeMaker recipeMaker){
		mInflater = LayoutInflater.from(context);
		mImageLoadListener = animateFirstListener;
		mOptions = options;
		mRecipeMaker = recipeMaker;
	}
	
	@Override
	public int getCount() {
		// Rounds the step count up to whole rows. With 5 steps, 5/2 + 5%2 = 2 + 1 = 3 rows, and
		// the last row holds only step 4. A null RecipeMaker gives an empty list.
		return mRecipeMaker != null ? (mRecipeMaker.getStepCount() / 2 + mRecipeMaker.getStepCount() % 2)  : 0;
	}

	@Override
	public Object getItem(int position) {
		// Items are reached through the index stored in each half's tag, not through getItem or
		// getItemId.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// Inflates the row layout only when no recycled view is given, and caches its six child
		// views in a ViewHolder on the tag so that recycled rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.recipe_publish_list_item, null);
			
			mViewHolder = new ViewHolder();
			mViewHolder.mLayoutChild1 = (RelativeLayout) convertView.findViewById(R.id.recipe_publish_item_child_1);
			mViewHolder.mLayoutChild2 = (RelativeLayout) convertView.findViewById(R.id.recipe_publish_item_child_2);
			mViewHolder.mRecipePicture1 = (ImageView) convertView.findViewById(R.id.recipe_iv_picture_1);
			mViewHolder.mRecipePicture2 = (ImageView) convertView.findViewById(R.id.recipe_iv_picture_2);
			mViewHolder.mRecipeIndex1 = (TextView) convertView.findViewById(R.id.tv_count_1);
			mViewHolder.mRecipeIndex2 = (TextView) convertView.findViewById(R.id.tv_count_2);
			
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		if(mRecipeMaker != null){
			
			// Row r's first half shows step 2r; for row 2 that is step 4. The label shows
			// step.index + 1 so that numbering starts at 1.
			RecipeMaker.StepView step;
			
			//No.1
			if(position * 2 < mRecipeMaker.getStepCount()){
				step = mRecipeMaker.getStep(position * 2);
				mViewHolder.mRecipeIndex1.setText(""+(step.index + 1));

				ImageLoader.getInstance().displayImage(step.photoFile == null ? null : step.photoFile, mViewHolder.mRecipePicture1, mOptions, mImageLoadListener);
                // The tag holds the absolute step index that onClick and onLongClick read back.
                // This adapter is the click and long-click listener for every half.
                mViewHolder.mLayoutChild1.setTag(position * 2);
                mViewHolder.mLayoutChild1.setOnClickListener(this);
                mViewHolder.mLayoutChild1.setOnLongClickListener(this);
			}
			
			//No.2
			if(position * 2 + 1< mRecipeMaker.getStepCount()){
				step = mRecipeMaker.getStep(position * 2 + 1);
				mViewHolder.mLayoutChild2.setVisibility(View.VISIBLE);
				mViewHolder.mRecipeIndex2.setText(""+(step.index + 1));

				ImageLoader.getInstance().displayImage(step.photoFile == null ? null : step.photoFile, mViewHolder.mRecipePicture2, mOptions, mImageLoadListener);
				mViewHolder.mLayoutChild2.setTag(position * 2 + 1);
                mViewHolder.mLayoutChild2.setOnClickListener(this);
                mViewHolder.mLayoutChild2.setOnLongClickListener(this);
			}else{
				mViewHolder.mLayoutChild2.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}
	
	private class ViewHolder{
		RelativeLayout mLayoutChild1;
		ImageView mRecipePicture1;
		TextView mRecipeIndex1;
		
		RelativeLayout mLayoutChild2;
		ImageView mRecipePicture2;
		TextView mRecipeIndex2;
	}

    @Override
    public void onClick(View v) {
        int stepPosition;
        // Only the two halves trigger the callback. The Integer tag is the step index set in
        // getView.
        switch (v.getId()) {
            case R.id.recipe_publish_item_child_1:
            case R.id.recipe_publish_item_child_2:
                stepPosition =(Integer) v.getTag();
                mRecipePublishItemClickListener.onRecipePublishItemClick(stepPosition);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int stepPosition;
        switch (v.getId()) {
            case R.id.recipe_publish_item_child_1:
            case R.id.recipe_publish_item_child_2:
                stepPosition =(Integer) v.getTag();
                mRecipePublishItemLongClickListener.onRecipePublishItemLongClick(stepPosition);
                break;

            default:
                break;
        }
        // Returning false leaves the long press unconsumed, so Android can also deliver onClick
        // for the same press when it ends.
        return false;
    }

    public void setOnRecipePublishItemClickListener(OnRecipePublishItemClickListener listener) {
        this.mRecipePublishItemClickListener = listener;
    }

    public void setOnRecipePublishItemLongClickListener(OnRecipePublishItemLongClickListener listener) {
        this.mRecipePublishItemLongClickListener = listener;
    }

    /**
     * Receives the zero-based absolute step index of the tapped half.
     */
    public interface OnRecipePublishItemClickListener {
        void onRecipePublishItemClick(int position);
    }

    public interface OnRecipePublishItemLongClickListener{
        void onRecipePublishItemLongClick(int position);
    }
}
