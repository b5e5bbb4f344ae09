/*
 * Holds the path and title of one default image offered for a new activity.
 */
package com.evvitix.yuexin.model;

/**
 * 快速创建活动的默认图片: 路径和标题
 */
public class ActivityLogo {
	private String path;
	private String title;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
