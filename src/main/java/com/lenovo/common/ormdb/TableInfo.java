/*
 * Builds table metadata for an annotated entity class by reflection, and SqlBuilder uses it to
 * generate SQL. The constructor does all the work. It reads the table name and create version,
 * then sorts each usable field into the auto-increment key, the other primary keys or the plain
 * columns. It also records columns and upgrade methods per schema version. After construction the
 * getters return the stored arrays and map directly.
 */
package com.lenovo.common.ormdb;

import android.util.SparseArray;

import com.lenovo.common.ormdb.annotation.DbField;
import com.lenovo.common.ormdb.annotation.DbInitTableMethod;
import com.lenovo.common.ormdb.annotation.DbTable;
import com.lenovo.common.ormdb.annotation.DbUpgradeTableMethod;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

class TableInfo {
	
	private Class<?> mClass;
	
	private String mName;
	
	private int mCreateVersion;
	
	private ColumnInfo mAutoIncrementPrimaryKey;
	
	private ColumnInfo[] mOtherPrimaryKeys;
	
	private ColumnInfo[] mOtherColumns;
	
	private ColumnInfo[] mAllColumns;
	
	/**
	 * Every column except the auto-increment key, with other primary keys first; SqlBuilder's
	 * inserts use this list.
	 */
	private ColumnInfo[] mEacpkColumns;
	
	/**
	 * Keyed by version numbers above 1. Each entry gathers the plain columns added in that version
	 * and that version's upgrade method.
	 */
	private SparseArray<TableUpgrade> mUpgrades = new SparseArray<TableUpgrade>();
	
	/**
	 * Keyed by Java field name. getWhere and getUpdateValues look up the column type here.
	 */
	private HashMap<String, ColumnInfo> mNameAndColumnMap = new HashMap<String, ColumnInfo>();
	
	private Method mInitMethod;

	/**
	 * Throws DbException for a class without DbTable, for no db fields, for two auto-increment
	 * keys, for a non-int/long auto-increment key, or for an auto-increment key mixed with other
	 * primary keys.
	 */
	public TableInfo(Class<?> cls) throws DbException {
		this.mClass = cls;
		DbTable tableAnnotation = mClass.getAnnotation(DbTable.class);
		if (tableAnnotation == null) {
			throw new DbException("the class is not a db class");
		}
		mName = DbInnerUtil.getTableName(mClass);
		mCreateVersion = tableAnnotation.createVersion();
		String clsName = cls.getSimpleName();
		Field[] fields = DbInnerUtil.getDbFields(cls);
		if (fields == null || fields.length == 0) {
			throw new DbException(clsName + " have no db fields");
		}
		ArrayList<ColumnInfo> otherPks = new ArrayList<ColumnInfo>();
		ArrayList<ColumnInfo> others = new ArrayList<ColumnInfo>();
		ColumnInfo pk = null;
		for (Field field : fields) {
			DbField fieldAnnotation = field.getAnnotation(DbField.class);
			ColumnInfo info = new ColumnInfo(field, fieldAnnotation);
			// A field whose ColumnInfo has no javaType is dropped completely: it is not in the
			// map, not in any list and not made accessible.
			if(info.javaType==null){
				continue;
			}
			mNameAndColumnMap.put(field.getName(), info);
			if (fieldAnnotation.primaryKey() == DbPrimaryKey.AUTO_INCREMENT) {
				if (pk != null) {
					throw new DbException("more than one auto increment primary key:" + clsName);
				}
				if (!ClassUtil.isInteger(field.getType()) && !ClassUtil.isLong(field.getType())) {
					throw new DbException("auto increment primary key type must be int or long:"
							+ clsName);
				}
				pk = info;
			} else if (fieldAnnotation.primaryKey() == DbPrimaryKey.YES) {
				otherPks.add(info);
			} else {
				others.add(info);
				// Plain columns newer than version 1 are also queued for that version's upgrade
				// with a separate ColumnInfo instance. Primary keys are never queued.
				if (fieldAnnotation.version() > 1) {
					setUpgradeColumns(field, fieldAnnotation);
				}
			}
			// Lets later reflective reads reach non-public fields.
			field.setAccessible(true);
		}
		if (pk != null && otherPks.size() > 0) {
			throw new DbException("not only have an auto increment primary key,but some other primary keys:"
					+ clsName);
		}
		ArrayList<ColumnInfo> all = new ArrayList<ColumnInfo>();
		ArrayList<ColumnInfo> eacpk = new ArrayList<ColumnInfo>();
		if (pk != null) {
			mAutoIncrementPrimaryKey = pk;
			all.add(mAutoIncrementPrimaryKey);
		}
		if (otherPks.size() > 0) {
			mOtherPrimaryKeys = otherPks.toArray(new ColumnInfo[otherPks.size()]);
			all.addAll(otherPks);
			eacpk.addAll(otherPks);
		}
		if (others.size() > 0) {
			mOtherColumns = others.toArray(new ColumnInfo[others.size()]);
			all.addAll(others);
			eacpk.addAll(others);
		}
		if (all != null) {
			mAllColumns = all.toArray(new ColumnInfo[all.size()]);
		}
		if (eacpk != null) {
			mEacpkColumns = eacpk.toArray(new ColumnInfo[eacpk.size()]);
		}
		// Runs after the field loop so upgrade methods attach to the TableUpgrade entries that
		// setUpgradeColumns already created.
		loadMethods();
	}

	private void setUpgradeColumns(Field field, DbField fieldAnnotation) {
		TableUpgrade v = mUpgrades.get(fieldAnnotation.version());
		if (v == null) {
			v = new TableUpgrade();
			mUpgrades.put(fieldAnnotation.version(), v);
		}
		if (v.columns == null) {
			v.columns = new ArrayList<ColumnInfo>();
		}
		v.columns.add(new ColumnInfo(field, fieldAnnotation));
	}

	/**
	 * getMethods covers only public methods, inherited ones included. A method with both
	 * annotations counts only as an upgrade method. If several init methods exist, the last one
	 * iterated wins, and upgrade versions of 1 or less are ignored.
	 */
	private void loadMethods() {
		Method[] methods = mClass.getMethods();
		if (methods == null || methods.length == 0) {
			return;
		}
		for (Method method : methods) {
			if (method.isAnnotationPresent(DbUpgradeTableMethod.class)) {
				DbUpgradeTableMethod upgrade = method.getAnnotation(DbUpgradeTableMethod.class);
				if (upgrade.version() > 1) {
					TableUpgrade u = mUpgrades.get(upgrade.version());
					if (u == null) {
						u = new TableUpgrade();
						mUpgrades.put(upgrade.version(), u);
					}
					u.upgradeMethod = method;
				}
			} else if (method.isAnnotationPresent(DbInitTableMethod.class)) {
				mInitMethod = method;
			}
		}
	}

	public Class<?> getTableClass() {
		return mClass;
	}

	public String getTableName() {
		return mName;
	}

	public ColumnInfo getAutoIncrementPrimaryKey() {
		return mAutoIncrementPrimaryKey;
	}

	public ColumnInfo[] getOtherPrimaryKeys() {
		return mOtherPrimaryKeys;
	}

	public ColumnInfo[] getOtherColumns() {
		return mOtherColumns;
	}

	public ColumnInfo[] getAllColumns() {
		return mAllColumns;
	}
	
	public ColumnInfo[] getEacpkColumns() {
		return mEacpkColumns;
	}

	public boolean isPrimaryKeyAutoIncrement() {
		return mAutoIncrementPrimaryKey != null;
	}

	public SparseArray<TableUpgrade> getUpgrades() {
		return mUpgrades;
	}

	public ColumnInfo getColumnInfo(String name) {
		return mNameAndColumnMap.get(name);
	}

	public Method getInitMethod() {
		return mInitMethod;
	}
	
	public int getCreateVersion(){
		return mCreateVersion;
	}

	/**
	 * Either field can stay null: columns when a version declares only a method, upgradeMethod
	 * when it declares only columns.
	 */
	public static class TableUpgrade {
		
		public ArrayList<ColumnInfo> columns = null;
		
		public Method upgradeMethod = null;
	}
}
