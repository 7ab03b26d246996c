/*
 * An ImageView whose measured height is forced to equal its measured width, so it always lays out
 * as a square.
 */
package com.garravio.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

final class SquaredImageView extends ImageView {
    public SquaredImageView(Context context) {
        super(context);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures first, so getMeasuredWidth holds the width for this spec; the
        // height it computed is then replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Enforces a 1:1 ratio
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
