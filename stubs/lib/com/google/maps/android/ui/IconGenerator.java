// Stand-in for android-maps-utils IconGenerator (com.google.maps.android.ui): served, but it belongs with the stubbed clustering.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Renders a view, in a white bubble, to a bitmap for a marker icon. */
public class IconGenerator {
    private final FrameLayout container;
    private TextView textView;

    public IconGenerator(Context context) {
        container = new FrameLayout(context);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(Color.WHITE);
        bubble.setStroke(2, Color.DKGRAY);
        bubble.setCornerRadius(12);
        container.setBackground(bubble);
        int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
        container.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(context);
        text.setTextColor(Color.BLACK);
        setContentView(text);
    }

    /** The view to draw; when it is a TextView, makeIcon(text) writes the text into it. */
    public void setContentView(View contentView) {
        container.removeAllViews();
        container.addView(contentView);
        textView = contentView instanceof TextView ? (TextView) contentView : null;
    }

    public Bitmap makeIcon(CharSequence text) {
        if (textView != null) textView.setText(text);
        return makeIcon();
    }

    public Bitmap makeIcon() {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        container.measure(unspecified, unspecified);
        int width = Math.max(1, container.getMeasuredWidth());
        int height = Math.max(1, container.getMeasuredHeight());
        container.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(bitmap));
        return bitmap;
    }
}
