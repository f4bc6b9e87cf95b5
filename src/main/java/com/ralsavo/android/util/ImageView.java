package com.ralsavo.android.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's image view: a plain android.widget.ImageView, declared in layouts by this name and
 * built in code with new ImageView(context).
 */
public class ImageView extends android.widget.ImageView {

    public ImageView(Context context) {
        super(context);
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
