/*
 * Callback interface for transfer start, progress, stop with an error code, and completion, each
 * keyed by recipe id and byte counts.
 */
package com.selrimex.transfer;

public interface TransferObserver {
	void onStart(String recipeId, long currentByte, long totalByte);

	void onProgress(String recipeId, long currentByte, long totalByte); 

	void onStop(String recipeId, long currentByte, long totalByte, int errorCode);
	
	void onComplete(String recipeId, long totalByte);
}
