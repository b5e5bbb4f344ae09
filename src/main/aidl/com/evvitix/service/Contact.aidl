package com.evvitix.service;

parcelable Contact;
