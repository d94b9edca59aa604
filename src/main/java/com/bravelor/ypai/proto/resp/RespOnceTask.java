/*
 * Response wrapper extending Resp whose payload is a list of UserOnceTask entries rather than a
 * single object.
 */
package com.bravelor.ypai.proto.resp;

import com.bravelor.ypai.proto.resp.vo.UserOnceTask;

import java.util.List;

public class RespOnceTask extends Resp{
    private List<UserOnceTask> data;

    public List<UserOnceTask> getData() {
        return data;
    }

    public void setData(List<UserOnceTask> data) {
        this.data = data;
    }
}
