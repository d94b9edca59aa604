package com.bravelor.ypai.proto.req;

public class ReqAutonym extends ReqUid {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
