package com.bravelor.ypai.proto.req;

public class ReqNewPersonGift extends ReqUid {
    private Integer taskId;

    public Integer getTaskId() {
        return taskId;
    }

    public void setTaskId(Integer taskId) {
        this.taskId = taskId;
    }
}
