/*
 * Pairs an XMPP user with a roster; the name and password getters return null until setUser
 * supplies a user.
 */
package com.evvitix.yuexin.model;

import org.jivesoftware.smack.Roster;

/**
 * XMPP 帐号: 用户和它的花名册
 */
public class AccountInfo {
	private User user;
	private Roster roster;

	public String getUsername() {
		return user == null ? null : user.getName();
	}

	public String getPassword() {
		return user == null ? null : user.getPassword();
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Roster getRoster() {
		return roster;
	}
}
