/*
 * Image view that measures normally and then sets its height equal to its measured width. A view
 * measured at 300 by 200 is laid out at 300 by 300.
 */
package com.garravio.profile.coffeeshot;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that is always square (i.e. width == height) */
final class SquaredImageView extends ImageView {

    public SquaredImageView(Context context) {
        super(context);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
