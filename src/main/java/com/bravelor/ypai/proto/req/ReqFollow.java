/*
 * Request bean extending ReqUid that adds the id of the user to follow, null until set.
 */
package com.bravelor.ypai.proto.req;

public class ReqFollow extends ReqUid{
	private Long followUserId;

	public Long getFollowUserId() {
		return followUserId;
	}

	public void setFollowUserId(Long followUserId) {
		this.followUserId = followUserId;
	}
}
