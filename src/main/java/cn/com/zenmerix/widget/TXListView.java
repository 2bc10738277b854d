/*
 * Extends ListView with a pull-down header whose height follows the finger, and a footer that
 * loads more rows when tapped or when a scroll stops on it. On release, the header either starts a
 * refresh through onRefresh or springs back through a Scroller that computeScroll steps frame by
 * frame. The caller ends each phase with stopRefresh or stopLoadMore, which clear the flags that
 * block repeat calls.
 */
package cn.com.zenmerix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import cn.com.alrelio.zenmerix.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with a pull-down refresh header and a load-more footer. The refresh header is the
 * list's first header, so row positions start at 1.
 */
public class TXListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Header states: NORMAL while the pull is short, READY once it passes the content height, and
	 * REFRESHING after release.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;
	// The header grows by the finger's travel divided by this, so the pull feels heavy.
	private static final float OFFSET_RADIO = 1.8f;

	private ITXListViewListener mListViewListener;
	private Scroller mScroller;
	/**
	 * -1 means no gesture is being tracked; it is reset when a touch ends.
	 */
	private float mLastY = -1;

	private LinearLayout mHeaderView;
	/**
	 * mHeaderContainer's layout height is the visible pull height, and mHeaderContent's measured
	 * height is the refresh threshold.
	 */
	private View mHeaderContainer;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * True from release until stopRefresh; while it is set, the header rests at the content
	 * height.
	 */
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	/**
	 * True from startLoadMore until stopLoadMore, which blocks repeat onLoadMore calls.
	 */
	private boolean mPullLoading;
	private boolean mShow = true;
	/**
	 * Guards against adding the footer twice when setAdapter is called again.
	 */
	private boolean mIsFooterReady = false;

	public TXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		// A later setOnScrollListener call would replace this listener and stop load-on-scroll.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		// The header layout sits in a bottom-aligned wrapper whose height is what the pull shows.
		mHeaderView = new LinearLayout(context);
		// Bottom gravity keeps the header content pinned to the wrapper's bottom, so a pull
		// reveals it from below.
		mHeaderView.setGravity(Gravity.BOTTOM);
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0));
		mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		// The header is not selectable. It is position 0, which the touch code uses to tell that
		// the list is at the top.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the first adapter, so it stays the last row.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(ITXListViewListener listener) {
		mListViewListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// The footer shows only if rows exist (mShow) and loading is enabled.
			mFooterContent.setVisibility(mShow ? View.VISIBLE : View.GONE);
			mFooterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the footer loads more, subject to the same guards as scrolling to
					// it.
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		}
	}

	/**
	 * Shows the footer when the list has rows and hides it when it has none.
	 */
	public void setmShow(boolean show) {
		mShow = show;
		mFooterContent.setVisibility(show && mEnablePullLoad ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// Records the finish time as 24-hour hours and minutes, for example 09:30.
			mHeaderTime.setText(new SimpleDateFormat("HH:mm").format(new Date()));
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
		}
	}

	private void startLoadMore() {
		// Returns early when loading is off, the footer is hidden, or a load is already running.
		if (!mEnablePullLoad || !mShow || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setVisibility(View.GONE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setHeaderState(int state) {
		if (state == STATE_REFRESHING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			// The arrow points down while pulling and up once letting go would refresh.
			mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
			mHeaderHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	private int getVisibleHeight() {
		// Reads the layout height set below rather than the measured height, so the value is exact
		// even before layout.
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// Clamped at 0: a height of 40 with a delta of -60 gives 0, not -20.
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setVisibleHeight((int) delta + getVisibleHeight());
		if (!mPullRefreshing) {
			// During a refresh the state stays REFRESHING whatever the height.
			setHeaderState(getVisibleHeight() > mHeaderContent.getHeight() ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list at its top while the header grows.
		setSelection(0);
	}

	/**
	 * Springs the header back: to its full height while refreshing, else out of sight.
	 */
	private void resetHeaderHeight() {
		int height = getVisibleHeight();
		if (height == 0) {
			return;
		}
		// If a refresh is running but the header is not pulled past full height, it is left where
		// it is.
		if (mPullRefreshing && height <= mHeaderContent.getHeight()) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderContent.getHeight() : 0;
		// Uses the Scroller's y as a height. From 150 with content 100 while refreshing, it moves
		// by -50 over 400 ms.
		mScroller.startScroll(0, height, 0, finalHeight - height, 400);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Applies this frame's height, and postInvalidate asks for the next frame until the
			// Scroller finishes.
			setVisibleHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If the DOWN event never reached here, the first event seeds mLastY so its delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// This applies only while the header row is on screen, and only to grow the header or
			// to shrink one that is already showing.
			if (getFirstVisiblePosition() == 0 && (getVisibleHeight() > 0 || deltaY > 0)) {
				// A 90 px finger move adds 50 px of header.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Let go past the header's own height: refresh.
				if (!mPullRefreshing && getVisibleHeight() > mHeaderContent.getHeight()) {
					mPullRefreshing = true;
					setHeaderState(STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// Runs whether or not a refresh started: the header springs to the content height
				// if refreshing, and to 0 otherwise.
				resetHeaderHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A scroll that comes to rest on the footer loads the next page.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface ITXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
