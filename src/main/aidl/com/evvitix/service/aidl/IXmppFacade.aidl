package com.evvitix.service.aidl;

import com.evvitix.service.aidl.IRoster;
import com.evvitix.service.aidl.IChatManager;

/**
 * The XMPP service as the screens see it.
 */
interface IXmppFacade {
	IRoster getRoster();
	IChatManager getChatManager();
	void disconnect();
	boolean changePwd(String password);
	boolean createAccount(String username, String password);
	/** Connects and logs in with the saved account (LoginAnimActivity); true when logged in. */
	boolean login();
}
