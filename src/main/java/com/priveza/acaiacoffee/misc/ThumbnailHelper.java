/*
 * Writes a 150 by 150 PNG thumbnail of an image file on a new background thread. The call returns
 * at once, so the caller gets no signal of completion, and failures only reach the log.
 */
package com.priveza.acaiacoffee.misc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.FileOutputStream;
import java.io.IOException;

public class ThumbnailHelper {

	public static void saveThumbNail(final String orgImagePath, final String targetPath){


		Thread t = new Thread() {
			public void run() {

				Bitmap bitMap = BitmapFactory.decodeFile(orgImagePath);
				Bitmap bitmapThumbnail = ThumbnailUtils.extractThumbnail(
						bitMap,
						150,
						150);

				FileOutputStream out = null;
				try {
					out = new FileOutputStream(targetPath);
					// PNG is lossless, so the quality argument 90 has no effect.
					bitmapThumbnail.compress(Bitmap.CompressFormat.PNG, 90, out);
				} catch (Exception e) {
					e.printStackTrace();
				}  finally {
					try{
						if(out != null) {
							out.close();
						}
					}catch(IOException e)
					{
						e.printStackTrace();
					}
				}

			}
		};

		t.start();



	}

}
