/*
 * Bridges Java field values and SQLite text: it picks column types, renders values as SQL
 * literals, and reads Cursor columns back into annotated fields by reflection. Writing goes
 * through getValue, which returns literal strings. Reading goes through setValue and
 * readValueFromCursor, which find the column by the field's name and convert its text according to
 * JavaType. Table and column metadata come from the DbTable and DbField annotations.
 */
package com.lenovo.common.ormdb;

import android.database.Cursor;
import android.text.TextUtils;

import com.lenovo.common.ormdb.annotation.DbField;
import com.lenovo.common.ormdb.annotation.DbTable;

import java.lang.reflect.Field;
import java.util.ArrayList;

class DbInnerUtil {

	interface String2NumberMethod {
		public Object invoke(String value);
	}

	public static String getDefaultType(JavaType type) {
		if (type == null) {
			return null;
		}

		// Booleans and the small integer types share INT. Every type not listed, including BYTES
		// and OTHER, falls through to TEXT.
		switch (type) {
			case BOOLEAN:
			case INT:
			case SHORT:
			case BYTE:
				return "INT";
			case LONG:
				return "BIGINT";
			case FLOAT:
				return "FLOAT";
			case DOUBLE:
				return "DOUBLE";
			case CHAR:
			case STRING:
			default:
				return "TEXT";
		}
	}

	public static String getType(DbField dbField, JavaType type) {
		// A non-empty type in the DbField annotation overrides the type derived from the Java
		// class.
		if (TextUtils.isEmpty(dbField.type())) {
			return getDefaultType(type);
		}
		return dbField.type();
	}

	public static String getDefaultValue(JavaType type, String value) {
		switch (type) {
			case STRING:
			case CHAR:
				// Single quotes inside the literal are doubled, so it's becomes 'it''s'.
				return "'" + String.valueOf(value).replaceAll("'", "''") + "'";
			default:
				return value;
		}
	}

	public static String getValue(JavaType type, Object obj) {
		if (type == null || obj == null) {
			return null;
		}

		String r = null;
		switch (type) {
			case STRING:
			case CHAR:
				r = "'" + String.valueOf(obj).replaceAll("'", "''") + "'";
				break;

			case BOOLEAN:
				Boolean b = (Boolean) obj;
				r = "" + (b ? 1 : 0);
				break;

			case BYTE:
				// A byte is written as its signed numeric value, so (byte) -1 becomes "-1" rather
				// than a character.
				r = "" + (int) ((Byte) obj).byteValue();
				break;

			case OTHER:
				r = obj.toString();
				if (!TextUtils.isEmpty(r)) {
					r = "'" + r.replaceAll("'", "''") + "'";
				}
				break;

			default:
				r = "" + obj;
		}

		return r;
	}

	public static String getValue(Object dbObject, Field f, JavaType ft) throws IllegalAccessException {
		String v = null;
		if (f != null) {
			Object obj = f.get(dbObject);
			if (obj != null) {
				v = getValue(ft, obj);
			}
		}
		return v;
	}

	public static void setValue(Object dbObject, Field f, JavaType ft, Cursor c) throws IllegalAccessException {
		if (dbObject == null || f == null || c == null) {
			return;
		}
		// A null result, which readValueFromCursor returns for empty column text, leaves the
		// field's current value in place.
		Object obj = readValueFromCursor(f.getType(), ft, f.getName(), c);
		if (obj != null) {
			f.set(dbObject, obj);
		}
	}

	public static Object readValueFromCursor(Class<?> clz, JavaType jt, String fieldName, Cursor c) {

		// The column is looked up by the Java field name, so column names must equal field names.
		int idx = c.getColumnIndex(fieldName);

		if (jt == JavaType.BYTES) {
			return c.getBlob(idx);
		}

		String v = c.getString(idx);

		// if is string return directly
		if (jt == JavaType.STRING) {
			return v;
		}

		// can't convert empty string, means null
		if (TextUtils.isEmpty(v)) {
			return null;
		}

		Object r = null;
		// Numeric parsing throws NumberFormatException on text that is not a number. Only the
		// OTHER branch catches failures.
		switch (jt) {
			case BOOLEAN:
				r = string2Boolean(v);
				break;
			case BYTE:
				r = string2Byte(v);
				break;
			case CHAR:
				r = string2Char(v);
				break;
			case DOUBLE:
				r = string2Double(v);
				break;
			case FLOAT:
				r = string2Float(v);
				break;
			case INT:
				r = string2Int(v);
				break;
			case LONG:
				r = string2Long(v);
				break;
			case SHORT:
				r = string2Short(v);
				break;

			case OTHER:
				r = string2Object(clz, v);
				break;
		}

		return r;
	}

	private static Object string2Number(String v, String2NumberMethod method) {
		if (TextUtils.isEmpty(v)) {
			return null;
		}
		return method.invoke(v);
	}

	private static int string2Int(String v) {
		Integer r = (Integer) string2Number(v, new String2NumberMethod() {
			@Override
			public Object invoke(String s) {
				return Integer.valueOf(s);
			}
		});
		return r == null ? 0 : r.intValue();
	}

	private static long string2Long(String v) {
		Long r = (Long) string2Number(v, new String2NumberMethod() {
			@Override
			public Object invoke(String s) {
				return Long.valueOf(s);
			}
		});
		return r == null ? 0L : r.longValue();
	}

	private static float string2Float(String v) {
		Float r = (Float) string2Number(v, new String2NumberMethod() {
			@Override
			public Object invoke(String s) {
				return Float.valueOf(s);
			}
		});
		return r == null ? 0.0f : r.floatValue();
	}

	private static double string2Double(String v) {
		Double r = (Double) string2Number(v, new String2NumberMethod() {
			@Override
			public Object invoke(String s) {
				return Double.valueOf(s);
			}
		});
		return r == null ? 0.0 : r.doubleValue();
	}

	private static byte string2Byte(String v) {
		// The text is parsed as an int and only the low 8 bits are kept: "300" gives 300 & 0xff =
		// 44, and "255" gives (byte) -1.
		return (byte) (string2Int(v) & 0xff);
	}

	private static char string2Char(String v) {
		// Only the first character is kept; empty text yields the NUL character.
		return (v == null || v.length() == 0) ? '\0' : v.charAt(0);
	}

	private static Short string2Short(String v) {
		Short r = (Short) string2Number(v, new String2NumberMethod() {
			@Override
			public Object invoke(String s) {
				return Short.valueOf(s);
			}
		});
		return r == null ? Short.valueOf((short) 0) : r;
	}

	private static boolean string2Boolean(String v) {
		boolean r = false;
		// Only all-lower or all-upper true/false are matched as words. Any other text, such as "1"
		// or "0", is read as an integer and is true when non-zero.
		if ("true".equals(v) || "TRUE".equals(v)) {
			r = true;
		} else if ("false".equals(v) || "FALSE".equals(v)) {
			r = false;
		} else {
			int i = string2Int(v);
			r = i != 0;
		}
		return r;
	}

	@SuppressWarnings("unchecked")
	private static Object string2Object(Class<?> clz, String v) {
		// Any failure, such as the class having no from method, yields null, so setValue leaves
		// the field unchanged.
		Object obj = null;
		try {
			// types stored as OTHER are rebuilt through their static from(String) factory
			obj = clz.getMethod("from", String.class).invoke(null, v);
		} catch (Exception e) {
		}
		return obj;
	}

	public static String getTableName(Class<?> clz) {
		// Returns null for a class without DbTable, and the simple class name when the annotation
		// gives an empty name.
		DbTable dbtab = clz.getAnnotation(DbTable.class);
		if (dbtab == null) {
			return null;
		}
		if (TextUtils.isEmpty(dbtab.name())) {
			return clz.getSimpleName();
		}
		return dbtab.name();
	}

	public static Field[] getDbFields(Class<?> clz) {

		if (clz == null) {
			return null;
		}

		// Fields are gathered from the class and all its superclasses below Object, so inherited
		// DbField members are included.
		Field[] flds = ReflectionUtil.getAllFields(clz);

		if (flds == null || flds.length == 0) {
			return null;
		}

		ArrayList<Field> list = new ArrayList<Field>();

		for (Field fld : flds) {
			DbField dbFld = fld.getAnnotation(DbField.class);
			if (dbFld == null) {
				continue;
			}

			list.add(fld);
		}

		if (list == null || list.size() <= 0) {
			return null;
		}

		return list.toArray(new Field[list.size()]);
	}

	/**
	 * Produces an array parallel to infos: index i holds the field of infos[i]. getColumns builds
	 * the same kind of array for the annotations.
	 */
	public static Field[] getFields(ColumnInfo[] infos) {
		if (infos == null || infos.length == 0)
			return null;
		Field[] flds = new Field[infos.length];
		for (int i = 0, n = flds.length; i < n; ++i) {
			flds[i] = infos[i].field;
		}
		return flds;
	}

	public static DbField[] getColumns(ColumnInfo[] infos) {
		if (infos == null || infos.length == 0)
			return null;
		DbField[] dbFlds = new DbField[infos.length];
		for (int i = 0, n = dbFlds.length; i < n; ++i) {
			dbFlds[i] = infos[i].column;
		}
		return dbFlds;
	}

	public static boolean isDbType(Class<?> cls) {
		// Any class that JavaType cannot name, such as a custom type, counts as not directly
		// storable.
		return JavaType.getType(cls) != JavaType.OTHER;
	}
}
