package com.evvitix.service.aidl;

import com.evvitix.service.aidl.IChat;

interface IChatManagerListener {
	void chatCreated(IChat chat, boolean locally);
}
