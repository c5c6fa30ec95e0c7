package com.lenovo.pushservice.message.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a server-to-client event: its protocol id, the event number handed to clients, body type
 * and whether the checksum is verified on receipt.
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface LPReceiveProtocol {
	String id();

	int event() default 0;

	String describe() default "";

	LPBodyType body() default LPBodyType.protobuf;

	boolean checksum() default true;
}
