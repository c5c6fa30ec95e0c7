/*
 * Turns TableInfo metadata into SQLite statement strings for creating, dropping and altering
 * tables and for inserting, deleting, updating and querying rows. The overloads that take
 * DbFieldValue arrays first render a WHERE clause with getWhere and then call the matching
 * overload that takes a string. Most values are written inline through DbInnerUtil.getValue.
 * getInsertPair and getWhereAndArgs instead emit "?" placeholders and return the values
 * separately. Most list builders append a comma or " AND " after each item and trim the last
 * separator once the loop ends.
 */
package com.lenovo.common.ormdb;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;

/**
 * build sqls
 * <p/>
 */
class SqlBuilder {

	/**
	 * Column order is the auto-increment key, then the plain columns that pass the version filter,
	 * then the other primary keys with their constraint. Every fragment ends with a comma, so the
	 * final deleteCharAt leaves a clean closing ")".
	 */
	public static String getCreateTableSql(TableInfo tableInfo, int version) {
		if (tableInfo == null) {
			return null;
		}
		ColumnInfo[] otherPks = tableInfo.getOtherPrimaryKeys();
		ColumnInfo[] others = tableInfo.getOtherColumns();
		ColumnInfo pk = tableInfo.getAutoIncrementPrimaryKey();
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(tableInfo.getTableName()).append("(");
		if (pk != null) {
			sb.append(pk.field.getName()).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		}
		if (others != null && others.length > 0) {
			for (ColumnInfo column : others) {
				// A column is created when its version lies in 1..version, or when it is -1. For
				// example, with version 3, columns of version 2 and -1 are kept, while columns of
				// version 4 or 0 are left out.
				if ((column.column.version() >= 1 && column.column.version() <= version)
						|| column.column.version() == -1) {
					sb.append(getAddColumn(column)).append(",");
				}
			}
		}
		if (otherPks != null && otherPks.length > 0) {
			// A single key gets an inline PRIMARY KEY. Several keys get a table-level constraint
			// instead, e.g. keys a and b give "a T,b T,PRIMARY KEY(a,b),".
			boolean isOnlyOnePk = (otherPks.length == 1) ? true : false;
			for (ColumnInfo column : otherPks) {
				sb.append(column.field.getName())
						.append(" ")
						.append(DbInnerUtil.getType(column.column, column.javaType));
				if (isOnlyOnePk) {
					sb.append(" PRIMARY KEY");
				}
				sb.append(",");
			}
			if (!isOnlyOnePk) {
				sb.append("PRIMARY KEY(");
				int i = 0;
				for (ColumnInfo column : otherPks) {
					sb.append(column.field.getName());
					// The post-increment writes a comma after every name except the last; with
					// three keys, commas follow i=0 and i=1 only.
					if (i++ < otherPks.length - 1) {
						sb.append(",");
					}
				}
				sb.append("),");
			}
		}
		sb.deleteCharAt(sb.length() - 1);
		sb.append(");");
		return sb.toString();
	}

	public static String getDropTableSql(TableInfo tableInfo) {
		if (tableInfo == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("DROP TABLE ").append(tableInfo.getTableName()).append(";");
		return sb.toString();
	}

	public static String getAddColumnSql(TableInfo tableInfo, ColumnInfo columnInfo) {
		if (tableInfo == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("ALTER TABLE ")
				.append(tableInfo.getTableName())
				.append(" ADD ")
				.append(getAddColumn(columnInfo))
				.append(";");
		return sb.toString();
	}

	/**
	 * Uses every column except the auto-increment key and binds only the non-null ones. The ")"
	 * appended here closes the VALUES list that getInsertPropertiesAndValues leaves open. For
	 * example, name="a" and age=null give "INSERT INTO t (name) VALUES (?);" with the args ["a"].
	 */
	public static Pair<String, Object[]> getInsertPair(TableInfo tableInfo, Object obj)
			throws DbException {
		if (tableInfo == null) {
			return null;
		}
		ColumnInfo[] columns = tableInfo.getEacpkColumns();
		StringBuilder sb = new StringBuilder();
		Pair<String, Object[]> columnsAndValues = getInsertPropertiesAndValues(obj, columns);
		sb.append("INSERT INTO ")
				.append(tableInfo.getTableName())
				.append(" ")
				.append(columnsAndValues.first)
				.append(");");
		return new Pair<String, Object[]>(sb.toString(), columnsAndValues.second);
	}

	/**
	 * Unlike getInsertPair, the values are inlined, and getInsert closes its own parentheses.
	 */
	public static String getInsertSql(TableInfo tableInfo, Object obj) throws DbException {
		if (tableInfo == null) {
			return null;
		}
		ColumnInfo[] columns = tableInfo.getEacpkColumns();
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO ")
				.append(tableInfo.getTableName())
				.append(" ")
				.append(getInsert(obj, columns))
				.append(";");
		return sb.toString();
	}

	public static String getDeleteSql(TableInfo tableInfo, String whereSql) {
		if (tableInfo == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM ").append(tableInfo.getTableName());
		if (!TextUtils.isEmpty(whereSql)) {
			sb.append(" WHERE ").append(whereSql);
		}
		sb.append(";");
		return sb.toString();
	}

	/**
	 * When whereFieldValues is null or empty, getWhere returns null, the where string stays empty
	 * and the statement has no WHERE clause, so it affects every row.
	 */
	public static String getDeleteSql(TableInfo tableInfo, DbManager.DbFieldValue[] whereFieldValues) {
		if (tableInfo == null) {
			return null;
		}
		StringBuilder where = new StringBuilder();
		String whereSql = getWhere(tableInfo, whereFieldValues);
		if (!TextUtils.isEmpty(whereSql)) {
			where.append(whereSql);
		}
		return getDeleteSql(tableInfo, where.toString());
	}

	public static String getUpdateSql(TableInfo tableInfo, DbManager.DbFieldValue[] fieldValues,
			String whereSql) {
		// Returns null when there is nothing to SET, so a caller cannot get an UPDATE with an
		// empty SET list.
		if (tableInfo == null || fieldValues == null || fieldValues.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ").append(tableInfo.getTableName()).append(" SET ");
		String values = getUpdateValues(tableInfo, fieldValues);
		sb.append(values);
		if (!TextUtils.isEmpty(whereSql)) {
			sb.append(" WHERE ").append(whereSql);
		}
		sb.append(";");
		return sb.toString();
	}

	public static String getUpdateSql(TableInfo tableInfo, DbManager.DbFieldValue[] updateFieldValues,
			DbManager.DbFieldValue[] whereFieldValues) {
		if (tableInfo == null) {
			return null;
		}
		StringBuilder where = new StringBuilder();
		String whereSql = getWhere(tableInfo, whereFieldValues);
		if (!TextUtils.isEmpty(whereSql)) {
			where.append(whereSql);
		}
		return getUpdateSql(tableInfo, updateFieldValues, where.toString());
	}

	public static String getQuerySql(TableInfo tableInfo, String whereSql, DbManager.DbOrder[] orders,
			int limit, int offset) {
		if (tableInfo == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * FROM ").append(tableInfo.getTableName());
		if (!TextUtils.isEmpty(whereSql)) {
			sb.append(" WHERE ").append(whereSql);
		}
		String orderSql = getOrder(orders);
		if (!TextUtils.isEmpty(orderSql)) {
			sb.append(" ORDER BY ").append(orderSql);
		}
		// With limit -1 and offset 0 no LIMIT is written. With limit -1 and offset 10 the result
		// is "LIMIT -1 OFFSET 10", because SQLite needs a LIMIT before an OFFSET and reads a
		// negative limit as unbounded.
		if (limit >= 0 || offset > 0) {
			sb.append(" LIMIT ").append(limit);
		}
		if (offset > 0) {
			sb.append(" OFFSET ").append(offset);
		}
		sb.append(";");
		return sb.toString();
	}

	public static String getQuerySql(TableInfo tableInfo, DbManager.DbFieldValue[] fieldValues,
			DbManager.DbOrder[] orders, int limit, int offset) {
		if (tableInfo == null) {
			return null;
		}
		StringBuilder where = new StringBuilder();
		String whereSql = getWhere(tableInfo, fieldValues);
		if (!TextUtils.isEmpty(whereSql)) {
			where.append(whereSql);
		}
		return getQuerySql(tableInfo, where.toString(), orders, limit, offset);
	}

	/**
	 * Produces "name TYPE", plus a DEFAULT clause when the annotation gives one. NOT NULL is
	 * emitted only together with a default, which matters for ALTER TABLE ADD on tables that
	 * already have rows.
	 */
	public static String getAddColumn(ColumnInfo columnInfo) {
		StringBuilder sb = new StringBuilder();
		sb.append(columnInfo.field.getName())
				.append(" ")
				.append(DbInnerUtil.getType(columnInfo.column, columnInfo.javaType));
		if (!TextUtils.isEmpty(columnInfo.column.defauleValue())) {
			sb.append(" DEFAULT ").append(
					DbInnerUtil.getDefaultValue(columnInfo.javaType,
							columnInfo.column.defauleValue()));
			if (columnInfo.column.notNull()) {
				sb.append(" NOT NULL");
			}
		}
		return sb.toString();
	}

	/**
	 * Reflection failures are rethrown wrapped in DbException. Columns whose value comes back null
	 * are left out, so the column list and the placeholder count both follow the number of
	 * non-null values.
	 */
	public static Pair<String, Object[]> getInsertPropertiesAndValues(Object obj,
			ColumnInfo[] columns) throws DbException {
		ArrayList<Object> values = new ArrayList<Object>();
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		int length = 0;
		for (ColumnInfo column : columns) {
			String value;
			try {
				value = DbInnerUtil.getValue(obj, column.field, column.javaType);
			} catch (Exception e) {
				throw new DbException(e);
			}
			if (value != null) {
				length++;
				sb.append(column.field.getName()).append(",");
				values.add(value);
			}
		}
		sb.deleteCharAt(sb.length() - 1);
		sb.append(") VALUES (");
		for (int i = 0; i < length; i++) {
			sb.append("?,");
		}
		sb.deleteCharAt(sb.length() - 1);
		return new Pair<String, Object[]>(sb.toString(), values.toArray(new Object[length]));
	}

	/**
	 * Auto-increment keys are skipped so the database assigns them. A null value is appended as
	 * the text null, which SQL reads as NULL, so every other column appears.
	 */
	public static String getInsert(Object obj, ColumnInfo[] columns) throws DbException {
		StringBuilder sb1 = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		sb1.append("(");
		for (ColumnInfo column : columns) {
			if (column.column.primaryKey() == DbPrimaryKey.AUTO_INCREMENT) {
				continue;
			}
			String value;
			try {
				value = DbInnerUtil.getValue(obj, column.field, column.javaType);
			} catch (Exception e) {
				throw new DbException(e);
			}
			// Each name and its value are appended in the same iteration, which keeps the two
			// lists aligned position by position.
			sb1.append(column.field.getName()).append(",");
			sb2.append(value).append(",");
		}
		sb1.deleteCharAt(sb1.length() - 1);
		sb2.deleteCharAt(sb2.length() - 1);
		sb1.append(") VALUES (").append(sb2).append(")");
		return sb1.toString();
	}

	/**
	 * Each name is resolved through the table's field-name map to choose how its value is
	 * formatted, giving "a=1,b='x'"-style pairs.
	 */
	public static String getUpdateValues(TableInfo tableInfo, DbManager.DbFieldValue[] fieldValues) {
		StringBuilder sb = new StringBuilder();
		for (DbManager.DbFieldValue fieldValue : fieldValues) {
			ColumnInfo columnInfo = tableInfo.getColumnInfo(fieldValue.name);
			sb.append(fieldValue.name)
					.append("=")
					.append(DbInnerUtil.getValue(columnInfo.javaType, fieldValue.value))
					.append(",");
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * Joins conditions with " AND ". The delete of five characters strips the last " AND ", e.g.
	 * "a=1 AND b>2 AND " becomes "a=1 AND b>2".
	 */
	public static String getWhere(TableInfo tableInfo, DbManager.DbFieldValue[] fieldValues) {
		if (tableInfo == null || fieldValues == null || fieldValues.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (DbManager.DbFieldValue fieldValue : fieldValues) {
			ColumnInfo columnInfo = tableInfo.getColumnInfo(fieldValue.name);
			sb.append(fieldValue.name);
			sb.append(getOperationString(fieldValue.operation));
			sb.append(DbInnerUtil.getValue(columnInfo.javaType, fieldValue.value));
			sb.append(" AND ");
		}
		sb.delete(sb.length() - 5, sb.length());
		return sb.toString();
	}

	/**
	 * The value type comes from each DbFieldValue's own javaType rather than from a table lookup,
	 * so no TableInfo is needed.
	 */
	public static WhereAndArgs getWhereAndArgs(DbManager.DbFieldValue[] fieldValues) {
		if (fieldValues == null || fieldValues.length == 0) {
			return null;
		}
		WhereAndArgs value = new WhereAndArgs();
		StringBuilder sb = new StringBuilder();
		ArrayList<String> args = new ArrayList<String>();
		for (DbManager.DbFieldValue fieldValue : fieldValues) {
			sb.append(fieldValue.name);
			sb.append(getOperationString(fieldValue.operation));
			// LIKE (operation 5) values are written inline, all others are bound as arguments
			if (fieldValue.operation == DbManager.DbFieldValue.OPERATION_LIKE) {
				sb.append(DbInnerUtil.getValue(fieldValue.javaType, fieldValue.value));
			} else {
				sb.append("?");
				args.add(DbInnerUtil.getValue(fieldValue.javaType, fieldValue.value));
			}
			sb.append(" AND ");
		}
		sb.delete(sb.length() - 5, sb.length());
		value.where = sb.toString();
		// args stays null when every condition was LIKE, because no placeholder was emitted.
		if (args.size() > 0) {
			value.args = args.toArray(new String[args.size()]);
		}
		return value;
	}

	/**
	 * Renders "name ASC,other DESC" and returns null for no orders, so callers add no ORDER BY.
	 */
	public static String getOrder(DbManager.DbOrder[] orders) {
		if (orders == null || orders.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (DbManager.DbOrder order : orders) {
			sb.append(order.name).append(" ").append(order.asc ? "ASC" : "DESC").append(",");
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * Unknown operation codes fall back to "=". LIKE carries its own spaces because the symbolic
	 * operators are joined to the name and value without spaces.
	 */
	private static String getOperationString(int operation) {
		String value;
		switch (operation) {
			case DbManager.DbFieldValue.OPERATION_EQUAL:
				value = "=";
				break;
			case DbManager.DbFieldValue.OPERATION_BIGGER_OR_EQUAL:
				value = ">=";
				break;
			case DbManager.DbFieldValue.OPERATION_SMALLER_OR_EQUAL:
				value = "<=";
				break;
			case DbManager.DbFieldValue.OPERATION_BIGGER:
				value = ">";
				break;
			case DbManager.DbFieldValue.OPERATION_SMALLER:
				value = "<";
				break;
			case DbManager.DbFieldValue.OPERATION_LIKE:
				value = " LIKE ";
				break;
			default:
				value = "=";
				break;
		}
		return value;
	}

	/**
	 * Holds a WHERE string and its bound arguments in placeholder order.
	 */
	static class WhereAndArgs {
		
		String where;

		String[] args;
	}
}
