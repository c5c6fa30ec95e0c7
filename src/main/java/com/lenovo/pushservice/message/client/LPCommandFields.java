package com.lenovo.pushservice.message.client;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes one client command number: the class its Bundle fields fill, and a description.
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface LPCommandFields {
	Class<? extends Object> infoClass();

	String describe();
}
