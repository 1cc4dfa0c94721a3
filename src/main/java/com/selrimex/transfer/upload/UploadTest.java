/*
 * Starts a background thread that sends one file from external storage to a fixed WebDAV URL from
 * offset 0, then closes the input stream and the client.
 */
package com.selrimex.transfer.upload;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UploadTest {
	private static final String TAG = "UploadTest";
	
	public static void test(final Context context) {
		new Thread() {
			@Override
			public void run() {
				WebDavClient client = new WebDavClient(context);
				InputStream in = null;
				try {
					in = new FileInputStream("/storage/emulated/0/987654321.zip");
					String url = "http://192.168.200.205:8090/files/abc/test.txt";
					client.upload(url, in, 0);
				} catch (IOException e1) {
					e1.printStackTrace();
				} finally {
					if(in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
				// Runs after the stream is closed and also after an upload failure, because the
				// IOException is caught above.
				client.close();
			}
		}.start();
		
	}
}
