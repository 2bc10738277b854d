/*
 * Draws a round progress indicator over a CheckBox: a translucent filled disc, a smaller inner
 * disc, a full light ring, a green arc whose sweep follows the stored progress, and a fixed text
 * label in the middle. setProgress stores the value and requests a redraw, and onDraw reads it
 * back through getProgress to size the arc. All geometry uses a fixed 40dp square converted to
 * pixels in the constructor, not the view's measured size.
 */
package cn.com.zenmerix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CheckBox;

import cn.com.alrelio.zenmerix.util.DensityUtil;

public class CircleProgressBar extends CheckBox {

    private Paint mPaint=new Paint();
    private int offset;

    private Context context;
    private int width;
    private int progress;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        offset = DensityUtil.dip2px(context, 5);
        width = DensityUtil.dip2px(context, 40);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStrokeWidth(DensityUtil.dip2px(context, 1));

        // Maps progress on a 0 to 100 scale to degrees, so 25 gives 90; the arc starts at -90 so
        // it grows clockwise from the top.
        float angle=this.getProgress()*360f/100f;
        mPaint.setColor(0xaa555555);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(width/2, width/2, width/2, mPaint);

        mPaint.setColor(0xaa4f5356);

        canvas.drawCircle(width/2, width/2, width/2-offset, mPaint);
        mPaint.setColor(0xaaeeeeee);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(new RectF(offset,offset,width-offset,width-offset), 0, 360, false, mPaint);

        mPaint.setColor(0xff00ff00);

        canvas.drawArc(new RectF(offset,offset,width-offset,width-offset), -90, angle, false, mPaint);
        mPaint.setColor(0xffffffff);
        mPaint.setTextSize(DensityUtil.dip2px(context,10));
        String text="听说";
        mPaint.setStrokeWidth(0);
        float widths=mPaint.measureText(text);
        // Centers the label horizontally by its measured width and puts its baseline a quarter of
        // that width below the center.
        canvas.drawText(text,  width/2-widths/2, width/2+widths/4, mPaint);

    }

    public void setProgress(int progress){
        this.progress=progress;
        postInvalidate();
    }

    public int getProgress(){
        return progress;
    }
}
