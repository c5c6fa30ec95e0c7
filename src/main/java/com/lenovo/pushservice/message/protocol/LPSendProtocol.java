package com.lenovo.pushservice.message.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a client-to-server command: its protocol id (hex text such as "0x01020F01"), body type
 * and whether the packet carries a time and a checksum.
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface LPSendProtocol {
	String id();

	LPBodyType body() default LPBodyType.protobuf;

	String describe() default "";

	boolean time() default true;

	boolean checksum() default true;
}
