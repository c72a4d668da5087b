// Stand-in for varunest SparkButton (not served): an image that shows the active or the inactive
// image; a click flips the state and reports it (the plain button has no spark animation).
package com.varunest.sparkbutton;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class SparkButton extends FrameLayout implements View.OnClickListener {

    int activeImage;
    int inactiveImage;
    int imageSizePx;
    int primaryColor;
    int secondaryColor;

    private ImageView imageView;
    private boolean checked;
    private SparkEventListener listener;

    SparkButton(Context context) {
        super(context);
    }

    void init() {
        imageView = new ImageView(getContext());
        addView(imageView, new LayoutParams(imageSizePx, imageSizePx, Gravity.CENTER));
        showImage();
        setOnClickListener(this);
    }

    public void setEventListener(SparkEventListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        showImage();
    }

    @Override
    public void onClick(View v) {
        setChecked(!checked);
        if (listener != null) {
            listener.onEvent(imageView, checked);
            // All three come at once here; the real button calls the last two as its animation
            // starts and ends.
            listener.onEventAnimationStart(imageView, checked);
            listener.onEventAnimationEnd(imageView, checked);
        }
    }

    private void showImage() {
        imageView.setImageResource(checked ? activeImage : inactiveImage);
    }
}
