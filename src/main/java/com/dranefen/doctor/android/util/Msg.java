/*
 * Carries a result flag (OK = 1, FAIL = 0) and a message; the default is OK with "".
 */
package com.dranefen.doctor.android.util;

public class Msg {
    public static final int OK = 1;
    public static final int FAIL = 0;
    public String msg;
    public int status;

    public Msg() {
        this.status = Msg.OK;
        this.msg = "";
    }

    public Msg(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }
}
