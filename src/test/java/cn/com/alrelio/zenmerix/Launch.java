/*
 * Starts the Host, launches MainActivity, prints the text of every visible, non-empty TextView in
 * its window's view tree, then draws that tree into a bitmap and saves it as a PNG under target/.
 * Host.stop in tearDown runs after each test, even when the test throws.
 */
package cn.com.alrelio.zenmerix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.alrelio.zenmerix.util.Constance;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs MainActivity under Robolectric against the guide server from stubs/ on loopback,
 * prints the texts the main screen shows and writes target/screen-main.png.
 * Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void start() throws Exception {
		Host.start();
		System.out.println("guide server: " + Constance.HTTP_URL);
		MainActivity main = Host.launch(MainActivity.class, null);
		View root = main.getWindow().getDecorView();
		System.out.println("== main screen texts ==");
		printTexts(root);
		// The bitmap takes the decor view's laid-out size, and createBitmap throws for a zero
		// width or height. So this relies on the launched window having been laid out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen-main.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A view that is not VISIBLE ends the walk for its whole subtree, so visible children of a
		// GONE parent are not printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
