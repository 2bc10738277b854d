/*
 * Draws a circular scanning indicator: a light ring inset from the edges, a rotating bitmap while
 * scanning, a white disc over the center and a text label. startScanner sets a flag and starts a
 * Handler loop that adds 5 degrees every 20 ms and requests a redraw. stopScanner clears the flag
 * and drops the pending tick, while detaching drops the tick but keeps the flag, so reattaching
 * resumes the rotation. onDraw reads the flag, angle and text, and uses the view's width for the
 * height too.
 */
package cn.com.zenmerix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import cn.com.alrelio.zenmerix.R;
import cn.com.alrelio.zenmerix.util.DensityUtil;

public class ScannerCircleProgressBar extends View {

    private Paint mPaint=new Paint();
    private int strokeWidth;
    private Context context;
    private int width;
    private boolean startScanner;
    private Bitmap mBitmap;
    private float angle=0;
    private String text="";

    public ScannerCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        strokeWidth = DensityUtil.dip2px(context, 10);
        this.context = context;
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.iv_scanner_circle);
    }

    public void startScanner(){
        this.startScanner=true;
        // Removing any pending tick first keeps repeated calls from running two loops at once and
        // doubling the speed.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessage(1);
    }

    public void stopScanner(){
        this.startScanner=false;
        // Redraw once so the bitmap disappears, since no further tick will trigger a redraw.
        postInvalidate();
        mHandler.removeMessages(1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A scan left running when the view was detached turns again once it is back.
        if(startScanner){
            startScanner();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the message is dropped; the flag stays set for onAttachedToWindow.
        mHandler.removeMessages(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        width = getWidth();
        mPaint.setStrokeWidth(DensityUtil.dip2px(context, 5));
        mPaint.setColor(0xaaeeeeee);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(new RectF(strokeWidth,strokeWidth,width-strokeWidth,width-strokeWidth), 0, 360, false, mPaint);
        if(startScanner){
            Matrix matrix=new Matrix();
            // Uses the bitmap width for both axes to center it; with width 200 and a 120 bitmap
            // the origin shifts by 40, and the translate below shifts back by -40 before the disc
            // and text.
            canvas.translate((width-mBitmap.getWidth())/2, (width-mBitmap.getWidth())/2);
            // Pivoting on the bitmap's own center makes it spin in place.
            matrix.setRotate(angle,mBitmap.getWidth()/2,mBitmap.getHeight()/2);
            canvas.drawBitmap(mBitmap,matrix, mPaint);
            canvas.translate((mBitmap.getWidth()-width)/2, (mBitmap.getWidth()-width)/2);
        }
        mPaint.setColor(0xffffffff);
        mPaint.setStyle(Paint.Style.FILL);

        // Radius subtracts the 10dp ring inset and half the 5dp stroke, so the disc ends at the
        // ring's inner edge and covers the bitmap's center.
        canvas.drawCircle(width/2,width/2,width/2-strokeWidth-mPaint.getStrokeWidth()/2, mPaint);
        mPaint.setColor(0xffe56f47);
        mPaint.setTextSize(DensityUtil.dip2px(context,15));
        mPaint.setStrokeWidth(0);
        float widths=mPaint.measureText(text);
        // The baseline sits 7dp below the center, with the text centered horizontally by its
        // measured width.
        canvas.drawText(text,  width/2-widths/2, width/2+DensityUtil.dip2px(context, 7), mPaint);

    }


    // Advances the scanner rotation every 20 ms while scanning
    private Handler mHandler=new Handler(){
        public void handleMessage(Message msg) {
            // Steps of 5 reach exactly 360 after 72 ticks and wrap to 0, so one turn takes at
            // least 1.44 s.
            angle+=5;
            if(angle==360){
                angle=0;
            }
            // Each tick schedules the next, so rotation continues until stopScanner or a detach
            // removes the message.
            mHandler.sendEmptyMessageDelayed(1, 20);
            postInvalidate();
            super.handleMessage(msg);
        };
    };

    public String getText() {
        return text;
    }

    /**
     * Stores the label and requests a redraw so onDraw picks it up.
     */
    public void setText(String text) {
        this.text = text;
        postInvalidate();
    }


}
