/*
 * Shows a check-in dialog built from a check-in response passed in the intent under the extra
 * "checkinfo". The title shows the day count, a button shows the points, and a grid lists one cell
 * per reward entry plus one trailing "...." cell. Tapping the points button asks the user data
 * center to check in the logged-in user and closes the dialog at once, while the asynchronous
 * result is reported only by a toast. CheckInfoAdapter binds each entry to a recycled cell whose
 * child views are cached in a ViewHolder stored as the view tag.
 */
package com.selrimex.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrimex.R;
import com.selrimex.data.ApiResultListener;
import com.selrimex.data.DataCenterUser;
import com.selrimex.net.api.ApiCheckIn;
import com.selrimex.net.api.ApiCheckInfo;
import com.selrimex.net.entity.CheckInfoEntity;
import com.selrimex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CheckInfoActivity extends Activity implements View.OnClickListener {

    public static final String TAG = CheckInfoActivity.class.getSimpleName();

    public static final int RESULT_CODE_OK = 1;

    public static final int RESULT_CODE_CANCEL = 2;

    private ApiCheckInfo.CheckInfoResponse mResponse;

    private TextView mTitle;

    private Button mCoinButton;

    private GridView mGridView;

    private CheckInfoAdapter mAdapter;

    private int mItemPadding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkinfo_dialog);
        // initView reads from this response straight away, so callers must put a CheckInfoResponse
        // under "checkinfo" before starting the activity.
        mResponse = (ApiCheckInfo.CheckInfoResponse) getIntent().getSerializableExtra("checkinfo");
        initView();
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.checkinfo_title);
        mGridView = (GridView) findViewById(R.id.checkinfo_list);
        // A fully transparent drawable (color 0) replaces the default selector, so tapped cells
        // show no highlight.
        mGridView.setSelector(new ColorDrawable(0));
        mCoinButton = (Button) findViewById(R.id.points);

        // The string resource is a format string whose placeholder is filled with the day count
        // from the response.
        String title = String.format(getString(R.string.checkinfo_title), mResponse.getDays());
        mTitle.setText(title);
        String points = String.format(getString(R.string.checkinfo_coin), mResponse.getPoints());
        mCoinButton.setText(points);
        mAdapter = new CheckInfoAdapter(this, mResponse.getCheckinfos());
        mGridView.setAdapter(mAdapter);
        mCoinButton.setOnClickListener(this);
        // Top padding for the trailing "...." cell is one quarter of the item height; for example,
        // a 120px item height gives 30px.
        mItemPadding = getResources().getDimensionPixelSize(R.dimen.check_in_item_height) / 4;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.points:
                checkIn();
                // finish() runs right after the request is started, not when it completes, so the
                // dialog closes before the result toast appears.
                finish();
                break;
        }
    }

    private void checkIn() {
        // When no user is logged in, nothing is sent and no toast is shown, but onClick still
        // closes the dialog.
        if(DataCenterUser.getInstance(this).isLogin()){
        	String userId = DataCenterUser.getInstance(this).getmUserId();
        	DataCenterUser.getInstance(this).checkIn(userId, new ApiResultListener<ApiCheckIn.CheckInResponse>() {
				
				@Override
				public void onResult(ApiCheckIn.CheckInResponse t, boolean isFinished) {
					// Return code 0 means the coins were granted, and 106 maps to the access-token
					// timeout message; a null response or any other code shows the generic failure
					// toast, and isFinished is not consulted.
					if ((t != null) && (t.getRetCode() == 0)) {
						Utils.toast(CheckInfoActivity.this, R.string.get_coin, Toast.LENGTH_SHORT);
					} else if (t != null && t.getRetCode() == 106) {
						Utils.toast(CheckInfoActivity.this, R.string.text_info_access_token_timeout, Toast.LENGTH_SHORT);
					} else {
						Utils.toast(CheckInfoActivity.this, R.string.get_coin_failed, Toast.LENGTH_SHORT);
					}
				}
			});
        }
    }

    /**
     * Adapter for the reward grid, with one cell per entry plus one extra trailing cell.
     */
    private class CheckInfoAdapter extends BaseAdapter {

        private List<CheckInfoEntity> entitys = new ArrayList<CheckInfoEntity>();

        private LayoutInflater mInflater;

        /**
         * Copies the given entries into its own list; a null or empty list leaves the adapter
         * empty, so getCount returns 0 and not even the trailing cell is shown.
         */
        public CheckInfoAdapter(Context context, List<CheckInfoEntity> entitys) {
            mInflater = LayoutInflater.from(context);
            this.entitys.clear();
            if (entitys != null && entitys.size() > 0) {
                this.entitys.addAll(entitys);
            }
        }

        @Override
        public int getCount() {
            // One extra position follows the entries for the "...." cell; for example, 7 entries
            // give 8 cells, with positions 0 to 6 for days and position 7 for the trailing cell.
            return entitys.size() > 0 ? entitys.size() + 1 : 0;
        }

        @Override
        public Object getItem(int position) {
            // getView indexes the entry list directly, so it does not depend on getItem or
            // getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.checkinfo_item, null);
                // The holder caches the three child lookups so that recycled views skip
                // findViewById.
                holder = ViewHolder.findCacheViews(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // A position equal to the list size is the extra cell added by getCount; it hides both
            // images and shows "...." in 22sp text with the quarter-height top padding.
            if (position == entitys.size()) {
                holder.mDayView.setVisibility(View.GONE);
                holder.mCoinImageView.setVisibility(View.GONE);
                holder.mCoinTextView.setText("....");
                holder.mCoinTextView.setPadding(0, mItemPadding, 0, 0);
                holder.mCoinTextView.setTextSize(22);
            } else {
                CheckInfoEntity entity = entitys.get(position);
                int day = entity.getDay();
                int points = entity.getRecivePoint();
                // The day image comes from the entry's day number, and the coin text shows the
                // points received for that day.
                holder.mDayView.setImageResource(getDayDrawableResource(day));
                holder.mCoinTextView.setText(String.valueOf(points));
            }
            return view;
        }

        /**
         * Maps day numbers 1 to 7 to their drawables; any other day returns 0, which is not a
         * resource id.
         */
        private int getDayDrawableResource(int day) {
            int res = 0;
            switch (day) {
                case 1:
                    res = R.drawable.day1;
                    break;
                case 2:
                    res = R.drawable.day2;
                    break;
                case 3:
                    res = R.drawable.day3;
                    break;
                case 4:
                    res = R.drawable.day4;
                    break;
                case 5:
                    res = R.drawable.day5;
                    break;
                case 6:
                    res = R.drawable.day6;
                    break;
                case 7:
                    res = R.drawable.day7;
                    break;
                default:
                    break;
            }
            return res;
        }
    }

    /**
     * It is static, so it holds no reference to the activity; its private fields are read by the
     * adapter, which Java allows within one top-level class.
     */
    public static class ViewHolder {
        private ImageView mDayView;

        private ImageView mCoinImageView;

        private TextView mCoinTextView;

        public static ViewHolder findCacheViews(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mDayView = (ImageView) view.findViewById(R.id.day);
            viewHolder.mCoinImageView = (ImageView) view.findViewById(R.id.coin);
            viewHolder.mCoinTextView = (TextView) view.findViewById(R.id.points);
            return viewHolder;
        }
    }

}
