package com.selrimex.transfer.download;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.selrimex.data.DataCenterRecipe;
import com.selrimex.recipe.RecipeDetail;
import com.selrimex.recipe.RecipeMaker;
import com.selrimex.recipe.RecipeStep;
import com.selrimex.transfer.CancelException;
import com.selrimex.transfer.RetryException;
import com.selrimex.transfer.StopException;
import com.selrimex.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.List;

public class DownloadAllResouce {

	private final static String TAG = "DownloadAllResouce";
	private RecipeDetail mRecipe;
	private Context mContext;
	
	public DownloadAllResouce(RecipeDetail recipe, Context context)
	{
		mRecipe = recipe;
		mContext = context;
	}
	public boolean download()
	{
		if (mRecipe != null)
		{
			File localFile = null;
			try {
				File baseDir = RecipeMaker.FileNameHelper.getBaseFloder(mRecipe);
				String mainPhoto = mRecipe.getMainPhoto();
				localFile = RecipeMaker.FileNameHelper
						.getCoverFile(baseDir);
				if(TextUtils.isEmpty(mainPhoto) == false && mainPhoto.startsWith("http://"))
				{
					Utils.logDebug(TAG, "download cover = "+mainPhoto);
					downloadOneResource(mainPhoto, localFile.getAbsolutePath());
					// The cover is stored as a file Uri string, while the step fields below
					// receive plain absolute paths.
					mRecipe.setMainPhoto(Uri.fromFile(localFile).toString());
				}
				List<RecipeStep> steps = mRecipe.getSteps();
				if(steps != null)
				{
					for(RecipeStep step : steps)
					{
						mainPhoto = step.getMainPhoto();
						localFile = RecipeMaker.FileNameHelper.getStepCoverFile(baseDir, step);
						if(TextUtils.isEmpty(mainPhoto) == false && mainPhoto.startsWith("http://"))
						{
							Utils.logDebug(TAG, "download step url = "+mainPhoto);
							downloadOneResource(mainPhoto, localFile.getAbsolutePath());
							step.setMainPhoto(localFile.getAbsolutePath());
						}
						mainPhoto = step.getVoice();
						localFile = RecipeMaker.FileNameHelper.getStepVoiceFile(baseDir, step);
						if(TextUtils.isEmpty(mainPhoto) == false && mainPhoto.startsWith("http://"))
						{
							Utils.logDebug(TAG, "download step mp3 = "+mainPhoto);
							downloadOneResource(mainPhoto, localFile.getAbsolutePath());
							step.setVoice(localFile.getAbsolutePath());
						}
					}
					
					// The recipe is saved as a draft only when it has a step list; without one the
					// method still returns true.
					DataCenterRecipe.getInstance(mContext).makeRecipeToDraft(mRecipe);
					return true;
				}
				return true;
			} catch (StopException e) {
				delete(localFile);
				e.printStackTrace();
			} 
			catch (RetryException e) {
				delete(localFile);
				e.printStackTrace();
			} 
			catch (CancelException e)
			{
				delete(localFile);
				e.printStackTrace();
			}
		}
		return false;
	}

	private void delete(File file) {
		file.delete();
	}
	private void downloadOneResource(String url, String local) throws StopException,
			CancelException, RetryException {
		// The new state has no id, temp file or extra, and resume is off, so the whole resource is
		// written from offset 0 into a freshly deleted file. A null input stream leaves nothing
		// written.
		HttpDownload mDownload = new HttpDownload(mContext, new DownloadState(null, url, local, null, null), false);
		HttpDownloadState state = mDownload.queryFromNet();
		if (state.mInput != null) {
			File localFile = new File(local);
			localFile.delete();
			RandomAccessFile out = null;
			try {
				out = new RandomAccessFile(localFile, "rwd");
				if (out != null) {
					save2File(state.mInput, 0, state.mOffsetEnd, out);
				}

			} catch (IOException e) {
				e.printStackTrace();
				throw new StopException();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	private void save2File(InputStream in, int offset, int end,
			RandomAccessFile mFileStream) throws StopException,
			CancelException, RetryException {
		try {
			byte[] buffer = new byte[Download.BUFFER_SIZE / 8];
			int start = offset;
			do {
				int len = 0;
				len = in.read(buffer, 0, end - start + 1 > buffer.length ? buffer.length
						: end - start + 1);
				// This copy does not seek and reports an early end of stream as StopException; the
				// caller always passes offset 0 on a new file.
				if (len < 0) {
					throw new StopException();
				}
				mFileStream.write(buffer, 0, len);
				start += len;
			} while (start <= end);
		} catch (IOException e) {
			e.printStackTrace();
			throw new StopException();
		}
	}
}
