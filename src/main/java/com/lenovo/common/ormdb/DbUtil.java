/*
 * Converts between Android ContentValues and DbManager.DbFieldValue arrays, and provides a builder
 * that collects field values into such an array. Both conversions return null for null or empty
 * input rather than an empty result.
 */
package com.lenovo.common.ormdb;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.os.Build;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressWarnings("unused")
public class DbUtil {

	public static DbManager.DbFieldValue[] convertFieldValues(ContentValues values) {
		if (values == null || values.size() == 0) {
			return null;
		}
		DbManager.DbFieldValue[] rlt = new DbManager.DbFieldValue[values.size()];
		int i = 0;
		// The array order follows the key-set iteration of ContentValues.
		for (String key : values.keySet()) {
			rlt[i] = new DbManager.DbFieldValue(key, values.get(key));
			++i;
		}
		return rlt;
	}

	public static ContentValues convertContentValues(DbManager.DbFieldValue[] flds) {
		if (flds == null || flds.length == 0) {
			return null;
		}
		ContentValues cs = new ContentValues();
		for (DbManager.DbFieldValue ffv : flds) {
			// A null value becomes an explicit SQL NULL, whatever its declared type.
			if (ffv.value == null) {
				cs.putNull(ffv.name);
				continue;
			}
			// Each cast must match the declared javaType, or a ClassCastException is thrown.
			switch (ffv.javaType) {
				case BOOLEAN:
					cs.put(ffv.name, (Boolean) ffv.value);
					break;
				case STRING:
					cs.put(ffv.name, (String) ffv.value);
					break;
				case CHAR:
					// A char is stored as its integer code, so 'A' is stored as 65.
					char c = (Character) ffv.value;
					cs.put(ffv.name, Integer.valueOf(c));
					break;
				case FLOAT:
					cs.put(ffv.name, (Float) ffv.value);
					break;
				case DOUBLE:
					cs.put(ffv.name, (Double) ffv.value);
					break;
				case LONG:
					cs.put(ffv.name, (Long) ffv.value);
					break;
				case INT:
					cs.put(ffv.name, (Integer) ffv.value);
					break;
				case SHORT:
					cs.put(ffv.name, (Short) ffv.value);
					break;
				case BYTE:
					cs.put(ffv.name, (Byte) ffv.value);
					break;
				case BYTES:
					cs.put(ffv.name, (byte[]) ffv.value);
					break;

				// OTHER values are skipped, so their key is absent from the result.
				case OTHER:
					break;
			}
		}
		return cs;
	}

	public static class DbFieldValueAdder {

		private ArrayList<DbManager.DbFieldValue> values;

		public DbFieldValueAdder() {
			values = new ArrayList<DbManager.DbFieldValue>();
		}

		public void add(DbManager.DbFieldValue vf) {
			values.add(vf);
		}

		public boolean isEmpty() {
			return values.isEmpty();
		}

		/**
		 * Returns null when nothing was added, matching the null convention of
		 * convertContentValues.
		 */
		public DbManager.DbFieldValue[] getValues() {
			if (values.isEmpty()) {
				return null;
			} else {
				return values.toArray(new DbManager.DbFieldValue[values.size()]);
			}
		}
	}
}
