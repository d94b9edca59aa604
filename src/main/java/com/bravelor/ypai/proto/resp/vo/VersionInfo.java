/*
 * Version bean holding a version string, text content, a path string, an upload time and two
 * Integer flags, must and system.
 */
package com.bravelor.ypai.proto.resp.vo;

import java.util.Date;

public class VersionInfo {
	private String content;

	private Integer must;

	private String path;

	private Integer system;
	/**
	 * Date is mutable and the getter returns the stored object itself, so changing that object
	 * changes this bean.
	 */
	private Date uploadTime;
	/**
	 * ver is a String, so plain string order ranks "1.10" below "1.9"; compare versions number by
	 * number instead.
	 */
	private String ver;
	public String getContent() {
		return content;
	}
	public Integer getMust() {
		return must;
	}
	public String getPath() {
		return path;
	}
	public Integer getSystem() {
		return system;
	}
	public Date getUploadTime() {
		return uploadTime;
	}
	public String getVer() {
		return ver;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setMust(Integer must) {
		this.must = must;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public void setSystem(Integer system) {
		this.system = system;
	}
	public void setUploadTime(Date uploadTime) {
		this.uploadTime = uploadTime;
	}
	public void setVer(String ver) {
		this.ver = ver;
	}
}
