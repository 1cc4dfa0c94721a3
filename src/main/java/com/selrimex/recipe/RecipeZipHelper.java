/*
 * Packs a recipe and its media into a zip archive, and unpacks such an archive into one flat
 * directory. zipRecipe converts the recipe to its entity form and rewrites each photo and voice
 * reference to a bare file name. It then stores those files and a generated recipe.json as
 * top-level entries, and deletes a partial archive on failure. unzipRecipe writes each named entry
 * straight into the target directory, and closeStream discards close errors for both paths.
 */
package com.selrimex.recipe;

import com.selrimex.net.entity.RecipeDetailEntity;
import com.selrimex.net.entity.RecipeStepEntity;
import com.selrimex.utils.Utils;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class RecipeZipHelper {

	private static final String TAG = "RecipeZipHelper";

	/**
	 * Entry paths are cut to the part after the last '/', so "steps/1.jpg" is written as
	 * mRecipeDir/1.jpg. A directory entry such as "steps/" becomes empty and is skipped. Entries
	 * with the same base name overwrite each other in archive order.
	 */
	public static RecipeDetailEntity unzipRecipe(File mRecipeDir, File mZipFile) {

		RecipeDetailEntity mRecipe = null;
		mRecipeDir.mkdirs();
		Utils.logDebug(TAG, mRecipeDir.getAbsolutePath());
		ZipInputStream zis = null;
		try {
			zis = new ZipInputStream( new BufferedInputStream(new FileInputStream(mZipFile)));
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				String name = ze.getName();
				if(name.contains("/"))
				{
					name = name.substring(name.lastIndexOf('/')+1);
				}
				if(name !=null && name.length() > 0)
				{
					unzipFileEntry(zis, new File(mRecipeDir,name));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally
		{
			closeStream(zis);
		}
		return mRecipe;
	}

	/**
	 * Media references in the entity are replaced by file names before the JSON is built, so
	 * recipe.json names entries of the same archive. With a null mZipFile no stream is opened and
	 * every entry is skipped, but recipe.json is still written to mRecipeDir. After an IOException
	 * this returns false and deletes the incomplete archive.
	 */
	public static boolean zipRecipe(RecipeDetail mRecipe, File mRecipeDir, File mZipFile) {
		if(mZipFile!=null && mZipFile.isFile()&& mZipFile.exists())
		{
			mZipFile.delete();
		}
		mRecipeDir.mkdirs();
		ZipOutputStream zos = null;
		Utils.logDebug("TAG", "zipRecipe");
		Utils.logDebug("TAG", "mRecipeDir = " + mRecipeDir.getAbsolutePath());
		Utils.logDebug("TAG", "mZipFile = " + mZipFile);
		RecipeDetailEntity mRecipeDetail = mRecipe.recipe2RecipeDetailEntity();
		boolean zipped = true;
		try {
			if(mZipFile != null)
			{
				zos = new ZipOutputStream(new FileOutputStream(mZipFile));
			}
			List<RecipeStepEntity> mSteps = mRecipeDetail.getStepsList();
			if(mSteps != null){
				for(RecipeStepEntity step : mSteps)
				{
					String file = step.getMainPhoto();
					Utils.logDebug(TAG, "file = " + file);
					File f = Utils.getFilefromUri(file);
					if(f != null)
					{
						step.setMainPhoto(f.getName());
						zipFileWithName(zos, f.getName(), f); 
					}
					f = Utils.getFilefromUri(step.getVoice());
					if(f != null)
					{
						step.setVoice(f.getName());
						zipFileWithName(zos, f.getName(), f); 
					}
				}
			}
			String maincover = mRecipeDetail.getMainPhoto();
			File f = Utils.getFilefromUri(maincover);
			if(f != null)
			{
				mRecipeDetail.setMainPhoto(f.getName());
				zipFileWithName(zos, f.getName(), f); 
			}
			String str = new Gson().toJson(mRecipeDetail).toString();
			Utils.logDebug(TAG, "json = " + str);
			File recipeJson = new File( mRecipeDir, "recipe.json");
			SaveFile(recipeJson, str.getBytes());
			zipFileWithName(zos, recipeJson.getName(), recipeJson);
			if(mZipFile != null)
			{
				// finish writes the zip central directory; closeStream in the finally block then
				// closes the file.
				zos.finish();
			}
		} catch (IOException e) {
			e.printStackTrace();
			zipped = false;
		}
		finally
		{
			closeStream(zos);
		}
		if(!zipped && mZipFile !=null)
		{
			mZipFile.delete();
		}
		return zipped;
	}

	private static void zipFileWithName(ZipOutputStream out, String fileName,
			File file) throws IOException {
		// A null stream or an empty name makes the call do nothing, which is how zipRecipe runs
		// without an output archive.
		if(fileName!=null && fileName.length()>0 && out!=null)
		{
			zipFileEntry(out, fileName, file);
		}
	}

	private static void zipFileEntry(ZipOutputStream zipOut, String zipEntryName,
			File sourceFile) throws IOException {
		
		byte[] mBuffer = new byte[1024];
		ZipEntry ze = new ZipEntry(zipEntryName);
		FileInputStream in = new FileInputStream(sourceFile);		
		try {
			zipOut.putNextEntry(ze);
			int len;
			// Copies in 1 KB chunks. The source file is closed in finally even if putNextEntry or
			// a write fails, while the zip stream stays open for the next entry.
			while ((len = in.read(mBuffer, 0, mBuffer.length)) > 0) {
				zipOut.write(mBuffer, 0, len);
			}
			zipOut.closeEntry();
		} finally {
			closeStream(in);
		}
	}

	private final static void closeStream(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void unzipFileEntry(ZipInputStream zis,
			File destinationFile) throws IOException {

		FileOutputStream fos = null;
		if(destinationFile.exists())
		{
			destinationFile.delete();
		}
		Utils.logDebug(TAG, destinationFile.getAbsolutePath());
		try {
			fos = new FileOutputStream(destinationFile);
			byte[] buffer = new byte[1024];
			int len;
			// ZipInputStream.read returns -1 at the end of the current entry, so this copies
			// exactly one entry and leaves the stream ready for getNextEntry.
			while ((len = zis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			return;
		} finally {
			closeStream(fos);
		}
	}

	/**
	 * Replaces any existing file with the whole buffer; a write error propagates to zipRecipe,
	 * which then reports failure.
	 */
	private static void SaveFile(File file, byte[] buffer) throws IOException {
		if(file.exists())
		{
			file.delete();
		}
		FileOutputStream out = null;
		try{
			out = new FileOutputStream(file);
			out.write(buffer, 0, buffer.length);
		}finally
		{
			closeStream(out);		
		}
	}
}
