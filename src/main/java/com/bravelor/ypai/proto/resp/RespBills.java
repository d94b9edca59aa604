/*
 * Response wrapper extending Resp whose payload is a single BillData, null until set.
 */
package com.bravelor.ypai.proto.resp;

import com.bravelor.ypai.proto.resp.vo.BillData;

public class RespBills extends Resp{
    private BillData data;

    public BillData getData() {
        return data;
    }

    public void setData(BillData data) {
        this.data = data;
    }
}
