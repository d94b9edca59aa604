/*
 * Request bean extending ReqUid that carries a pos string and a type, whose named values are
 * TYPE_SHOW = 1 and TYPE_ACTION = 2.
 */
package com.bravelor.ypai.proto.req;

public class ReqADroidStat extends ReqUid{
	public static final int TYPE_SHOW = 1;
	public static final int TYPE_ACTION = 2;

	private String pos;
	private Integer type;
	
	public String getPos() {
		return pos;
	}
	public Integer getType() {
		return type;
	}
	public void setPos(String pos) {
		this.pos = pos;
	}
	public void setType(Integer type) {
		this.type = type;
	}
}
