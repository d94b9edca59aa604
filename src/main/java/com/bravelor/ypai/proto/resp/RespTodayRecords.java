/*
 * Response wrapper extending Resp carrying one TodayCoinRecords, that is, a day string plus its
 * map of Long keys to Long values.
 */
package com.bravelor.ypai.proto.resp;

import com.bravelor.ypai.proto.resp.vo.TodayCoinRecords;

public class RespTodayRecords extends Resp{
 	private TodayCoinRecords data;

    public TodayCoinRecords getData() {
        return data;
    }

    public void setData(TodayCoinRecords data) {
        this.data = data;
    }
}
