/*
 * Request bean extending ReqUid with four Integer ids and one String id (oId). Every field stays
 * null until its setter runs.
 */
package com.bravelor.ypai.proto.req;

public class ReqAdStats extends ReqUid{
	public static final int FID_OUT = 1;
	public static final int FID_IN = 2;
	
	private Integer aId;
	private Integer fId;
	
	private String oId;
	
	private Integer pId;
	private Integer sId;
	
	/**
	 * Accessors keep the field's lower-case letter after get or set (getaId for aId), so renaming
	 * a field means renaming its pair as well.
	 */
	public Integer getaId() {
		return aId;
	}

	public Integer getfId() {
		return fId;
	}

	public String getoId() {
		return oId;
	}

	public Integer getpId() {
		return pId;
	}

	public Integer getsId() {
		return sId;
	}

	public void setaId(Integer aId) {
		this.aId = aId;
	}

	public void setfId(Integer fId) {
		this.fId = fId;
	}

	public void setoId(String oId) {
		this.oId = oId;
	}

	public void setpId(Integer pId) {
		this.pId = pId;
	}

	public void setsId(Integer sId) {
		this.sId = sId;
	}	
}
