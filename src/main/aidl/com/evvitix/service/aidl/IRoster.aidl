package com.evvitix.service.aidl;

import com.evvitix.service.Contact;
import com.evvitix.service.aidl.IBeemRosterListener;

interface IRoster {
	void addRosterListener(IBeemRosterListener listen);
	void removeRosterListener(IBeemRosterListener listen);
	Contact getContact(String jid);
}
