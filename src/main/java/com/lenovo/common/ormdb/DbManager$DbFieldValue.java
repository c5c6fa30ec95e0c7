package com.lenovo.common.ormdb;

/**
 * database query where value
 *
 */
public class DbManager$DbFieldValue {
    public String name;
    public Object value;
    JavaType javaType;
    public int operation = OPERATION_EQUAL;
    /**
     * friendly constractor
     */
    public DbManager$DbFieldValue(String name, Object value) {
        this(name, value, OPERATION_EQUAL);
    }

    /**
     * friendly constractor
     */
    public DbManager$DbFieldValue(String name, Object value,  int operation) {
        this.name = name;
        this.value = value;
        this.operation = operation;
        javaType = null!=value?JavaType.getType(value.getClass()):JavaType.OTHER;
    }


    /**
     * operation indicating equals
     */
    public static final int OPERATION_EQUAL = 0;

    /**
     * operation indicating bigger or equals
     */
    public static final int OPERATION_BIGGER_OR_EQUAL = 1;

    public static final int OPERATION_SMALLER_OR_EQUAL = 2;

    public static final int OPERATION_BIGGER = 3;

    public static final int OPERATION_SMALLER = 4;

    public static final int OPERATION_LIKE = 5;
}
