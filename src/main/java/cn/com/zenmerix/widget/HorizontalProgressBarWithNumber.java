/*
 * Reads colors, heights, text size and offset from XML attributes. It measures to the tallest of
 * its two lines and its text, then paints them itself around the vertical middle. The percent is
 * recomputed from getProgress and getMax on every draw.
 */
package cn.com.zenmerix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import cn.com.alrelio.zenmerix.R;
import cn.com.alrelio.zenmerix.util.DensityUtil;

/**
 * Horizontal progress bar drawn as a reached line, the percent text, then an unreached line.
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {

	private Paint mPaint = new Paint();
	private int reachedColor;
	private int unreachedColor;
	private int reachedHeight;
	private int unreachedHeight;
	private int textColor;
	private int textSize;
	private int textOffset;
	private boolean textVisible;

	public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
		// The horizontal style makes the bar determinate; the default style would ignore setProgress.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBarWithNumber);
		reachedColor = a.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_reached_color, 0xff2f8fd8);
		unreachedColor = a.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_unreached_color, 0xffd3d6da);
		// Heights and text sizes fall back to dp values converted with the screen density.
		reachedHeight = a.getDimensionPixelSize(R.styleable.HorizontalProgressBarWithNumber_progress_reached_bar_height, DensityUtil.dip2px(context, 2));
		unreachedHeight = a.getDimensionPixelSize(R.styleable.HorizontalProgressBarWithNumber_progress_unreached_bar_height, DensityUtil.dip2px(context, 2));
		// The text color falls back to the reached color when it is not set.
		textColor = a.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_text_color, reachedColor);
		textSize = a.getDimensionPixelSize(R.styleable.HorizontalProgressBarWithNumber_progress_text_size, DensityUtil.dip2px(context, 10));
		textOffset = a.getDimensionPixelSize(R.styleable.HorizontalProgressBarWithNumber_progress_text_offset, DensityUtil.dip2px(context, 10));
		// 0 is visible, 1 invisible.
		textVisible = a.getInt(R.styleable.HorizontalProgressBarWithNumber_progress_text_visibility, 0) == 0;
		a.recycle();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(textSize);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int textHeight = (int) (mPaint.descent() - mPaint.ascent());
		// Height is the vertical padding plus the tallest of the two lines and the text.
		int height = getPaddingTop() + getPaddingBottom()
				+ Math.max(Math.max(reachedHeight, unreachedHeight), textHeight);
		// Width always takes the spec's size, while resolveSize fits the height to the parent's
		// limit.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.save();
		// Moves the origin to the left padding and the vertical middle, so the lines draw at y =
		// 0.
		canvas.translate(getPaddingLeft(), getHeight() / 2);
		int realWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// Integer math truncates, so 2 of 3 shows 66%. getMax() must not be 0.
		String text = getProgress() * 100 / getMax() + "%";
		float textWidth = textVisible ? mPaint.measureText(text) : 0;
		// With realWidth 300 and progress 50 of 100, progressX is 150.
		float progressX = realWidth * getProgress() / (float) getMax();
		boolean reachedEnd = false;
		// The text is kept inside the bar; then no unreached line is left to draw.
		if (progressX + textWidth > realWidth) {
			// At 100% with text 30 px wide, progressX becomes 270, so the text ends at 300.
			progressX = realWidth - textWidth;
			reachedEnd = true;
		}
		// textOffset / 2 is int division: an offset of 10 leaves a 5 px gap on each side of the
		// text.
		float endX = progressX - textOffset / 2;
		if (endX > 0) {
			mPaint.setColor(reachedColor);
			mPaint.setStrokeWidth(reachedHeight);
			canvas.drawLine(0, 0, endX, 0, mPaint);
		}
		if (textVisible) {
			mPaint.setColor(textColor);
			// Placing the baseline at -(descent + ascent) / 2 centers the glyphs on y = 0.
			canvas.drawText(text, progressX, -(mPaint.descent() + mPaint.ascent()) / 2, mPaint);
		}
		if (!reachedEnd) {
			// With progressX 150, a 5 px half-gap and text 24 px wide, this gives 179. The
			// unreached line runs from there to realWidth.
			float startX = progressX + textOffset / 2 + textWidth;
			mPaint.setColor(unreachedColor);
			mPaint.setStrokeWidth(unreachedHeight);
			canvas.drawLine(startX, 0, realWidth, 0, mPaint);
		}
		canvas.restore();
	}
}
