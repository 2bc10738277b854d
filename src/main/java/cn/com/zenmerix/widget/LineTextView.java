/*
 * Draws a gray line along the bottom edge of a text view, beneath its text.
 */
package cn.com.zenmerix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.com.alrelio.zenmerix.util.DensityUtil;

public class LineTextView extends TextView {

    private Paint mPaint=new Paint();
    int color = 0xffd5d5d5;

    public LineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(DensityUtil.dip2px(context, 2));
        // The color field is copied into the paint only here, so later writes to the field do not
        // change the line.
        mPaint.setColor(color);
        postInvalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Drawn before super.onDraw so the view's own text paints over the line.
        canvas.drawLine(0, this.getHeight(), this.getWidth(), this.getHeight(), mPaint);
        super.onDraw(canvas);
        canvas.restore();

    }
}
