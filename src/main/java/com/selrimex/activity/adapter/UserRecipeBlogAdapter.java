/*
 * Shows a list of recipe blogs, each with its main photo, name, date, text and a preview of up to
 * five comments. Callers feed data through addData, removeBlog and addComment, each of which
 * refreshes the list, and toggle the delete button with setIsDelete. getView binds each row and
 * registers this adapter as the click listener of its buttons, image and comment avatars. Each
 * clicked view carries a tag set during binding (a row position, a photo URL or a creator id).
 * onClick reads that tag and forwards it to the RecipeBlogListener registered through
 * setRecipeBlogListener.
 */
package com.selrimex.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.recipe.RecipeBlog;
import com.selrimex.recipe.RecipeBlogComment;
import com.selrimex.utils.TimeUtils;
import com.selrimex.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示某位用户的菜刊列表
 */
public class UserRecipeBlogAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Display options for blog main photos, built once in the constructor. All three placeholder
	 * states share one default thumbnail.
	 */
	private DisplayImageOptions mRecipeBlogOptions;
	/**
	 * Display options for commenter avatars, with the default avatar as stub, empty-URI and
	 * failure image.
	 */
	private DisplayImageOptions mCommentUserOptions;
    private Context mContext;
    private List<RecipeBlog> mRecipeBlogs = new ArrayList<RecipeBlog>();
    /**
     * Every image in this adapter, main photos and avatars alike, reports to this single listener.
     */
    private ImageLoadingListener mAnimateFirstListener; // 图片加载监听器采用同一个
    /**
     * Read on every bind, so changing it affects rows as they are next drawn.
     */
    private boolean isDelete = false;   //是否允许删除

    public UserRecipeBlogAdapter(Context context,ImageLoader imageLoader,ImageLoadingListener animateFirstListener) {
        this.mContext = context;
		this.mAnimateFirstListener = animateFirstListener;
		//菜刊主图设置
		mRecipeBlogOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_recipe_detail_thumb_default)
				.showImageForEmptyUri(R.drawable.bg_recipe_detail_thumb_default)
				.showImageOnFail(R.drawable.bg_recipe_detail_thumb_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new SimpleBitmapDisplayer()).build();
		//用户头像显示设置
		mCommentUserOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_user_avatar_default_80)
				.showImageForEmptyUri(R.drawable.bg_user_avatar_default_80)
				.showImageOnFail(R.drawable.bg_user_avatar_default_80)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new SimpleBitmapDisplayer()).build();
    }

    /**
     * When isInit is true the old items are cleared first, so the list is replaced. Otherwise the
     * new page is appended after the existing items.
     */
    public void addData(List<RecipeBlog> list, boolean isInit){
        if(mRecipeBlogs != null){
            if(isInit){
                removeData();
            }
            mRecipeBlogs.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Clears the items without notifying the view. addData relies on this because it notifies once
     * after refilling.
     */
    public void removeData(){
        if(mRecipeBlogs != null ){
            mRecipeBlogs.clear();
        }
    }
    /**
     * 删除某篇菜刊
     * @param position
     */
    public void removeBlog(int position){
        // Positions at or past the end are ignored, so a stale index from a delete click does
        // nothing once the list has shrunk.
        if(mRecipeBlogs != null && position < mRecipeBlogs.size()){
            mRecipeBlogs.remove(position);
            notifyDataSetChanged();
        }
    }

    public void setIsDelete(boolean flag){
        this.isDelete = flag;
    }

    /**
     * 添加一条评论
     * @param comment
     */
    public void addComment(RecipeBlogComment comment, String blogId){
        // Only the first blog whose id equals blogId gets the comment, and the loop stops there.
        if(mRecipeBlogs != null){
            for(int i=0; i < mRecipeBlogs.size(); i++ ){
                if(blogId.equals(mRecipeBlogs.get(i).getId())){
                    // Inserted at index 0, so the new comment appears first and falls within the
                    // five-comment preview.
                    mRecipeBlogs.get(i).getBlogComments().add(0, comment);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mRecipeBlogs.size();
    }

    @Override
    public Object getItem(int position) {
        return mRecipeBlogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids follow the list order and change after a
        // removal.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        // First use of a row view: inflate the layout and cache its children in a ViewHolder tag.
        // Reused views fetch that holder instead.
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.user_recipe_blog_item, null);
            holder = ViewHolder.findCacheView(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // A null entry leaves the reused row showing whatever it displayed before.
        RecipeBlog blog = mRecipeBlogs.get(position);
        if(blog!=null){
            String imgUrl = Utils.getImageUrlBySize(mContext, blog.getMainPhoto(), holder.mBlogPic);
            ImageLoader.getInstance().displayImage(imgUrl, holder.mBlogPic, mRecipeBlogOptions, mAnimateFirstListener);
            holder.mBlogName.setText(blog.getName() + "");
            holder.mBlogCreateDate.setText(TimeUtils.timeToDate(blog.getCreateDateTime()));
            holder.mBlogDesc.setText(blog.getContent());
            // Bound on every call because reused rows may have last shown a different setting.
            holder.mBlogDelete.setVisibility(isDelete?View.VISIBLE:View.GONE);
            //设置监听器
            holder.mBlogComment.setOnClickListener(this);
            // All clickable parts route to this adapter's onClick, which tells them apart by view
            // id.
            holder.mBlogShare.setOnClickListener(this);
            holder.mBlogDelete.setOnClickListener(this);
            holder.mBlogPic.setOnClickListener(this);
            //设置tag
            holder.mBlogComment.setTag(position);
            // Row positions stored as Integer tags are cast back in onClick. The photo tag is a
            // string and goes to blogImage.
            holder.mBlogShare.setTag(position);
            holder.mBlogDelete.setTag(position);
            holder.mBlogPic.setTag(blog.getMainPhoto());
            // The comment area is rebuilt for every bind, because a reused row still holds the
            // previous blog's comments.
            addCommentView(holder, blog.getBlogComments(), position);
        }

        return convertView;
    }

    /**
     * 在评论的摘要处添加最多5条评论
     * @param holder
     * @param comments
     */
    void addCommentView(ViewHolder holder, List<RecipeBlogComment> comments, int position){
    	//如果没有评论
        if(comments == null || comments.size() == 0){
            // An empty or null comment list gets a single "no comments" text view at 16sp and
            // hides the more button.
            TextView mTextComment = new TextView(mContext);
            mTextComment.setText(R.string.text_comment_empty);
            mTextComment.setTextSize(16);
            mTextComment.setTextColor(mContext.getResources().getColor(R.color.color_text_3));
            mTextComment.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            holder.mLayoutComment.removeAllViews();
            holder.mLayoutComment.addView(mTextComment);
            holder.mBlogCommentMore.setVisibility(View.GONE);
        }else{
            // Old children are removed before the new ones are added, so comments from a previous
            // blog never pile up in the container.
            holder.mLayoutComment.removeAllViews();
        	// The loop breaks after index 4, so at most five comments are shown. For example, with
        	// three comments it adds entry 0, a divider, entry 1, a divider, and entry 2.
        	for(int i=0; i<comments.size(); i++){
        		RecipeBlogComment comment = comments.get(i);
        		View viewComments = LayoutInflater.from(mContext).inflate(R.layout.userhome_comments_list_item, null);
        		ImageView commentAvatar = (ImageView)viewComments.findViewById(R.id.iv_user_header_pic);
        		TextView commentName = (TextView)viewComments.findViewById(R.id.tv_user_nickname);
        		TextView commentDesc = (TextView)viewComments.findViewById(R.id.tv_comment_describe);
        		TextView commentDate = (TextView)viewComments.findViewById(R.id.tv_comment_date);
        		commentAvatar.setOnClickListener(this);
                // The avatar's tag holds the creator id, which onClick turns into a string for
                // blogNickName.
                commentAvatar.setTag(comment.getCreatorId());
        		ImageLoader.getInstance().displayImage(comment.getCreatorAvator(), commentAvatar,
        				mCommentUserOptions, mAnimateFirstListener);
        		commentName.setText(comment.getCreatorName());
        		commentDesc.setText(comment.getComment());
        		commentDate.setText(TimeUtils.timeToDate(comment.getCreateDateTime()));
        		//添加评论List
        		holder.mLayoutComment.addView(viewComments);
        		//添加分割线
        		if( i != (comments.size()-1) && comments.size() > 1){
            		// A divider follows every entry except the last one in the list. It is 1 pixel
            		// tall and has 20 pixels of margin above and below.
            		View viewDivider = new View(mContext); //分割线
                    viewDivider.setBackgroundColor(mContext.getResources().getColor(R.color.divider_color_3)); //分割线颜色
                    LinearLayout.LayoutParams dividerLayoutParams=new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    dividerLayoutParams.setMargins(0, 20, 0, 20);
                    viewDivider.setLayoutParams(dividerLayoutParams);
                    holder.mLayoutComment.addView(viewDivider);
                    //添加分割线结束
        		}
        		if(i==4){
        			break;
        		}
        	}
    		Utils.logDebug("recipeblog", "comment count ="+comments.size()+" / position ="+position);
        	//添加更多按钮
    		if(comments.size() > 5){
                // The more button appears only when there are more than five comments, such as six
                // or more. Its tag holds the row position for blogMoreClick.
                holder.mBlogCommentMore.setVisibility(View.VISIBLE);
                holder.mBlogCommentMore.setOnClickListener(this);
                holder.mBlogCommentMore.setTag(position);
    		}else{
                holder.mBlogCommentMore.setVisibility(View.GONE);
    		}
        }
    }

    /**
     * Holds the child views of one row, filled once by findCacheView and kept as the row's tag.
     */
    static class ViewHolder{
        private ImageView mBlogPic; //菜刊主图
        private TextView mBlogName; //菜刊名称
        private TextView mBlogCreateDate; //创建日期
        private TextView mBlogDesc; //菜刊描述
        private TextView mBlogComment; //评论
        private TextView mBlogShare; //分享
        private TextView mBlogDelete; //删除
        private TextView mBlogCommentMore; //更多评论
        private LinearLayout mLayoutComment; //设置评论

        public static ViewHolder findCacheView(View view){
            ViewHolder holder = new ViewHolder();
            holder.mBlogPic = (ImageView)view.findViewById(R.id.recipe_blog_picture);
            holder.mBlogName = (TextView)view.findViewById(R.id.recipe_blog_name);
            holder.mBlogCreateDate = (TextView)view.findViewById(R.id.recipe_blog_time);
            holder.mBlogDesc = (TextView)view.findViewById(R.id.recipe_blog_desc);
            holder.mBlogComment = (TextView)view.findViewById(R.id.recipe_blog_comment);
            holder.mBlogShare = (TextView)view.findViewById(R.id.recipe_blog_share);
            holder.mBlogDelete = (TextView)view.findViewById(R.id.recipe_blog_delete);
            holder.mBlogCommentMore = (TextView)view.findViewById(R.id.recipe_blog_comment_more);
            holder.mLayoutComment = (LinearLayout)view.findViewById(R.id.llayout_recipe_blog_comment);
            return holder;
        }
    }

    /**
     * Callbacks for row actions. Position-based methods receive the row index from the clicked
     * view's tag, blogImage receives the main photo value, and blogNickName receives a commenter's
     * creator id.
     */
    public interface RecipeBlogListener{
        void blogCommentClick(int position);
        void blogShareClick(int position);
        void blogMoreClick(int position);
        void blogDeleteClick(int position);
        void blogImage(String mainPhoto);
        void blogNickName(String userId);
    }

    /**
     * Used on every click without a null check, so a listener has to be set before rows can be
     * clicked.
     */
    private RecipeBlogListener mRecipeBlogListener;

    public void setRecipeBlogListener(RecipeBlogListener mRecipeBlogListener){
        this.mRecipeBlogListener = mRecipeBlogListener;
    }

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the clicked view. Avatar views come from the comment item
		// layout, and the other ids belong to the row layout.
		switch (v.getId()) {
        case R.id.iv_user_header_pic:
        	//点击评论用户昵称
        	mRecipeBlogListener.blogNickName(String.valueOf(v.getTag()));
        	break;
		case R.id.recipe_blog_comment: //评论
			mRecipeBlogListener.blogCommentClick((Integer)v.getTag());
			break;
		case R.id.recipe_blog_share: //分享
			mRecipeBlogListener.blogShareClick((Integer)v.getTag());
			break;
		case R.id.recipe_blog_delete: //删除
			mRecipeBlogListener.blogDeleteClick((Integer)v.getTag());
			break;
		case R.id.recipe_blog_picture: //菜刊主图点击
			mRecipeBlogListener.blogImage((String) v.getTag());
			break;
		case R.id.recipe_blog_comment_more: //更多评论
			mRecipeBlogListener.blogMoreClick((Integer)v.getTag());
			break;
		}
	}

}
