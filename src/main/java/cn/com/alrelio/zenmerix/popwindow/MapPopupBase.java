package cn.com.alrelio.zenmerix.popwindow;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A window laid over a map: a full-size container whose left and top padding put the window's
 * view at a screen point.
 */
public class MapPopupBase {
	protected LinearLayout container;
	/** Where the window was last shown; -1 until it is shown. */
	protected int lastX = -1;
	protected int lastY = -1;
	protected int screenWidth;
	protected int screenHeight;
	private ViewGroup parentView;

	public MapPopupBase(Context context, ViewGroup parentView) {
		this.parentView = parentView;
		container = new LinearLayout(context);
		// Full size, so the left and top padding alone decide where the content sits.
		container.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// Read once here; later size changes, such as a rotation, are not picked up.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public void show(ViewGroup parent, int x, int y) {
		// Detaches the container from any earlier parent first, since addView throws for a child
		// that already has one.
		hide();
		parentView = parent;
		container.setPadding(x, y, 0, 0);
		parent.addView(container);
		lastX = x;
		lastY = y;
	}

	public void hide() {
		// removeView ignores a view that is not its child, so this does nothing when the container
		// is not shown there.
		parentView.removeView(container);
	}

	public boolean isVisible() {
		return container.getParent() != null;
	}
}
