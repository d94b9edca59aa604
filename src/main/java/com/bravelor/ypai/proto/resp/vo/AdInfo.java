/*
 * Plain bean for one ad entry, used as the adBean that VideoAdInfo places next to its video list.
 * It holds Integer ids and codes (adId, costType, displayType, pos, sid) and strings for the
 * image, link, session id and title. Every field is boxed or a String, so any of them can be null.
 */
package com.bravelor.ypai.proto.resp.vo;

public class AdInfo {
	private Integer adId;
    private Integer costType;

    private Integer displayType;

    private String img;

    private String link;

    /**
     * pos is an Integer here, while ReqADroidStat sends pos as a String, so a value carried from
     * one to the other needs converting, e.g. 3 becomes "3".
     */
    private Integer pos;

    private String sessionId;

    private Integer sid;

    private String title;

	public Integer getAdId() {
		return adId;
	}

	public Integer getCostType() {
		return costType;
	}

	public Integer getDisplayType() {
		return displayType;
	}

	public String getImg() {
		return img;
	}

	public String getLink() {
		return link;
	}

	public Integer getPos() {
		return pos;
	}

	public String getSessionId() {
		return sessionId;
	}

	public Integer getSid() {
		return sid;
	}

	public String getTitle() {
		return title;
	}

	public void setAdId(Integer adId) {
		this.adId = adId;
	}

	public void setCostType(Integer costType) {
		this.costType = costType;
	}

	public void setDisplayType(Integer displayType) {
		this.displayType = displayType;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setPos(Integer pos) {
		this.pos = pos;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setSid(Integer sid) {
		this.sid = sid;
	}

	public void setTitle(String title) {
		this.title = title;
	}    
}
