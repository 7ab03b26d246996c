/*
 * An image view that is always square: its height is set equal to its measured width.
 */
package com.garravio.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquaredImageView extends ImageView {

	public SquaredImageView(Context context) {
		super(context);
	}


	public SquaredImageView(Context context, AttributeSet a) {
		super(context, a);
	}

	/**
	 * Sets the view's height and width to the same value
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The superclass measures first, and its width is reused as the height, so a view 240
		// pixels wide is also 240 high.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}

}
