package com.bravelor.ypai.proto.resp;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Resp implements Serializable {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
