package com.evvitix.service.aidl;

interface IUserStatusListener {
	void adminGranted();
	void adminRevoked();
	void banned();
	void kicked();
	void membershipGranted();
	void membershipRevoked();
	void moderatorGranted();
	void moderatorRevoked();
	void ownershipGranted();
	void ownershipRevoked();
	void voiceGranted();
	void voiceRevoked();
}
