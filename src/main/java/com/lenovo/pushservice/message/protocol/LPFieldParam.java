/*
 * Holds one protocol field as a value together with its tag, wire type, repeated flag and name;
 * only getters follow the constructors, so nothing changes after construction.
 */
package com.lenovo.pushservice.message.protocol;

import com.google.protobuf.WireFormat;

/**
 * 协议参数
 */
public class LPFieldParam {

	/**
	 * 参数类型
	 */
	private WireFormat.FieldType type;
	/**
	 * 值
	 */
	private Object value;
	/**
	 * 标签 
	 */
	private int tag;
	/**
	 * 是否为重复字段
	 */
	private boolean repeated = false;
	
	/**
	 * 名称
	 */
	private String name;
	
	public LPFieldParam(Object value ,int tag ,WireFormat.FieldType fieldType,boolean repeated,String name)
	{
		this.value = value;
		this.tag = tag;
		this.type = fieldType;
		this.repeated = repeated;
		this.name = name;
	}
	
	/**
	 * Takes an LPJavaType code instead of a wire type and converts it through
	 * LPJavaType.getFieldType, so an unknown code ends up as STRING.
	 */
	public LPFieldParam(Object value ,int tag ,int javaType,boolean repeated,String name)
	{
		this(value, tag, LPJavaType.getFieldType(javaType), repeated, name);
	}
	
	public String getName()
	{
		return name;
	}
	
	public int getTag()
	{
		return this.tag;
	}
	
	public WireFormat.FieldType getType()
	{
		return this.type;
	}
	
	public Object getValue()
	{
		return this.value;
	}
	
	public boolean isRepeated()
	{
		return this.repeated;
	}
}
