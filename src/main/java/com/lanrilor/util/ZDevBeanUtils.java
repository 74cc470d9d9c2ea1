package com.lanrilor.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import android.database.Cursor;

import com.google.gson.Gson;

/** Bean conversions: JSON through Gson, and database rows to beans. */
public class ZDevBeanUtils {

	private static final Gson GSON = new Gson();

	public static <T> T json2Bean(String json, Class<T> cls) {
		return GSON.fromJson(json, cls);
	}

	public static <T> String bean2Json(T bean) {
		return GSON.toJson(bean);
	}

	/**
	 * One bean per row; each column sets the field of the same name (columns without a field are
	 * skipped). Reads from the first row and leaves the cursor open.
	 */
	public static <T> List<T> cursor2BeanList(Cursor cursor, Class<T> cls)
			throws IllegalAccessException, InstantiationException {
		List<T> list = new ArrayList<T>();
		String[] columns = cursor.getColumnNames();
		Field[] fields = new Field[columns.length];
		for (int i = 0; i < columns.length; i++) {
			try {
				// getField finds public fields only, inherited ones included. A static field of
				// the same name is left unset.
				Field f = cls.getField(columns[i]);
				if (!Modifier.isStatic(f.getModifiers()))
					fields[i] = f;
			} catch (NoSuchFieldException e) {
				// column without a field
			}
		}
		// The cursor is rewound so reading starts at the first row whatever its current position.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			// The bean class needs a no-argument constructor the caller can reach.
			T bean = cls.newInstance();
			for (int i = 0; i < columns.length; i++) {
				Field f = fields[i];
				// A SQL NULL leaves the field at the value the constructor gave it.
				if (f == null || cursor.isNull(i))
					continue;
				Class<?> t = f.getType();
				// Primitive and boxed types map alike, and fields of other types are left unset. A
				// boolean is read as an integer, where non-zero means true.
				if (t == int.class || t == Integer.class)
					f.set(bean, cursor.getInt(i));
				else if (t == long.class || t == Long.class)
					f.set(bean, cursor.getLong(i));
				else if (t == double.class || t == Double.class)
					f.set(bean, cursor.getDouble(i));
				else if (t == float.class || t == Float.class)
					f.set(bean, cursor.getFloat(i));
				else if (t == short.class || t == Short.class)
					f.set(bean, cursor.getShort(i));
				else if (t == boolean.class || t == Boolean.class)
					f.set(bean, cursor.getInt(i) != 0);
				else if (t == String.class)
					f.set(bean, cursor.getString(i));
			}
			list.add(bean);
		}
		return list;
	}
}
