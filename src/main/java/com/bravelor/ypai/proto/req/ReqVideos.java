/*
 * Request bean extending ReqUid. It shares advPos and end with ReqHotVideos but has showType and
 * type in place of authorId; all four fields are boxed and start as null.
 */
package com.bravelor.ypai.proto.req;

public class ReqVideos extends ReqUid{
	private Integer advPos;
	private Long end;
	private Integer showType;
	private Integer type;
	
	public Integer getAdvPos() {
		return advPos;
	}
	public Long getEnd() {
		return end;
	}
	public Integer getShowType() {
		return showType;
	}
	public Integer getType() {
		return type;
	}
	public void setAdvPos(Integer advPos) {
		this.advPos = advPos;
	}
	public void setEnd(Long end) {
		this.end = end;
	}
	public void setShowType(Integer showType) {
		this.showType = showType;
	}
	public void setType(Integer type) {
		this.type = type;
	}

}
