package com.evvitix.service.aidl;

import com.evvitix.service.Contact;
import com.evvitix.service.Message;
import com.evvitix.service.aidl.IMessageListener;

interface IChat {
	void sendMessage(in Message message);
	Contact getParticipant();
	void addMessageListener(IMessageListener listener);
	void removeMessageListener(IMessageListener listener);
	void setOpen(boolean isOpen);
	String getX();
	String getY();
}
