/*
 * Full-screen popup for choosing "男" or "女" with two radio buttons. The current value passed in
 * pre-checks the matching button, and any later change reports the chosen string to the listener
 * and dismisses the popup. Tapping the root view dismisses it without reporting.
 */
package cn.com.alrelio.zenmerix.popwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import cn.com.alrelio.zenmerix.R;

/*
 * 自实现的弹出窗口
 */
public class SelectSexPopWindow extends PopupWindow {

	private View conentView;
	private RadioGroup rgSelectSex;
	private OnSelectChangeListener listener;
	public interface OnSelectChangeListener {
		void onSelectChange(String value);
	};

	/*
	 *显示的布局，height,width
	 */
	@SuppressWarnings("deprecation")
	public SelectSexPopWindow(Context mcontext,String sex ,OnSelectChangeListener listener) {
		this.listener = listener;
		LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(
				R.layout.popwindow_select_sex, null);
		
		rgSelectSex = (RadioGroup) conentView.findViewById(R.id.rg_sex);
		// sex must not be null; any value besides the two leaves both buttons unchecked. The
		// pre-check runs before the listener is attached, so it neither reports nor dismisses.
		if(sex.equals("男"))
			((RadioButton)(rgSelectSex.getChildAt(0))).setChecked(true);
		else if(sex.equals("女"))
			((RadioButton)(rgSelectSex.getChildAt(1))).setChecked(true);
		rgSelectSex.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than rb_sex_man is reported as "女".
				if(checkedId == R.id.rb_sex_man){
					SelectSexPopWindow.this.listener.onSelectChange("男");
				}else{
					SelectSexPopWindow.this.listener.onSelectChange("女");
				}
				SelectSexPopWindow.this.dismiss();
			}
		});
		// 设置弹出窗体的View

		this.setContentView(conentView);
		// 设置弹出窗体可获取焦点及宽
		this.setFocusable(true);
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		// 点击窗体空白处关闭
        conentView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				SelectSexPopWindow.this.dismiss();
			}
		});


		
	}
}
