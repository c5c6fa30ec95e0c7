/*
 * Status code and message for task listeners; code stays -1 unless set.
 */
package com.lenovo.feedback.packet;

public class Result {
    public int code = -1;
    public String message;

    public Result() {
    }

    public Result(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
