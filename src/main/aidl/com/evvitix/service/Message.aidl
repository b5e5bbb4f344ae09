package com.evvitix.service;

parcelable Message;
