/*
 * Shows a pull-to-refresh list of kitchen users fetched through DataCenterUser, with the first
 * user of each result moved into a header above the list. onCreateView builds the views, shows the
 * loading layout and starts the first fetch, and onRefresh repeats it. Both fetches feed
 * mGetKitchenCallback, which switches between the list and an error text and stores the refresh
 * time that onInitLastTime reads back. Tapping the header avatar or a list row opens either the
 * signed-in user's own home page or another user's page, chosen by comparing user ids.
 */
package com.selrimex.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.account.Ketchener;
import com.selrimex.account.User;
import com.selrimex.activity.HomePageFragmentActivity;
import com.selrimex.activity.UserHomeActivity;
import com.selrimex.activity.UserHomeOtherActivity;
import com.selrimex.activity.adapter.HotKitchenListAdapter;
import com.selrimex.activity.view.XListView;
import com.selrimex.data.ApiResultListener;
import com.selrimex.data.DataCenterUser;
import com.selrimex.net.api.ApiGetKetcheners;
import com.selrimex.utils.IntervalUtil;
import com.selrimex.utils.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

public class HotKitchenFragment extends BaseFragment implements XListView.IXListViewListener ,HotKitchenListAdapter.OnHotKitchenListItemClickListener{
	
	private RelativeLayout mErrorLayout;
	private RelativeLayout mLoadingLayout;
	private TextView mErrorLayoutTv;
	
	private XListView mListView;
	private HotKitchenListAdapter mListAdapter;
	
	//List Header
	private RelativeLayout mListHeader;
	
	private ImageView mHeaderUserIcon;
	private TextView mHeaderUserName;
	private TextView mHeaderFansNum;
	private TextView mHeaderAttentionNum;
	/**
	 * First entry of the latest non-empty result, shown in the header instead of the list; while
	 * it is null the header stays unfilled and avatar taps do nothing.
	 */
	private Ketchener mTopKetchener;
	
	private DisplayImageOptions mOptions;
	
    //获得热点厨娘
	private ApiResultListener<ApiGetKetcheners.KetchenerResposne> mGetKitchenCallback = new ApiResultListener<ApiGetKetcheners.KetchenerResposne>() {
		// Hides the loading layout on every call. A finished call with code 0 and an empty list
		// shows the no-data text, and one with a non-empty list shows the data. Anything else
		// (unfinished, nonzero code or null list) shows the fetch-error text. Every path calls
		// stopRefresh, so a pull-to-refresh spinner is always closed.
		@Override
		public void onResult(ApiGetKetcheners.KetchenerResposne t, boolean isFinished) {
			mLoadingLayout.setVisibility(View.GONE);
			if(isFinished && t.getRetCode()==0 && t.getKitcher()!=null){
				if(t.getKitcher().size()==0){
					showErrorText(R.string.text_recipe_list_no_data);
					mListView.stopRefresh();
				}else{
					mListView.setVisibility(View.VISIBLE);
					mErrorLayout.setVisibility(View.GONE);
					
					List<Ketchener> kitcheners = t.getKitcher();
					
					// remove(0) takes the header entry out of the returned list, so the adapter
					// gets only the rest: a result of 5 users puts 1 in the header and 4 rows in
					// the list, and a result of 1 leaves the list empty.
					mTopKetchener = kitcheners.remove(0);
					updateHeaderView();
					mListAdapter.setHotKitcheners(kitcheners);
					
					// Written under the same key that onInitLastTime reads, and only after a
					// successful non-empty load.
					SharedPreferencesUtils.setLongPreference(mContext, "lastRefreshTime_Hotkitchen", System.currentTimeMillis());
					mListView.stopRefresh();
				}
				
			}else{
				showErrorText(R.string.text_get_recipes_error);
				mListView.stopRefresh();
			}
		}
	};
	
	private void updateHeaderView(){
		if(mTopKetchener != null){
			User user = mTopKetchener.getUser();
			ImageLoader.getInstance().displayImage(user.getAvatar(), mHeaderUserIcon, mOptions,  null);
			mHeaderUserName.setText(user.getNickname());
			mHeaderFansNum.setText(""+user.getFollowCount());
			mHeaderAttentionNum.setText(""+user.getFocusCount());
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View root=inflater.inflate(R.layout.activity_hot_kitchen_layout, null);
		
		mErrorLayout = (RelativeLayout)root.findViewById(R.id.rlayout_list_error);
		mErrorLayoutTv = (TextView)mErrorLayout.findViewById(R.id.tv_list_error);
		mLoadingLayout = (RelativeLayout)root.findViewById(R.id.rlayout_loading);
		//init List Header
		mListHeader = (RelativeLayout)inflater.inflate(R.layout.hot_kitchen_list_view_header, null);
		mHeaderUserIcon = (ImageView)mListHeader.findViewById(R.id.user_icon);
		mHeaderUserName = (TextView)mListHeader.findViewById(R.id.user_name);
		mHeaderFansNum = (TextView)mListHeader.findViewById(R.id.fans_num);
		mHeaderAttentionNum = (TextView)mListHeader.findViewById(R.id.attention_num);
		
		mHeaderUserIcon.setOnClickListener(topKetchenerOnClickListener);
		
		//初始化ListView
		mListView = (XListView)root.findViewById(R.id.list);
		// Added before setAdapter, which older ListView versions require for header views.
		mListView.addHeaderView(mListHeader);
		mListView.setPullRefreshEnable(true);
		// Load-more stays off, matching the empty onLoadMore; only pull-to-refresh triggers
		// further fetches.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		
		mListAdapter = new HotKitchenListAdapter(mContext);
		mListAdapter.setOnHotKitchenListItemClickListener(this);
		mListView.setAdapter(mListAdapter);
		mListView.setVisibility(View.GONE);
		
		//数据获取，显示
		mErrorLayout.setVisibility(View.GONE);
		mLoadingLayout.setVisibility(View.VISIBLE);
		
		mOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.hot_kitchen_default_img_big)
		.showImageForEmptyUri(R.drawable.hot_kitchen_default_img_big)
		.showImageOnFail(R.drawable.hot_kitchen_default_img_big)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.cacheOnDisc(true)
		.displayer(new SimpleBitmapDisplayer())
		.build();

		// The first load passes false as the first argument, while onRefresh passes true;
		// otherwise the calls match and share one callback.
		DataCenterUser.getInstance(mContext).getKencheners(false, "", mGetKitchenCallback);
		
		// Requires the host to be a HomePageFragmentActivity; the cast throws otherwise.
		mListView.setOnScrollListener(((HomePageFragmentActivity)getActivity()).cqOnScrollListener);
		return root;
	}
	
	private void showErrorText(int resId){
		mErrorLayoutTv.setText(resId);
		mErrorLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}
	
	
	@Override
	public void onRefresh(boolean fromMerchant) {
		DataCenterUser.getInstance(mContext).getKencheners(true, "", mGetKitchenCallback);
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onInitLastTime() {
		// When no refresh time has been stored yet, the default is the current time, so the label
		// shows an interval starting now.
		Long lastRefreshTime = SharedPreferencesUtils.getLongPreference(mContext, "lastRefreshTime_Hotkitchen", System.currentTimeMillis());
		mListView.setRefreshTime(IntervalUtil.getRefreshTime(mContext,lastRefreshTime));
	}

	
	private View.OnClickListener topKetchenerOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mTopKetchener != null){
				startUserActivity(mTopKetchener);
			}
		}
	};
	
	
	/**
	 * A compareTo result of 0 means the ids are equal strings, so the signed-in user's own page
	 * opens with no extra. Otherwise UserHomeOtherActivity receives the id as "creatorId". Because
	 * of the && short-circuit, getUserId is only called while signed in.
	 */
	public void startUserActivity(Ketchener ketcher) {
		Intent mIntent = null;
		
		User user = ketcher.getUser();
		String idInKetcher = user.getId();
		if (isLogin() && getUserId().compareTo(idInKetcher) == 0) {
			mIntent = new Intent(mContext, UserHomeActivity.class);
		} else {
			mIntent = new Intent(mContext, UserHomeOtherActivity.class);
			mIntent.putExtra("creatorId", idInKetcher);
		}
		startActivity(mIntent);
	}

	@Override
	public ListView getListView(){
		return mListView;
	}

	@Override
	public void onListItemClick(int position) {
		// The size check skips any position beyond the adapter's list, so an out-of-range index
		// opens nothing.
		if(mListAdapter.getHotKetcheners().size() > position){
			Ketchener ketcher = (Ketchener) mListAdapter.getHotKetcheners().get(position);
			startUserActivity(ketcher);
		}
	}
	
}
