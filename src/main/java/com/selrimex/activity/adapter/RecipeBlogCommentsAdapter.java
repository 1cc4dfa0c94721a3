/*
 * Shows blog comments as one rounded card split into rows, each with the commenter's avatar, name,
 * comment text and a formatted time. Data arrives through setData, which either appends a page or
 * replaces everything, and removeItem drops one entry; both call notifyDataSetChanged so the list
 * redraws. getView picks top, middle or bottom styling by comparing the row's position with the
 * current list size, so adding or removing entries changes which row carries the bottom corners.
 */
package com.selrimex.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.recipe.RecipeBlogComment;
import com.selrimex.utils.IntervalUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class RecipeBlogCommentsAdapter extends BaseAdapter {

    /**
     * Never reassigned, so it starts empty and is the only source for getCount and getView.
     */
    private List<RecipeBlogComment> blogCommentList = new ArrayList<RecipeBlogComment>();

    private LayoutInflater mInflater;

    private DisplayImageOptions mOptions;
    private ImageLoadingListener mImageLoadListener;

    /**
     * Holds whichever row holder was bound last; it only has meaning inside a single getView call.
     */
    private ViewHolder mViewHolder;

    private Context mContext;

    private class ViewHolder {
        ImageView creatorAvator;
        TextView creatorNickName;
        TextView recipeComment;
        TextView createDataTime;
        View viewDivider;
        RelativeLayout layoutCommentItem;
    }

    /**
     * Keeps the options and listener used for every avatar load, and the context needed to format
     * times.
     */
    public RecipeBlogCommentsAdapter(Context context, ImageLoader imageLoader,
                                     DisplayImageOptions options, ImageLoadingListener animateFirstListener) {
        mInflater = LayoutInflater.from(context);
        mImageLoadListener = animateFirstListener;
        mOptions = options;
        mContext = context;
    }

    /**
     * With isRefresh true the list is cleared first, so the new page replaces the data; with false
     * the page is appended after the existing comments. The list argument must not be null, since
     * addAll reads it.
     */
    public void setData(List<RecipeBlogComment> list, boolean isRefresh) {

        if (blogCommentList != null) {
            if (isRefresh)
                blogCommentList.clear();
            blogCommentList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Indexes at or past the size are ignored; a negative index reaches List.remove and throws
     * IndexOutOfBoundsException.
     */
    public void removeItem(int index) {
        if (blogCommentList.size() != 0 && index < blogCommentList.size()) {
            blogCommentList.remove(index);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return blogCommentList.size();
    }

    @Override
    public Object getItem(int position) {
        return blogCommentList.get(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.recipe_comments_list_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.layoutCommentItem = (RelativeLayout) convertView.findViewById(R.id.rlayout_comment_item);
            mViewHolder.viewDivider = convertView.findViewById(R.id.view_divider);
            mViewHolder.creatorAvator = (ImageView) convertView.findViewById(R.id.iv_user_header_pic);
            mViewHolder.creatorNickName = (TextView) convertView.findViewById(R.id.tv_user_nickname);
            mViewHolder.recipeComment = (TextView) convertView.findViewById(R.id.tv_comment_describe);
            mViewHolder.createDataTime = (TextView) convertView.findViewById(R.id.tv_comment_date);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Each branch sets the divider, margins, padding and background together, because a
        // recycled row may still carry another position's styling. For three comments, row 0 gets
        // the top corners and a 30px top margin, row 1 the centre style, and row 2 the bottom
        // corners, a 30px bottom margin and no divider. A single comment gets only the top style,
        // since position 0 is tested first.
        if (position == 0) {
            mViewHolder.viewDivider.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins and padding here are raw pixels, not dp.
            layoutParams.setMargins(30, 30, 30, 0);
            mViewHolder.layoutCommentItem.setLayoutParams(layoutParams);
            mViewHolder.layoutCommentItem.setPadding(20,20,20,0);
            mViewHolder.layoutCommentItem.setBackgroundResource(R.drawable.layout_comment_top_corner);

        } else if (position == (blogCommentList.size() - 1)) {

            // The last row hides its divider and adds bottom padding so the card closes under the
            // final comment.
            mViewHolder.viewDivider.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(30, 0, 30, 30);
            mViewHolder.layoutCommentItem.setLayoutParams(layoutParams);
            mViewHolder.layoutCommentItem.setPadding(20,20,20,20);
            mViewHolder.layoutCommentItem.setBackgroundResource(R.drawable.layout_comment_bottom_corner);

        } else {

            mViewHolder.viewDivider.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(30, 0, 30, 0);
            mViewHolder.layoutCommentItem.setLayoutParams(layoutParams);
            mViewHolder.layoutCommentItem.setPadding(20,20,20,0);
            mViewHolder.layoutCommentItem.setBackgroundResource(R.drawable.layout_comment_center_corner);
        }

        // Guards the lookup for an empty list; with getCount at 0 the list view does not normally
        // ask for rows.
        if (blogCommentList.size() != 0) {

            RecipeBlogComment blogCommentListItem = blogCommentList.get(position);
            ImageLoader.getInstance().displayImage(blogCommentListItem.getCreatorAvator(), mViewHolder.creatorAvator,
                    mOptions, mImageLoadListener);
            mViewHolder.recipeComment.setText(blogCommentListItem.getComment());
            mViewHolder.creatorNickName.setText(blogCommentListItem.getCreatorName());

            // The time text comes from IntervalUtil, given the context and the comment's stored
            // creation time.
            mViewHolder.createDataTime.setText(IntervalUtil.getListTime(mContext, blogCommentListItem.getCreateDateTime()));
        }

        return convertView;
    }
}
