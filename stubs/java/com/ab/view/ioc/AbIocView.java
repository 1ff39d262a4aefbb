// Replacement of the com.ab framework written for this app from its callers.
package com.ab.view.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an activity field that AbActivity fills with the view of the given id once the content
 * view is set. click names a public method m(View) of the activity, bound as the view's click
 * listener; a name with no such method is skipped.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AbIocView {
	int id();

	String click() default "";
}
