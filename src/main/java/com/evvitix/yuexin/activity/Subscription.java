package com.evvitix.yuexin.activity;

import android.app.Activity;

/**
 * 
 * activity ️ 订阅 
 *
 */
public class Subscription extends Activity {
}
