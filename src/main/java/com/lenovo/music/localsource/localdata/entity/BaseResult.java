/*
 * Supplies the status every entity here shares, defaulting to OK, and derives validity from it. It
 * also provides a default shallow clone that subclasses may override.
 */
package com.lenovo.music.localsource.localdata.entity;

import com.lenovo.music.localsource.localdata.cache.Cacheable;

import java.io.Serializable;

/**
 * 
 * Base entity with {@link Status}.
 * 
 */
public abstract class BaseResult implements Cacheable, Serializable, Cloneable {

    private static final long serialVersionUID = 92036575152184646L;

    /**
     * Status for return value of query music.
     */
    public static enum Status {
        /**
         * isOk compares codes, so only OK reports success and INVALID_SD makes isValid false.
         */
        OK(1001), INVALID_SD(1002);

        private int code;

        private Status(int errorCode) {
            this.code = errorCode;
        }

        public int getCode() {
            return code;
        }

        public boolean isOk() {
            return code == Status.OK.getCode();
        }
    }

    protected BaseResult.Status status = BaseResult.Status.OK;

    @Override public Object clone() throws CloneNotSupportedException {
        return cloneEntity();
    }

    /**
     * Object.clone copies fields shallowly, so the clone shares the status and any referenced
     * objects. If it throws, the stack trace is printed and null is returned.
     */
    public BaseResult cloneEntity() {
        BaseResult obj = null;
        try {
            obj = (BaseResult) super.clone();
        } catch (CloneNotSupportedException e1) {
            e1.printStackTrace();
        }
        return obj;
    }

    @Override public boolean isValid() {
        return status.isOk();
    }

    public BaseResult.Status getStatus() {
        return status;
    }
}
