package com.evvitix.service.aidl;

import com.evvitix.service.Message;

interface IPacketListener {
	void processPacket(in Message message);
}
