/*
 * Request bean extending ReqUid that reports a Double coin amount with an id, start, end and look
 * times, and a type. The type's named values are TYPE_LIST = 1 and TYPE_PLAY = 2.
 */
package com.bravelor.ypai.proto.req;

public class ReqUploadCoin extends ReqUid {
	public static final int TYPE_LIST = 1;
	public static final int TYPE_PLAY = 2;
	
	private Double coin;
	private Long endTime;
	private Long id;
	/**
	 * lookTime is its own field and is not computed from startTime and endTime. The class fixes no
	 * unit for these three Long times, so the caller must set each one.
	 */
	private Long lookTime;
	private Long startTime;
	private Integer type;
	
	public Double getCoin() {
		return coin;
	}
	public Long getEndTime() {
		return endTime;
	}
	public Long getId() {
		return id;
	}
	public Long getLookTime() {
		return lookTime;
	}
	public Long getStartTime() {
		return startTime;
	}
	public Integer getType() {
		return type;
	}
	public void setCoin(Double coin) {
		this.coin = coin;
	}
	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setLookTime(Long lookTime) {
		this.lookTime = lookTime;
	}
	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}
	public void setType(Integer type) {
		this.type = type;
	}
}
