/*
 * Standalone request bean, not derived from ReqUid, so it carries no inherited user fields. It
 * holds an ad position, hot, show type and type as Integers, plus a video id.
 */
package com.bravelor.ypai.proto.req;

public class ReqVideoDetailHot {
	private Integer advPos;
	/**
	 * hot is an Integer like the fields around it, so an unset value is sent as null rather than
	 * 0.
	 */
	private Integer hot;
	private Integer showType;
	private Integer type;
	private Long videoId;
	
	public Integer getAdvPos() {
		return advPos;
	}
	public Integer getHot() {
		return hot;
	}
	public Integer getShowType() {
		return showType;
	}
	public Integer getType() {
		return type;
	}
	public Long getVideoId() {
		return videoId;
	}
	public void setAdvPos(Integer advPos) {
		this.advPos = advPos;
	}
	public void setHot(Integer hot) {
		this.hot = hot;
	}
	public void setShowType(Integer showType) {
		this.showType = showType;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public void setVideoId(Long videoId) {
		this.videoId = videoId;
	}
}
