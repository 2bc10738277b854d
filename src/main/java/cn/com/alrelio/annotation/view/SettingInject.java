package cn.com.alrelio.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a BaseActivity that setContentView fills with findViewById(id); click names a
 * public method (View) and itemClick a public method (AdapterView<?>, View, int, long) of the
 * activity.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SettingInject {
	/**
	 * An id missing from the layout leaves the field null, and a click or itemClick then fails
	 * when the listener is set.
	 */
	int id();

	/**
	 * "" means no listener is set.
	 */
	String click() default "";

	String itemClick() default "";
}
