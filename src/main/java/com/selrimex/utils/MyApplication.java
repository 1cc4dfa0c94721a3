/*
 * An Application subclass that starts app-wide services in onCreate and keeps a static reference
 * to itself for getApp. It sets up two image loaders, starts the upload and download managers and
 * then starts or stops them on each connectivity broadcast, and starts push. Tip-view requests
 * from any thread are posted to a Handler that drives OvenTipCtl on the thread that built the
 * application. It also holds one shared window layout params object and a list of recipe detail
 * ids.
 */
package com.selrimex.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.selrimex.oven.OvenTipCtl;
import com.selrimex.push.JPushInst;
import com.selrimex.transfer.ConnectionState;
import com.selrimex.transfer.download.DownloadManager;
import com.selrimex.transfer.upload.UploadManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	/**
	 * Message codes that mHandler maps to OvenTipCtl calls.
	 */
	private static final int TIP_SHOW = 0;
	private static final int TIP_HIDE = 1;
	private static final int TIP_VISIBLE = 2;
	private static final int TIP_GONE = 3;
	
	private static final String TAG = "MyApplication";
	/**
	 * Assigned in onCreate, so getApp returns null until then.
	 */
	private static MyApplication myApplication;
	private OvenTipCtl mOvenTip;
	
	private List<String> showRecipeDetailList;
	
    /**
     * getWMParams returns this one instance, so every caller edits the same params.
     */
    private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();   

    public static MyApplication getApp() {
    	return myApplication;
    }
    
	public WindowManager.LayoutParams getWMParams() {
		return wmParams;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the services start, so code they run can already reach getApp.
		myApplication = this;
		mOvenTip = new OvenTipCtl(this);
		initImageLoader(this);
		initAdvertImageLoader(this);
		
		IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectionReceiver, mFilter);
        
        // Transfers start at once instead of waiting for the first connectivity broadcast.
        UploadManager.getInst(getApplicationContext()).start();
        DownloadManager.getInst(getApplicationContext()).start();
        
		JPushInst.startJPush();
        
        Log.d(TAG, "******** application start ********");
	}
	
	public void initImageLoader(Context context) {
		boolean isPreference = SharedPreferencesUtils.getBooleanPreference(context, "autoClearCache", 
				Boolean.valueOf(false));
		// autoClearCache true gives a 30 MB disc cache; false or unset gives 100 MB, since the
		// default passed is false.
		int imageSize = 30 * 1024 * 1024;
		if(isPreference){
			imageSize = 30 * 1024 * 1024;
		}else{
			imageSize = 100 * 1024 * 1024;
		}
		// LIFO makes the most recently requested images load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.threadPriority(3)
			.discCacheSize(imageSize)
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.build();
		// Initialize ImageLoader with configuration
		ImageLoader.getInstance().init(config);
	}
	
	public void initAdvertImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.threadPriority(3)
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.discCache(new TotalSizeLimitedDiscCache(StorageUtils.getOwnCacheDirectory(context, "/SelriMex/advert/"), 
					new Md5FileNameGenerator(), 5 * 1024 *1024))
			.build();
		// A second, separate loader instance for advert images, with its own 5 MB disc cache under
		// /SelriMex/advert/.
		AdvertImageLoader.getInstance1().init(config);
	}
	
	
	//设置显示隐藏
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// The no-argument Handler binds to the Looper of the thread building the application,
		// which on Android is the main thread, so the tip view is always driven there.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Messages sent before mOvenTip is created are dropped.
			if(mOvenTip == null) return;
			switch (msg.what) {
			case TIP_SHOW:
				mOvenTip.showTipsView();
				break;
				
			case TIP_HIDE:
				mOvenTip.hideTipsView();
				break;
				
			case TIP_VISIBLE:
				mOvenTip.setVisible(true);
				break;
				
			case TIP_GONE:
				mOvenTip.setVisible(false);
				break;

			default:
				break;
			}
		};
	};
	
	BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Transfers are started or stopped as a pair, depending on whether ConnectionState
        	// allows transferring now.
        	if (ConnectionState.isCanTransfer(context)) {
        		UploadManager.getInst(context).start();
        		DownloadManager.getInst(context).start();
        	}else {
				UploadManager.getInst(context).stop();
				DownloadManager.getInst(context).stop();
			}
        }
    };
	
	public void setVisible(boolean show){
		// show true posts TIP_VISIBLE and false posts TIP_GONE.
		mHandler.sendEmptyMessage(!show ? TIP_GONE : TIP_VISIBLE);
    }
	
	public void showTip(){
		mHandler.sendEmptyMessage(TIP_SHOW);
    }
    
	public void hideTip(){
		mHandler.sendEmptyMessage(TIP_HIDE);
    }
	
	//记录详情页对应id
	public List<String> getShowRecipeDetailList(){
		// Created on first use; ids keep insertion order and duplicates are kept.
		if (showRecipeDetailList == null) {
			showRecipeDetailList = new ArrayList<String>();
		}
		return showRecipeDetailList;
	}

	public void addShowRecipeDetailToList(String s){
		getShowRecipeDetailList().add(s);
	}
}
