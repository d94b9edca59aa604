package com.bravelor.ypai.bean;

public enum VideoDateTypeEnum {

    VIDEO(0),
    AD(1);

    VideoDateTypeEnum(Integer type){
        this.type = type;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }
}
