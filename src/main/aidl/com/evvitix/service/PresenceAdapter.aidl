package com.evvitix.service;

parcelable PresenceAdapter;
