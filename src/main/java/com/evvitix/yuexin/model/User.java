/*
 * Name-and-password pair that is set only in the constructor and has no setters; AccountInfo reads
 * it through the getters.
 */
package com.evvitix.yuexin.model;

/**
 * XMPP 帐号的用户名和密码
 */
public class User {
	private String name;
	private String password;

	public User(String name, String password) {
		this.name = name;
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}
}
