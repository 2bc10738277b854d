/*
 * Compares the scroll offset against the content height. The isBottom flag latches after the
 * callback fires, and the owner resets it with setBottom.
 */
package cn.com.zenmerix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener once when it is scrolled to the bottom; setBottom(false)
 * arms it again.
 */
public class BottomScrollView extends ScrollView {

	private OnScrollToBottomListener onScrollToBottom;
	private boolean isBottom = false;

	public BottomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// t + getHeight() is the visible bottom edge. With content 2000 px and a view 800 px tall,
		// it fires once t reaches 1200. A child at index 0 must exist.
		if (!isBottom && onScrollToBottom != null
				&& t + getHeight() >= getChildAt(0).getHeight()) {
			// The flag is latched before the callback, so later scroll events stay silent until
			// setBottom(false).
			isBottom = true;
			onScrollToBottom.onScrollBottomListener();
		}
	}

	public void setBottom(boolean isBottom) {
		this.isBottom = isBottom;
	}

	public void setOnScrollToBottomLintener(OnScrollToBottomListener listener) {
		onScrollToBottom = listener;
	}

	public interface OnScrollToBottomListener {
		void onScrollBottomListener();
	}
}
