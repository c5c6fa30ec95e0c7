package com.lenovo.common.ormdb;

public class DbManager$DbOrder {
    public String name;
    public boolean asc;

    /**
     * constractor
     *
     * @param name
     *            field name
     * @param asc
     *            asc or desc
     */
    public DbManager$DbOrder(String name, boolean asc) {
        this.name = name;
        this.asc = asc;
    }

    /**
     * constractor, default order is asc
     *
     * @param name
     *            field name
     */
    public DbManager$DbOrder(String name) {
        this(name, true);
    }
}
