package com.lanrilor.util;

import java.lang.reflect.Field;

import android.view.View;

import com.lanrilor.annotation.BindID;

/** Sets the @BindID fields of an object from a view tree. */
public class ZDevInjectUtils {

	/** Sets each @BindID field declared by target's class (and its superclasses) to root.findViewById(id). */
	public static void injectView(Object target, View root) {
		// The loop walks up the class chain so that fields declared in base classes are bound too.
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				BindID b = f.getAnnotation(BindID.class);
				if (b == null)
					continue;
				try {
					// This is needed for private fields.
					f.setAccessible(true);
					// A missing id sets null. A view of an incompatible field type throws
					// IllegalArgumentException.
					f.set(target, root.findViewById(b.id()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
