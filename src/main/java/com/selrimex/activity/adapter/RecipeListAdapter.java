/*
 * Fills a recipe list whose rows show a photo, name, star rating or a no-score label, creation
 * date and four counters. addData both appends pages and manages a provisional batch: a batch
 * added with isRefreshable false is remembered in cacheList, and the next refreshable batch first
 * removes it if every remembered entry is still present. addData calls notifyDataSetChanged, while
 * removeData and removeItem change the list without notifying. Image options are built while rows
 * are inflated, not in the constructor.
 */
package com.selrimex.activity.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.recipe.Recipe;
import com.selrimex.utils.TimeUtils;
import com.selrimex.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class RecipeListAdapter extends BaseAdapter {

    protected List<Recipe> recipeList = new ArrayList<Recipe>();

    /**
     * Holds the last batch added with isRefreshable false, so it can be taken out again when
     * refreshable data arrives.
     */
    protected List<Recipe> cacheList = new ArrayList<Recipe>();

    private ViewHolder mViewHolder;

    protected LayoutInflater mInflater;

    protected DisplayImageOptions mOptions;
    protected ImageLoadingListener mImageLoadListener;

    protected Context mContext;

    public RecipeListAdapter(Context context, ImageLoader imageLoader,
                             ImageLoadingListener animateFirstListener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mImageLoadListener = animateFirstListener;
    }

    /**
     * Example: with [A,B], addData([C], false, false) sets cacheList to [C] and the list to
     * [A,B,C]; addData([D], true, false) then finds C present, removes it, clears the cache and
     * gives [A,B,D]. isRefresh clears the list but not cacheList, so a non-empty cache then fails
     * containsAll and stays. An empty cache always passes containsAll and removes nothing.
     */
    public void addData(List<Recipe> datas, boolean isRefreshable, boolean isRefresh) {
        if (recipeList != null) {
            if (isRefresh)
                removeData();
            if (!isRefreshable) {
                cacheList.clear();
                cacheList.addAll(datas);
            } else {
                if (recipeList.containsAll(cacheList)) {
                    // removeAll drops every element equal to a cached one, including equal entries
                    // that came from other batches.
                    recipeList.removeAll(cacheList);
                    cacheList.clear();
                }
            }
            recipeList.addAll(datas);
            notifyDataSetChanged();
        }
    }

    public void removeData() {
        if (recipeList != null)
            recipeList.clear();
    }

    /**
     * The index must lie inside the list or List.remove throws IndexOutOfBoundsException; no
     * notification is sent here.
     */
    public void removeItem(int index) {
        if (recipeList != null) {
            recipeList.remove(index);
        }
    }

    @Override
    public int getCount() {
        return recipeList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only for an empty list; any other out-of-range position still throws.
        return recipeList.size() > 0 ? recipeList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Null observers are skipped, since the superclass's observable rejects null with
     * IllegalArgumentException.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.recipe_list_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.recipePic = (ImageView) convertView
                    .findViewById(R.id.iv_recipe_list_pic);
            mViewHolder.recipeName = (TextView) convertView
                    .findViewById(R.id.tv_recipe_list_name);
            mViewHolder.ratBarAvgScore = (RatingBar) convertView
                    .findViewById(R.id.rtBar_recipe_list_avg_score);
            mViewHolder.scoreNull = (TextView) convertView
                    .findViewById(R.id.tv_recipe_score_null);
            mViewHolder.createDate = (TextView) convertView
                    .findViewById(R.id.tv_recipe_create_date);
            mViewHolder.collectCount = (TextView) convertView
                    .findViewById(R.id.tv_recipe_list_collect);
            mViewHolder.commentCount = (TextView) convertView
                    .findViewById(R.id.tv_recipe_list_comment);
            mViewHolder.scoreCount = (TextView) convertView
                    .findViewById(R.id.tv_recipe_list_score);
            mViewHolder.shareCount = (TextView) convertView
                    .findViewById(R.id.tv_recipe_list_share);

            // Options are rebuilt each time a new row is inflated and shared by all rows through
            // the field. The same default drawable is shown while loading, for an empty URI and on
            // failure, and images are cached in memory and on disk and scaled exactly to the view.
            mOptions = new DisplayImageOptions.Builder()
                    .showStubImage(
                            R.drawable.bg_recipe_detail_thumb_default)//加载过程图片
                    .showImageForEmptyUri(
                            R.drawable.bg_recipe_detail_thumb_default)//uri为空图片
                    .showImageOnFail(R.drawable.bg_recipe_detail_thumb_default)//加载失败图片
                    .cacheInMemory(true).cacheOnDisc(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .displayer(new SimpleBitmapDisplayer()).build();
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Rows are only bound when data exists; the position is used as given.
        if (recipeList.size() != 0) {
            Recipe recipeListItem = recipeList.get(position);
            mViewHolder.recipeName.setText(recipeListItem.getName());

            // A recipe with no ratings shows the no-score label in place of the bar; otherwise the
            // bar shows getStar(). Both views get their visibility set each time because rows are
            // recycled.
            if(recipeListItem.getStarCount() == 0){
                mViewHolder.ratBarAvgScore.setVisibility(View.GONE);
                mViewHolder.scoreNull.setVisibility(View.VISIBLE);
            }else {
                mViewHolder.scoreNull.setVisibility(View.GONE);
                mViewHolder.ratBarAvgScore.setRating(recipeListItem.getStar());
                mViewHolder.ratBarAvgScore.setVisibility(View.VISIBLE);
            }

            //创建时间
            String dateTime = recipeListItem.getCreateDateTime();
            // A null time goes to setText unchanged, which leaves the field empty rather than
            // showing a recycled row's old date.
            if(dateTime != null){
                dateTime = TimeUtils.timeToDate(dateTime);
                mViewHolder.createDate.setText(dateTime);
            }else{
                mViewHolder.createDate.setText(dateTime);
            }

            // Appending "" turns the counts into strings; setText with an int would be read as a
            // string resource id.
            mViewHolder.collectCount
                    .setText(recipeListItem.getFavoriteCount() + "");
            mViewHolder.commentCount
                    .setText(recipeListItem.getCommentCount() + "");
            mViewHolder.scoreCount.setText(recipeListItem.getStarCount() + "");
            mViewHolder.shareCount.setText(recipeListItem.getShareCount() + "");
            // Utils picks the URL from the main photo and the target ImageView, and it is then
            // loaded with the options built above.
            String url = Utils.getImageUrlBySize(mContext,recipeListItem.getMainPhoto(),mViewHolder.recipePic);
            ImageLoader.getInstance().displayImage(url, mViewHolder.recipePic,
                    mOptions, mImageLoadListener);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView recipePic;
        TextView recipeName;
        TextView scoreNull;
        RatingBar ratBarAvgScore;
        TextView createDate;
        TextView collectCount;
        TextView commentCount;
        TextView scoreCount;
        TextView shareCount;
    }

}
