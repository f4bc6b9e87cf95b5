package com.ralsavo.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;

/**
 * An image view that draws layers over its background and image, lowest index first. Each layer
 * keeps the bounds its caller set, in view coordinates. The view is the callback of its layers,
 * so an AnimationDrawable layer that is started redraws its frames here.
 */
public class LayeredImageView extends ImageView {

    private final SparseArray<Drawable> layers = new SparseArray<Drawable>();

    public LayeredImageView(Context context) {
        super(context);
    }

    public LayeredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayeredImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Puts the drawable at the given index, replacing a layer already there.
     */
    public void addLayer(int index, Drawable layer) {
        Drawable old = layers.get(index);
        if (old != null) {
            old.setCallback(null);
        }
        layers.put(index, layer);
        layer.setCallback(this);
        invalidate();
    }

    public void removeAllLayers() {
        for (int i = 0; i < layers.size(); i++) {
            layers.valueAt(i).setCallback(null);
        }
        layers.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // SparseArray keeps its keys in ascending order.
        for (int i = 0; i < layers.size(); i++) {
            layers.valueAt(i).draw(canvas);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets the invalidate and schedule calls of a layer reach this view.
        return layers.indexOfValue(who) >= 0 || super.verifyDrawable(who);
    }
}
