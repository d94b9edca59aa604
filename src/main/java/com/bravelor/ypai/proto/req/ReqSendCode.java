/*
 * Standalone request bean (no ReqUid base) holding a mobile number and a type. The named types are
 * TYPE_REG = 1 and TYPE_UPDATE_PWD = 3, with no constant for 2.
 */
package com.bravelor.ypai.proto.req;

public class ReqSendCode {
	public static final int TYPE_REG = 1;
	public static final int TYPE_UPDATE_PWD = 3;
	
	private String mobileNum;
	private Integer type;
	
	public String getMobileNum() {
		return mobileNum;
	}
	public Integer getType() {
		return type;
	}
	public void setMobileNum(String mobileNum) {
		this.mobileNum = mobileNum;
	}
	public void setType(Integer type) {
		this.type = type;
	}
}
