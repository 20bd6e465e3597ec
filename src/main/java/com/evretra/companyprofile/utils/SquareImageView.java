/*
 * An image view that passes its width spec as the height spec too, so its height always follows
 * its width and any height constraint from the layout is ignored.
 */
package com.evretra.companyprofile.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Use the width spec for both dimensions so the view stays square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
