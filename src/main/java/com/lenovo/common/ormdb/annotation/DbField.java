package com.lenovo.common.ormdb.annotation;

import com.lenovo.common.ormdb.DbPrimaryKey;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as a column. version is the table version that added it (-1: from the start);
 * type overrides the column type and defauleValue gives the default.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DbField {
	DbPrimaryKey primaryKey() default DbPrimaryKey.NO;

	String type() default "";

	String defauleValue() default "";

	boolean notNull() default false;

	int version() default -1;
}
