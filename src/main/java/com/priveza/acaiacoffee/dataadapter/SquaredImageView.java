/*
 * An ImageView that measures as usual and then sets its height equal to its measured width, so a
 * view laid out 300 px wide is measured as 300 by 300.
 */
package com.priveza.acaiacoffee.dataadapter;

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
 
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
          setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        }
  }
