package com.gardetor.android.domain;

import com.gardetor.android.domain.base.Base;

/**
 * 用户意见：手机号、QQ 或邮箱、内容。
 */
public class Feedback extends Base {
	private static final long serialVersionUID = -6542271369421930473L;
	private String mobilePhone;
	private String qq;
	private String content;

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
