package com.lenovo.common.ormdb;

/**
 * Primary key role of a column: none, part of the key, or the one auto increment key.
 */
public enum DbPrimaryKey {
	NO,
	YES,
	AUTO_INCREMENT
}
