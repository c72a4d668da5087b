/*
 * Draws a small filled triangle along the top edge of a RecyclerView, three quarters of the way
 * across, in the accent colour. The triangle is as tall as the top padding, so the padding sets
 * how big the shape is.
 */
package in.gov.belvavio.CustomImages;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import in.gov.belvavio.R;

public class ToolTipRecyclerView extends RecyclerView {
    Paint paint;
    Path path;

    public ToolTipRecyclerView(Context context) {
        super(context);
    }

    public ToolTipRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolTipRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        path = new Path();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getContext().getResources().getColor(R.color.colorAccent));
        Path path = new Path();
        // The triangle points down, with a base of twice the top padding and a height of one
        // padding. With width 400 and top padding 20 the points are (300,0), (320,20) and (340,0).
        path.moveTo(getWidth() * 0.75f, 0);
        path.lineTo((getWidth() * 0.75f) + (getPaddingTop()), getPaddingTop());
        path.lineTo((getWidth() * 0.75f) + ((getPaddingTop() *2)), 0);
        canvas.drawPath(path, paint);
    }
}
