/*
 * Request bean extending ReqUid with an ad position, an author id and an end value. Boxed types
 * let each one stay null when unset, where primitives would default to zero.
 */
package com.bravelor.ypai.proto.req;

public class ReqHotVideos extends ReqUid{
	private Integer advPos;
	private Long authorId;
	private Long end;
	
	public Integer getAdvPos() {
		return advPos;
	}
	public Long getAuthorId() {
		return authorId;
	}
	public Long getEnd() {
		return end;
	}
	public void setAdvPos(Integer advPos) {
		this.advPos = advPos;
	}
	public void setAuthorId(Long authorId) {
		this.authorId = authorId;
	}
	public void setEnd(Long end) {
		this.end = end;
	}
}
