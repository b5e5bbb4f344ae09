package com.evvitix.service.aidl;

import com.evvitix.service.Message;
import com.evvitix.service.aidl.IChat;

interface IMessageListener {
	void processMessage(IChat chat, in Message msg);
	void stateChanged(IChat chat);
	void otrStateChanged(String otrState);
}
