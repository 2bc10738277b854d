/*
 * Draws an underline along the bottom edge of an edit field whose color follows focus. The view
 * registers itself as its own focus listener, onFocusChange swaps the color field and requests a
 * redraw, and onDraw copies that color into the paint before drawing the line.
 */
package cn.com.zenmerix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import cn.com.alrelio.zenmerix.util.DensityUtil;

public class LineEditText extends EditText implements View.OnFocusChangeListener {

    private Paint mPaint=new Paint();
    int color = 0xffd5d5d5;

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(DensityUtil.dip2px(context,2));
        postInvalidate();
        setOnFocusChangeListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The color has to be reapplied on each draw, because onFocusChange only updates the field
        // and never touches the paint.
        mPaint.setColor(color);
        canvas.drawLine(0, this.getHeight(), this.getWidth(), this.getHeight(), mPaint);
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            color = 0xffb75836;
        } else {
            color = 0xffd5d5d5;
        }
        postInvalidate();
    }
}
