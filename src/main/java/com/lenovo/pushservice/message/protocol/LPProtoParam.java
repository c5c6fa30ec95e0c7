package com.lenovo.pushservice.message.protocol;

import com.google.protobuf.WireFormat;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 协议字段参数
 */
@Target ({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface LPProtoParam {
	/**
	 * 标签
	 * @return
	 */
	int tag();
	
	/**
	 * 参数类型
	 * @return
	 */
	WireFormat.FieldType fieldType();
	
	/**
	 * 是否为重复字段
	 */
	boolean repeated() default false;

}
