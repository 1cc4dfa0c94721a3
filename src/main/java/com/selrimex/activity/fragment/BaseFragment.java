/*
 * Shared base for the app's fragments. onCreate stores the host activity as mContext and builds
 * one non-cancelable waiting dialog, which the showLoadingDialog overloads relabel and show and
 * hideLoadingDialog dismisses. The user and recipe helpers reach the DataCenterUser and
 * DataCenterRecipe singletons through mContext, so they and the dialog methods must run after
 * onCreate. animateFirstListener fades in an image only the first time its URI loads. getListView
 * returns null unless a subclass overrides it.
 */
package com.selrimex.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.activity.LoginAndRegisterActivity;
import com.selrimex.data.DataCenterRecipe;
import com.selrimex.data.DataCenterUser;
import com.selrimex.utils.Utils;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BaseFragment extends Fragment {

	protected Context mContext;

	private Dialog mDialog;
	private TextView mDialogInfo;

	// 图片首次显示时淡入
	public ImageLoadingListener animateFirstListener = new SimpleImageLoadingListener() {

		// Holds each URI already faded in; entries are never removed, and contains scans the list
		// linearly.
		List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap is skipped, so a failed load does not mark the URI as shown; the first
			// good load of a URI gets a 500 ms fade, later ones appear directly.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();

		// One dialog is reused by every showLoadingDialog call, with mDialogInfo as its label.
		mDialog = new Dialog(mContext, R.style.dialog);
		mDialog.setCancelable(false);
		mDialog.setContentView(R.layout.waiting_dialog);
		mDialogInfo = (TextView) mDialog.findViewById(R.id.tv_dialog_loading);
	}

	public boolean isLogin() {
		return DataCenterUser.getInstance(mContext).isLogin();
	}

	public int getLoginType() {

		return DataCenterUser.getInstance(mContext).getLoginType();

	}

	public void gotoLogin() {
		Intent intent = new Intent(mContext, LoginAndRegisterActivity.class);
		startActivity(intent);
	}

	public void warnInfoNeedLogin() {
		Utils.toast(mContext, R.string.toast_need_login);
	}

	/**
	 * Overloads without a cancel flag reset the dialog to non-cancelable, so a cancelable setting
	 * from an earlier call does not carry over.
	 */
	public void showLoadingDialog(String textLoading) {
		mDialogInfo.setText(textLoading);
		mDialog.setCancelable(false);
		mDialog.show();
	}

	public void showLoadingDialog(String textLoading, boolean cancelAble) {
		mDialogInfo.setText(textLoading);
		mDialog.setCancelable(cancelAble);
		mDialog.show();
	}

	public void showLoadingDialog(int strId) {
		mDialogInfo.setText(getResources().getString(strId));
		mDialog.setCancelable(false);
		mDialog.show();
	}

	public void showLoadingDialog(int strId, boolean cancelAble) {
		mDialogInfo.setText(getResources().getString(strId));
		mDialog.setCancelable(cancelAble);
		mDialog.show();
	}

	/**
	 * The null check lets this run before onCreate has built the dialog.
	 */
	public void hideLoadingDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	public String getUserId() {
		return DataCenterUser.getInstance(mContext).getmUserId();
	}

	public String getNickName() {
		return DataCenterUser.getInstance(mContext).getmNickName();
	}

	public DataCenterUser getDataCenterUser() {
		return DataCenterUser.getInstance(mContext);
	}

	public DataCenterRecipe getDataCenterRecipe() {
		return DataCenterRecipe.getInstance(mContext);
	}

	/**
	 * HomePageFragment overrides this to expose its XListView.
	 */
	public ListView getListView() {
		return null;
	}

}
