package com.evvitix.service.aidl;

import com.evvitix.service.Contact;
import com.evvitix.service.aidl.IChat;
import com.evvitix.service.aidl.IMessageListener;
import com.evvitix.service.aidl.IChatManagerListener;

interface IChatManager {
	IChat createChat(in Contact contact, IMessageListener listener);
	IChat getChat(in Contact contact);
	void deleteChatNotification(IChat chat);
	void addChatCreationListener(IChatManagerListener listener);
	void removeChatCreationListener(IChatManagerListener listener);
}
