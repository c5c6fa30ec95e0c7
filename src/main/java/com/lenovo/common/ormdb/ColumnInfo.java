package com.lenovo.common.ormdb;

import com.lenovo.common.ormdb.annotation.DbField;

import java.lang.reflect.Field;

/**
 * One column of a table: the field it is read from, its annotation and its type. javaType is null
 * for a field whose type has no column type.
 */
class ColumnInfo {

	final Field field;

	final DbField column;

	final JavaType javaType;

	ColumnInfo(Field field, DbField column) {
		this.field = field;
		this.column = column;
		this.javaType = DbInnerUtil.isDbType(field.getType()) ? JavaType.getType(field.getType()) : null;
	}
}
