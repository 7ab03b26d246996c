/*
 * Wraps one Android Bitmap given to the constructor, held in a public field.
 */
package com.priveza.coffeescale.events;

import android.graphics.Bitmap;

public class FoundCurrentPictureEvent {
	public Bitmap image;
	public FoundCurrentPictureEvent(Bitmap image){
		this.image = image;
	}

}
