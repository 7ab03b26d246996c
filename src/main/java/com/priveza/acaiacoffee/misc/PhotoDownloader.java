/*
 * Downloads an image from a URL on a new thread and writes it into the app-private imageDir
 * directory as profile.jpg, replacing any earlier file. downloadBitmap performs a blocking HTTP
 * GET and decodes the body, and saveToInternalSorage compresses the result into the file. Callers
 * get no result or error; failures are printed from inside the thread.
 */
package com.priveza.acaiacoffee.misc;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PhotoDownloader {
	public static void savePhotoToInternalAsync(final String logoUrl, final Context context) {
		// The catch covers only creating and starting the thread. Exceptions thrown inside run are
		// not caught here.
		try{
		new Thread(){ 
			public void run() {		
				Bitmap bitmap = downloadBitmap(logoUrl);					
				saveToInternalSorage(bitmap, context);		
			}
		}.start(); 	
		}catch(Exception e){
			
		}
	}
	
	
	
	private static void saveToInternalSorage(Bitmap bitmapImage, Context context) {
		ContextWrapper cw = new ContextWrapper(context);
		// private app directory "imageDir", created if missing
		File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
		// target file inside imageDir
		File mypath = new File(directory, "profile.jpg");

		FileOutputStream fos = null;
		try {
			// Opening the stream truncates profile.jpg before compressing. A null bitmap from a
			// failed download therefore ends in a caught NullPointerException and an empty file.
			fos = new FileOutputStream(mypath);
			// Use the compress method on the BitMap object to write image to
			// the OutputStream
			bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
	
	
	/**
	 * Downloads bitmap from passed string (url) and returns Bitmap object
	 * @param url passed
	 * @return downloaded bitmap
	 */
	private static Bitmap downloadBitmap(String url) {
		final DefaultHttpClient client = new DefaultHttpClient();
	    final HttpGet getRequest = new HttpGet(url);

	    try {
	        HttpResponse response = client.execute(getRequest);
	        final int statusCode = response.getStatusLine().getStatusCode();
	        // Any status other than 200 returns null. So do a missing body, an image that
	        // decodeStream cannot decode, and any exception.
	        if (statusCode != HttpStatus.SC_OK) { 
	            return null;
	        }
	        
	        final HttpEntity entity = response.getEntity();
	        if (entity != null) {
	            InputStream inputStream = null;
	            try {
	                inputStream = entity.getContent(); 
	                final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
	                return bitmap;
	            } finally {
	                if (inputStream != null) {
	                    inputStream.close();  
	                }
	                // consumeContent releases the remaining body whether decoding succeeded or
	                // not. Shutting down the connection manager in the outer finally closes the
	                // client's connections on every path.
	                entity.consumeContent();
	            }
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        client.getConnectionManager().shutdown();
	    }
	    return null;
	}
}
