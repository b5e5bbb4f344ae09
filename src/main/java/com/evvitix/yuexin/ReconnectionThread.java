/*
 * Retries the XMPP connection in a background loop: each cycle sleeps, calls connect(false) on the
 * given XmppConnectionAdapter and counts the attempt, until the thread is interrupted. The delay
 * grows with the count. The loop does not stop after a successful connect, so whoever starts the
 * thread must interrupt it.
 */
package com.evvitix.yuexin;

import android.os.RemoteException;

import com.evvitix.service.XmppConnectionAdapter;

public class ReconnectionThread extends Thread {
    
    private final XmppConnectionAdapter xmppManager;
    private int waiting;

    public ReconnectionThread(XmppConnectionAdapter xmppManager) {
        this.xmppManager = xmppManager;
        this.waiting = 0;
    }
    
    @Override
    public void run() {
    	try {
			while (!isInterrupted()) {
			    // The first attempt also waits 10 s, since waiting starts at 0; an interrupt
			    // during the sleep ends run through the outer catch.
			    Thread.sleep(waiting() * 1000L );
			    try {
			    	System.out.println("=================================>conneting");
			    	xmppManager.connect(false);
			    } catch (RemoteException e) {
					e.printStackTrace();
					System.out.println("=================================>connet error:RemoteException");
			    }
			    // Incremented after every attempt, whether or not it failed.
			    this.waiting++;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			System.out.println("=================================>connet error:InterruptedException");
		}
    }
    
    // Seconds to wait before the next attempt, growing with the number of attempts.
    private int waiting() {
        // Counts 0–7 give 10 s, 8–13 give 60 s, 14–20 give 300 s, and 21 and up give 600 s; e.g.
        // the ninth sleep (waiting 8) lasts one minute.
        if (waiting > 20)
            return 10*60;
        if (waiting > 13)
            return 5*60;
        if (waiting > 7)
            return 60;
        return 10;
    }
}
