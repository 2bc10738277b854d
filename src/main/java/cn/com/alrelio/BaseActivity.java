/*
 * Binds annotated fields of the concrete activity class once the layout is in place.
 * setContentView inflates the layout, looks up each view by id, stores it in the field and wires
 * its listeners to the activity's methods by reflection. Any lookup or binding error ends in a
 * RuntimeException.
 */
package cn.com.alrelio;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import cn.com.alrelio.annotation.view.SettingInject;

/**
 * After the layout is set, each @SettingInject field gets findViewById(id); its click and itemClick
 * name public methods of the activity that the view's listeners call.
 */
public class BaseActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		try {
			// getDeclaredFields covers only the runtime subclass's own fields, not those inherited
			// from intermediate classes.
			for (Field field : getClass().getDeclaredFields()) {
				SettingInject inject = field.getAnnotation(SettingInject.class);
				if (inject == null) {
					continue;
				}
				View view = findViewById(inject.id());
				field.setAccessible(true);
				field.set(this, view);
				if (!inject.click().equals("")) {
					// getMethod finds only public methods; a wrong name or parameter list throws
					// NoSuchMethodException, which is wrapped below.
					final Method method = getClass().getMethod(inject.click(), View.class);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							invoke(method, v);
						}
					});
				}
				if (!inject.itemClick().equals("")) {
					final Method method = getClass().getMethod(inject.itemClick(),
							AdapterView.class, View.class, int.class, long.class);
					((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							invoke(method, parent, view, position, id);
						}
					});
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void invoke(Method method, Object... args) {
		try {
			method.invoke(this, args);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
