package com.lanrilor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a view field to be set from the view with this id (see ZDevInjectUtils). */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BindID {
	/**
	 * A view resource id read at runtime by reflection, hence the RUNTIME retention.
	 */
	int id();
}
