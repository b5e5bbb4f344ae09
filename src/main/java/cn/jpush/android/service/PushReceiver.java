/*
 * Reacts to system and push broadcasts (boot, package added or removed, screen unlock,
 * connectivity changes, notification clicks, fullscreen and floating-view requests), and onReceive
 * picks the handler by comparing the action string. Nothing is handled unless
 * cn.jpush.android.a_2.a returns true for the application context and the action is non-null.
 * Connectivity changes write the shared a_2.b flag. Once a connection comes up, the static message
 * in a is passed to cn.jpush.android.api.b.b. Opening a message goes through access$2100, which
 * sends a broadcast or starts an activity depending on the message's fields.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.jpush.android.ui.PushActivity;
import cn.jpush.android.ui.ab;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class PushReceiver extends BroadcastReceiver
{
  // Message handed over again once the network is connected
  public static cn.jpush.android.a.c a = null;
  Handler b_3 = new l(this);

  /**
   * Shows a cn.jpush.android.ui.i popup for the message with a k callback bound to this receiver.
   * It then reports the message's b_3 with code 1018 through ServiceInterface; that report is made
   * right after popup.a() is called.
   */
  final void a(Context context, cn.jpush.android.a.c message)
  {
    cn.jpush.android.ui.i popup = new cn.jpush.android.ui.i(context, message, true);
    popup.a(new k(this, context, message));
    popup.a();
    ServiceInterface.a(message.b_3, 1018, context);
  }

  // Opens the message: 0 sends a broadcast, 1 starts an activity, 2 opens the MMS composer
  static void access$2100(PushReceiver receiver, Context context, cn.jpush.android.a.c message)
  {
    int target = 0;
    Intent intent;
    // An A value of 2 skips target selection entirely and falls through to the startActivity at
    // the end, opening PushActivity in list-view mode.
    if (message.A == 2)
    {
      intent = new Intent();
      intent.putExtra("body", message);
      intent.putExtra("isListView", true);
      intent.setClass(context, PushActivity.class);
      // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which an activity start from a receiver's
      // context needs.
      intent.addFlags(268435456);
    }
    else
    {
      // A non-empty O list is sent as a broadcast (target stays 0) carrying the fullscreen action
      // and category that this same receiver handles further down.
      if (message.O != null && message.O.size() > 0)
      {
        intent = new Intent();
        intent.putExtra("body", message);
        intent.setAction("cn.jpush.android.intent.SYSTEM_FULLSCREEN_ACTION");
        intent.addCategory("cn.jpush.android.intent.SYSTEM_FULLSCREEN_CATEGORY");
      }
      else
      {
        // Otherwise the intent comes from a_2.a and is started as an activity.
        intent = cn.jpush.android.c.a_2.a(context, message, false);
        target = 1;
      }
      // This check runs after the choice above and can override it: an o message with a non-empty
      // P is replaced by an MMS SENDTO addressed to U.
      if (message instanceof cn.jpush.android.a.o)
      {
        cn.jpush.android.a.o mmsMessage = (cn.jpush.android.a.o) message;
        if (mmsMessage.P.length() > 0)
        {
          intent = new Intent("android.intent.action.SENDTO", Uri.parse("mmsto:" + mmsMessage.U));
          target = 2;
        }
      }
      switch (target)
      {
      case 0:
        context.sendBroadcast(intent);
        return;
      case 1:
        context.startActivity(intent);
        return;
      // Target 2 leaves the switch and reaches the startActivity below, the same call the A == 2
      // path uses.
      default:
        break;
      }
    }
    context.startActivity(intent);
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Never set to true; it is only the fallback value of fullscreenFlag when l_2 is neither 1 nor
    // 2.
    boolean flag = false;
    String action = intent.getAction();
    String logText = "onReceive - " + action;
    if (cn.jpush.android.a_2.a(context.getApplicationContext()) && action != null)
    {
      if (action.equals("android.intent.action.BOOT_COMPLETED"))
      {
        cn.jpush.android.c.p.a(context);
        cn.jpush.android.c.r.c(context);
        // The service is restarted with an rtc extra only when PushService.a() is true.
        if (PushService.a())
        {
          Intent serviceIntent = new Intent(context, PushService.class);
          Bundle bundle = new Bundle();
          bundle.putString("rtc", "rtc");
          serviceIntent.putExtras(bundle);
          context.startService(serviceIntent);
        }
      }
      else if (action.equals("android.intent.action.PACKAGE_ADDED"))
      {
        // The data string has the form package:<name>, so removing the scheme leaves the bare
        // package name.
        String packageName = intent.getDataString().replace("package:", "");
        // The record is split on commas: the first field is a message id and the optional second
        // field is a run mode. For example, "123,not_autorun" reports 1002 for id 123 and makes no
        // launch attempt. An empty record skips all reporting.
        String packageInfo = cn.jpush.android.a.k.a(context, packageName);
        ServiceInterface.a(context, x.a(packageName));
        if (!TextUtils.isEmpty(packageInfo))
        {
          String[] parts = packageInfo.split(",");
          String messageId = parts[0];
          ServiceInterface.a(messageId, 1002, context);
          String runMode = "";
          if (parts.length >= 2)
          {
            runMode = parts[1];
          }
          // Code 1100 is reported when the run mode is not not_autorun and a_2.a returns false. A
          // missing second field leaves runMode empty, so a launch is still attempted.
          if (!runMode.equals("not_autorun") && !cn.jpush.android.c.a_2.a(context, packageName, runMode))
          {
            ServiceInterface.a(messageId, 1100, context);
          }
          cn.jpush.android.api.b.a(context, messageId);
        }
      }
      else if (action.equals("android.intent.action.PACKAGE_REMOVED"))
      {
        ServiceInterface.a(context, x.b(intent.getDataString().replace("package:", "")));
      }
      else if (action.equals("android.intent.action.USER_PRESENT"))
      {
        // An unlocked screen restarts the service with the rtc extra only while PushService.f is
        // set.
        if (PushService.f)
        {
          Intent serviceIntent = new Intent(context, PushService.class);
          Bundle bundle = new Bundle();
          bundle.putString("rtc", "rtc");
          serviceIntent.putExtras(bundle);
          context.startService(serviceIntent);
        }
      }
      else if (action.equals("cn.jpush.android.intent.NOTIFICATION_INSTALL_CLICKED"))
      {
        cn.jpush.android.a.c message = (cn.jpush.android.a.c) intent.getSerializableExtra("body");
        // The cast to d below is reached only when message.a() is true. After reporting 1015, the
        // file at the path in ac is opened with an APK install view.
        if (message != null && message.a())
        {
          ServiceInterface.a(message.b_3, 1015, context);
          cn.jpush.android.a.d downloadMessage = (cn.jpush.android.a.d) message;
          Intent installIntent = new Intent();
          installIntent.addFlags(268435456);
          installIntent.setAction("android.intent.action.VIEW");
          installIntent.setDataAndType(Uri.fromFile(new File(downloadMessage.ac)), "application/vnd.android.package-archive");
          context.startActivity(installIntent);
        }
      }
      else if (action.startsWith("cn.jpush.android.intent.NOTIFICATION_OPENED_PROXY"))
      {
        // startsWith lets actions with a suffix after the proxy name match as well.
        String pushId = intent.getStringExtra("cn.jpush.android.PUSH_ID");
        // Code 1000 is reported only when q.a(pushId) returns false.
        if (!cn.jpush.android.c.q.a(pushId))
        {
          ServiceInterface.a(pushId, 1000, context);
        }
        if (!cn.jpush.android.c.a_2.a(context, "cn.jpush.android.intent.NOTIFICATION_OPENED", true))
        {
          cn.jpush.android.c.k.b("PushReceiver",
              "No ACTION_NOTIFICATION_OPENED defined in manifest, open the default main activity");
          cn.jpush.android.c.a_2.e(context);
        }
        else
        {
          // All original extras are copied. The category is the target package, falling back to
          // this app's package when q.a rejects the app extra. Only receivers holding
          // <package>.permission.JPUSH_MESSAGE get the broadcast.
          Intent openedIntent = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
          openedIntent.putExtras(intent.getExtras());
          String appPackage = intent.getStringExtra("app");
          if (cn.jpush.android.c.q.a(appPackage))
          {
            appPackage = context.getPackageName();
          }
          openedIntent.addCategory(appPackage);
          String sendText = "Send broadcast to app: " + appPackage;
          context.sendBroadcast(openedIntent, appPackage + ".permission.JPUSH_MESSAGE");
        }
      }
      else if (action.equalsIgnoreCase("cn.jpush.android.intent.SYSTEM_FULLSCREEN_ACTION"))
      {
        Set<String> categories = intent.getCategories();
        if (categories != null && categories.size() != 0)
        {
          // The loop returns early unless SYSTEM_FULLSCREEN_CATEGORY is among the categories;
          // getting past it means the category matched.
          Iterator<String> iterator = categories.iterator();
          String category;
          do
          {
            if (!iterator.hasNext())
            {
              return;
            }
            category = iterator.next();
            String categoryText = "Categories:" + category;
          }
          while (!category.equals("cn.jpush.android.intent.SYSTEM_FULLSCREEN_CATEGORY"));
          cn.jpush.android.a.c message = (cn.jpush.android.a.c) intent.getSerializableExtra("body");
          if (message != null)
          {
            // A message with w == 2 is changed to w = 1 and m = 3, then handed to api.b.a before
            // the fullscreen view is built.
            if (message.w == 2)
            {
              message.w = 1;
              message.m = 3;
              cn.jpush.android.api.b.a(context, message);
            }
            ArrayList list = message.O;
            if (list != null && list.size() != 0)
            {
              // fullscreenFlag is true only for l_2 values 1 or 2.
              boolean fullscreenFlag = message.l_2 == 1 || message.l_2 == 2 ? true : flag;
              try
              {
                ab fullscreenView = new ab(context, list, message.t, fullscreenFlag);
                fullscreenView.a(new g(this, context, message));
                fullscreenView.a();
              }
              catch (Exception e)
              {
                // A failure while building or showing the view is only logged, so the receiver
                // still returns normally.
                cn.jpush.android.c.k.b("PushReceiver", "Failed to show fullscreen view: " + e.toString());
              }
            }
          }
        }
      }
      else if (action.equalsIgnoreCase("android.net.conn.CONNECTIVITY_CHANGE"))
      {
        NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
        if (networkInfo != null)
        {
          String stateText = "Connection state changed to - " + networkInfo.toString();
          // noConnectivity is checked first, so it takes priority over the state networkInfo
          // reports.
          if (intent.getBooleanExtra("noConnectivity", false))
          {
            a_2.b = false;
            ServiceInterface.b(context);
          }
          else if (NetworkInfo.State.CONNECTED == networkInfo.getState())
          {
            // On connect, ServiceInterface.h runs before a_2.b is set to true. Pending downloads
            // are resumed only if DownloadService.a() is true, and ServiceInterface.e runs only
            // while PushService.g is set.
            ServiceInterface.h(context);
            a_2.b = true;
            if (DownloadService.a())
            {
              DownloadService.a(context);
            }
            if (PushService.g)
            {
              ServiceInterface.e(context);
            }
            if (a != null)
            {
              cn.jpush.android.api.b.b(context, a);
            }
          }
          else if (NetworkInfo.State.DISCONNECTED == networkInfo.getState())
          {
            a_2.b = false;
            ServiceInterface.b(context);
          }
          else
          {
            String otherText = "other network state - " + networkInfo.getState() + ". Do nothing.";
          }
        }
      }
      else if (action.equalsIgnoreCase("cn.jpush.android.intent.SHOW_FLOAT_VIEW_ACTION"))
      {
        cn.jpush.android.a.c message = (cn.jpush.android.a.c) intent.getSerializableExtra("body");
        if (message != null)
        {
          if (message.A == 2)
          {
            // An h is constructed for the message with this receiver and context, but the instance
            // is not kept.
            new h(this, context, message, message, context);
          }
          else if (message.A == 4)
          {
            // f.a is created by f.a(context) when it is still null.
            if (cn.jpush.android.c.f.a == null)
            {
              cn.jpush.android.c.f.a(context);
            }
            cn.jpush.android.c.f.a.e();
            if (cn.jpush.android.c.f.a != null)
            {
              cn.jpush.android.c.f.a.c();
            }
            // The message is changed before it is shown as a non-fullscreen popup: A is reset to
            // 0, and B and C are set to 200 and 180. The shared f.c and f.d values drop by 50 and
            // 45 on every such message, so the shifts add up across messages.
            message.A = 0;
            message.B = 200;
            message.C = 180;
            cn.jpush.android.c.f.c -= 50;
            cn.jpush.android.c.f.d -= 45;
            (cn.jpush.android.c.f.a = new cn.jpush.android.ui.i(context, message, false))
                .a(new j(this, context, message));
            cn.jpush.android.c.f.a.a();
          }
          else if (message.A == 5)
          {
            if (cn.jpush.android.c.f.a == null)
            {
              cn.jpush.android.c.f.a(context);
            }
            // Any exception from the three calls on f.a is printed and then ignored.
            try
            {
              cn.jpush.android.c.f.a.b();
              cn.jpush.android.c.f.a.e();
              cn.jpush.android.c.f.a.a(new i(this));
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
          else
          {
            // Every other A value goes to the popup method above.
            a(context, message);
          }
        }
      }
    }
  }
}
