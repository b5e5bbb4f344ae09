package com.evvitix.service.aidl;

interface IInvitationRejectionListener {
	void invitationDeclined(String invitee, String reason);
}
