/*
 * Request bean extending ReqUid with a video id and a type, whose named values are TYPE_VIDEO = 1
 * and TYPE_USER = 2.
 */
package com.bravelor.ypai.proto.req;

public class ReqShare extends ReqUid{
	public static final int TYPE_VIDEO = 1;
	public static final int TYPE_USER = 2;
	
	private Integer type;
	private Long videoId;
	public Integer getType() {
		return type;
	}
	public Long getVideoId() {
		return videoId;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public void setVideoId(Long videoId) {
		this.videoId = videoId;
	}
}
