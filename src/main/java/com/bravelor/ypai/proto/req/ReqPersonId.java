/*
 * Carries a master id and a user id, and BindMasterIdTask fills both before encrypting it. It
 * extends Resp, and its fields are public as well as reachable through accessors.
 */
package com.bravelor.ypai.proto.req;

import com.bravelor.ypai.proto.resp.Resp;

@SuppressWarnings("serial")
public class ReqPersonId extends Resp {
	
	public Long masterId;
	
	public Long userId;

	public Long getMasterId() {
		return masterId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setMasterId(Long masterId) {
		this.masterId = masterId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	
}
