package com.evvitix.service.aidl;

import com.evvitix.service.Message;
import com.evvitix.service.aidl.IChat;
import com.evvitix.service.aidl.IMessageListener;
import com.evvitix.service.aidl.IPacketListener;
import com.evvitix.service.aidl.IInvitationRejectionListener;
import com.evvitix.service.aidl.IUserStatusListener;

interface IMultiUserChatManager {
	void invite(String jid, String reason);
	void addMessageListener(IPacketListener l);
	void removeMessageListener(IPacketListener l);
	void addInvitationRejectionListener(IInvitationRejectionListener l);
	void removeInvitationRejectionListener(IInvitationRejectionListener l);
	void sendMessage(String message);
	IChat createPrivateChat(String jid, IMessageListener l);
	boolean joinRoom(String room, String inviter, String reason, String password, in Message m);
	void addUserStatusListener(IUserStatusListener l);
	void removeUserStatusListener(IUserStatusListener l);
}
