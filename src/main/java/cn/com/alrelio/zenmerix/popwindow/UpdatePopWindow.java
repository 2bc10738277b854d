/*
 * Full-screen popup that shows the detected version in a prompt. Pressing its update button asks
 * the download service binder to fetch a named APK and then closes the popup, and a tap anywhere
 * else on the content also closes it.
 */
package cn.com.alrelio.zenmerix.popwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.alrelio.zenmerix.R;
import cn.com.alrelio.zenmerix.service.DownloadService;

public class UpdatePopWindow extends PopupWindow {
	private Context context;
	private View conentView;
	protected DownloadService.MyBinder binder;

	public UpdatePopWindow(Context context, String version, DownloadService.MyBinder binder) {
		super();
		this.context = context;
		this.binder = binder;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the popup's size comes only from the MATCH_PARENT width and
		// height set below.
		conentView = inflater.inflate(R.layout.popwindow_update_version, null);
		// 点击弹窗任意位置关闭
		conentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(conentView);
		// Focusable so the popup receives input, and with MATCH_PARENT in both directions it
		// covers the whole window.
		this.setFocusable(true);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		TextView tvVersionTishi = (TextView) conentView
				.findViewById(R.id.tv_version_tishi);
		tvVersionTishi.setText("亲，检测到小鹿智游最新版本是" + version
				+ ",是否更新？更新后会有更多有趣玩法噢。");
		Button butUpdateVersion = (Button) conentView
				.findViewById(R.id.but_update_version);
		butUpdateVersion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The download is requested before dismiss, so the binder call runs while the
				// popup is still attached.
				downloadAndInstall();
				dismiss();
			}
		});
	}

	/**
	 * Protected so a subclass can replace the download step; the binder given to the constructor
	 * must be non-null, or this call throws.
	 */
	protected void downloadAndInstall() {
		binder.updateVersion("zenmerix.apk");
	}

}
