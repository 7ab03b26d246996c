/*
 * Loads images into ImageViews with Picasso from paths that are either a remote URL prefixed by
 * "REMOTE#" or a local file path. When "REMOTE" appears in the path, each display method strips
 * the prefix and loads the URL. Otherwise it loads the file only if it exists, and leaves the view
 * untouched when it does not. The display methods differ only in which placeholder and error
 * drawables they set.
 */
package com.priveza.acaiacoffee.dataadapter;

import android.content.Context;
import android.widget.ImageView;

import com.priveza.coffeescale.R;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ImageAdapter {

	///////////THis datadapter adapt local and remote images

	public static final String delimiter = "#";

	public static final String header_remote = "REMOTE";
	public static final String header_local = "LOCAL";

	/**
	 * Stored paths are built by prepending this: "REMOTE" plus "#" gives "REMOTE#", and
	 * "REMOTE#<url>" is turned back into "<url>" on display.
	 */
	public static String add_remote_header() {
		return header_remote + delimiter;
	}

	public static void displayImageIntoImageview( String path , ImageView imgv  ){

		// not implemented; only the header check remains
		path.contains(header_remote);
	}


	public static void displayBeanstashSmallImageIntoImageview(Context context , String path, ImageView imgv  ) {

		// The test is contains, so any path holding the text REMOTE takes this branch, while
		// replace removes only the exact "REMOTE#" text.
		if( path.contains( header_remote ) ) {
			//remote image
			path = path.replace(add_remote_header(), "");
			Picasso picasso = Picasso.with(context);
			picasso.load(path)
					.placeholder(R.drawable.priveza_big_logo)
					.error(R.drawable.priveza_big_logo)
					.into(imgv);
		}else {

			File f = new File( path );
			if(f.exists()){
				Picasso picasso = Picasso.with(context);
				picasso.load(f)
						.placeholder(R.drawable.priveza_big_logo)
						.error(R.drawable.priveza_big_logo)
						.into(imgv);
			}
		}
	}

	public static void displayBrewprintPhotoImageIntoImageview(Context context , String path, ImageView imgv  ) {

		if( path.contains( header_remote ) ) {
			//remote image
			path = path.replace(add_remote_header(), "");
			Picasso picasso = Picasso.with(context);
			picasso.load(path)
					.placeholder(R.drawable.feed_loading_picandbrewprint)
					.error(R.drawable.feed_loading_picandbrewprint)
					.into(imgv);
		}else {

			File f = new File( path );
			if(f.exists()){
				Picasso picasso = Picasso.with(context);
				// Local brewprint photos get no placeholder and fall back to the general logo on
				// error, unlike the remote branch above.
				picasso.load(f)
						.error(R.drawable.priveza_big_logo)
						.into(imgv);
			}
		}
	}

	public static void displayBrewprintPhotoImageIntoImageviewNoPreview(Context context , String path, ImageView imgv  ) {

		if( path.contains( header_remote ) ) {
			//remote image
			path = path.replace(add_remote_header(), "");
			Picasso picasso = Picasso.with(context);
			picasso.load(path)
					.error(R.drawable.feed_loading_picandbrewprint)
					.into(imgv);
		}else {

			File f = new File( path );
			if(f.exists()){
				Picasso picasso = Picasso.with(context);
				picasso.load(f)
						.error(R.drawable.priveza_big_logo)
						.into(imgv);
			}
		}
	}

	public static void displayBrewprintSmallImageIntoImageview(Context context , String path, ImageView imgv  ) {

		if( path.contains( header_remote ) ) {
			//remote image
			path = path.replace(add_remote_header(), "");
			Picasso picasso = Picasso.with(context);
			picasso.load(path)
					.into(imgv);
		}else {

			File f = new File( path );
			if(f.exists()){
				Picasso picasso = Picasso.with(context);
				picasso.load(f)
						.into(imgv);
			}
		}
	}

}
