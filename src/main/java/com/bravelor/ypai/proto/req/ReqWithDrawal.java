/*
 * Withdrawal request holding an amount id and a user id. Like ReqPersonId it extends Resp and has
 * public fields beside its accessors, so values can be set either way.
 */
package com.bravelor.ypai.proto.req;

import com.bravelor.ypai.proto.resp.Resp;

/**
 * 提现实体类
 *
 */
@SuppressWarnings("serial")
public class ReqWithDrawal extends Resp {

    public Integer amountId;

    public Long userId;

    public Integer getAmountId() {
        return amountId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setAmountId(Integer amountId) {
        this.amountId = amountId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
