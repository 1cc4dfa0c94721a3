/*
 * Tracks the running, stopping and cancelled flags of one transfer, with no locking of its own;
 * Download synchronizes on the instance. start succeeds only when the transfer is neither running
 * nor cancelled. stop and cancel set the stopping flag, which only init clears, and setStop marks
 * the run finished.
 */
package com.selrimex.transfer;

public class RunState {
	private boolean mIsCancel;
	
	private boolean mIsRunning;
	
	private boolean mIsStoping;
	
	public RunState(){
		init();
	}

	public void init(){
		mIsRunning = false;
		mIsStoping = false;
		mIsCancel = false;
	}

	public boolean isStoped(){
		return !mIsRunning;
	}

	public boolean isStoping(){
		return mIsStoping;
	}
	
	public boolean isCancel(){
		return mIsCancel;
	}
	
	public boolean isShouldStop(){
		return mIsStoping;
	}
	
	public boolean start(){
		if( !mIsCancel && !mIsRunning){
			mIsRunning =  true;
			return true;
		}
		return false;
	}
	
	public void setStop(){
		mIsRunning = false;
	}
	public void stop(){
		mIsStoping = true;
	}
	
	public void cancel(){
		mIsStoping = true;
		mIsCancel = true;
	}
}
