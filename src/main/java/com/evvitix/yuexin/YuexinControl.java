/*
 * Holds one process-wide XMPP session built on Smack. getInstance returns the single instance,
 * connect builds and opens a fresh connection and a fresh AccountInfo, and the other methods work
 * on that shared connection and account. Calls must come in order: connect has to run before login
 * or login(name, pwd), because both read the account field that connect creates. search,
 * addRoster, createNewAccount and sendPacket only reach the server while the connection is open.
 * Results come back as the constant status strings or, when an exception is caught, as that
 * exception's text. showNotification needs the Context from setContext before it can post
 * anything.
 */
package com.evvitix.yuexin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evvitix.yuexin.activity.ChatActivity;
import com.evvitix.yuexin.model.AccountInfo;
import com.evvitix.yuexin.model.User;
import com.evvitix.yuexin.model.UserAccount;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.ReportedData;
import org.jivesoftware.smackx.search.UserSearchManager;

/**
 * im connect control
 */
public class YuexinControl {
	public static final String TAG = "YuexinControl";
	/**
	 * Status strings returned by login, addRoster and createNewAccount; those methods can also
	 * return an exception's toString text, so a result need not match any of these.
	 */
	public static final String LOGIN_SUCCESS = "Login successfully";
	public static final String LOGIN_FAILED = "Login failed";
	public static final String SERVER_NOT_CONNECT = "Server not connected";
	public static final String USERNAME_OR_PASSWORD_IS_NULL = "name or password is null";
	public static final String ADD_FRIEND_SUCCESS = "Add Friend successfully";
	public static final String USER_NOT_EXIST = "User not exist";
	public static final String USER_CREATE_SUCCESS = "Account created successfully";
	private ConnectionConfiguration config;
	private XMPPConnection connection;
	private AccountInfo account;
	/**
	 * Created on first use by createNewAccount for the current connection; connect and
	 * setConnection reset it to null so it is rebuilt for the new connection.
	 */
	private AccountManager accountManager;
	private ChatManager chatmanager;
	private UserSearchManager searchManager;
	/**
	 * Fixed id passed to every notify call, so each new notification replaces the one still
	 * showing instead of adding another.
	 */
	private int notification_id = 19172439;
	private boolean isChatting;
	private Context mContext;
	private NotificationManager mNotificationManager;
	private UserAccount mUserAccount;
	/**
	 * Eager singleton created when the class loads; with the private constructor, every caller
	 * shares this one connection and account.
	 */
	private static final YuexinControl imControl = new YuexinControl();

	private YuexinControl() {

	}

	public static YuexinControl getInstance() {
		return imControl;
	}

	/**
	 * Replaces any previous connection object without closing it; YuexinService calls disconnect
	 * just before this.
	 */
	public void connect() {
		if ("203.0.113.15" == null || "".equals("203.0.113.15")) {
			Log.v(TAG, "Server or port null");
			return;
		}
		try {
			// Host and port from ConstData. Every call builds a new connection and a new AccountInfo,
			// so any account set earlier is replaced.
			config = new ConnectionConfiguration(ConstData.DEFAULT_XMPP_SERVER, ConstData.DEFAULT_XMPP_PORT, ConstData.DEFAULT_SERVERNAME);
			connection = new XMPPConnection(config);
			// Cleared so the next createNewAccount builds a manager bound to this new connection
			// rather than an older one.
			accountManager = null;
			account = new AccountInfo();
			connection.connect();

			PacketListener packetListener = new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					System.out.println("processPacket 返回内容： " + packet.toXML());
				}
			};

			// The filter prints every incoming packet, and prints messages of type normal a second
			// time; it returns false for every packet, so processPacket above is not called.
			connection.addPacketListener(packetListener, new PacketFilter() {
				@Override
				public boolean accept(Packet packet) {
					System.out.println("PacketFilter 返回内容=======================> " + packet.toXML());
					if (packet instanceof Message) {
						Message m = (Message) packet;
						if (m.getType() == Message.Type.normal) {
							System.out.println("PacketFilter 返回内容： " + m.toXML());
						}
					}
					return false;
				}
			});

			Log.v(TAG, "BeemService.DEFAULT_XMPP_SERVER:203.0.113.15\nBeemService.DEFAULT_XMPP_PORT:5222");
		} catch (XMPPException e) {
			e.printStackTrace();
			// A null connection makes isConnected, isLogined, login, search and sendPacket all
			// take their not-connected path.
			connection = null;
		}
	}

	/**
	 * disconnect
	 * 
	 */
	public void disconnect() {
		// Only an open connection is closed; the field keeps its object, so isConnected reports
		// false afterwards through connection.isConnected().
		if (connection != null && connection.isConnected()) {
			connection.disconnect();
		}
	}

	public boolean isConnected() {
		boolean result = false;
		if (connection != null) {
			result = connection.isConnected();
		}
		return result;
	}

	/**
	 * True only when the connection is open and Smack reports a user for it; getUser gives null
	 * until the session is authenticated.
	 */
	public boolean isLogined() {
		boolean result = false;
		if (connection != null) {
			if (connection.isConnected()) {
				String user = connection.getUser();
				if (user != null) {
					result = true;
				}

				Log.v(TAG, "login user=================================>:" + user);
			}
		}

		return result;
	}

	/**
	 * check the connection and the stored account
	 * 
	 * @return
	 */
	public String login() {
		// Starts as LOGIN_FAILED and is overwritten in two cases: SERVER_NOT_CONNECT when there is
		// no open connection, and USERNAME_OR_PASSWORD_IS_NULL when either credential is null or
		// empty. With an open connection and both credentials set, LOGIN_FAILED is what comes
		// back.
		String result = LOGIN_FAILED;
		if (connection != null && connection.isConnected()) {
			// account must be non-null here, which holds once connect has run; for example,
			// username "bob" with an empty password gives USERNAME_OR_PASSWORD_IS_NULL.
			if ((account.getUsername() == null) || (account.getUsername().equals(""))
					|| (account.getPassword() == null) || (account.getPassword().equals(""))) {
				Log.v(TAG, "Username or password null");

				result = USERNAME_OR_PASSWORD_IS_NULL;
			}
		} else {
			result = SERVER_NOT_CONNECT;
		}
		return result;
	}

	public String login(String name, String pwd) {
		// Stores the credentials in the current AccountInfo before the check; account is null
		// until connect has run, so calling this first throws a NullPointerException.
		account.setUser(new User(name, pwd));
		return login();
	}

	/**
	 * get the full name of user
	 * 
	 * @return
	 */
	public String getFullUserName() {
		String username = null;
		if (account != null && account.getUsername() != null) {
			// Appends a fixed domain to the stored username, so "alice" becomes "alice@" followed
			// by that domain; returns null when there is no account or no username.
			username = account.getUsername() + "@" + "xmpp.example";
		}
		return username;
	}

	/**
	 * create a new account
	 * 
	 * @param name
	 * @param pwd
	 * @return
	 */
	public String createNewAccount(String name, String pwd) {
		String result = USER_CREATE_SUCCESS;
		// The manager is created once per connection and then reused. The connected check runs
		// only when it is created, so later calls go straight to createAccount, and any failure, a
		// lost connection included, comes back as the exception text.
		if (accountManager == null) {
			if (connection != null && connection.isConnected()) {
				accountManager = new AccountManager(connection);

				try {
					accountManager.createAccount(name, pwd);
				} catch (Exception e) {
					result = e.toString();
				}

			} else {
				result = SERVER_NOT_CONNECT;
			}
		} else {
			try {
				accountManager.createAccount(name, pwd);
			} catch (Exception e) {
				result = e.toString();
			}

		}
		return result;
	}

	/**
	 * add roster
	 * 
	 * @param name
	 * @param groupName
	 * @return
	 */
	public String addRoster(String name, String groupName) {
		String result = ADD_FRIEND_SUCCESS;
		// Existence is checked through the server's user search first; without a connection search
		// returns an empty list, so the result is USER_NOT_EXIST rather than SERVER_NOT_CONNECT.
		if (!isUserExist(name)) {

			result = USER_NOT_EXIST;
		} else {
			Roster roster = account.getRoster();
			try {
				// The JID doubles as the display name, and the entry goes into just the one given
				// group.
				roster.createEntry(name, name, new String[] { groupName });
			} catch (XMPPException e) {
				result = e.toString();

			}

		}
		return result;
	}

	/**
	 * 
	 * check user exist
	 * 
	 * @param user
	 * @return
	 */
	public boolean isUserExist(String user) {
		boolean result = false;
		List<String> userList = search("Username", user);
		// The whole string must equal one of the returned jids, so a hit that merely contains user
		// as a substring does not count.
		if (userList.size() > 0 && userList.contains(user)) {
			result = true;
		}
		return result;
	}

	/**
	 * search by key word
	 * 
	 * @param by
	 * @param key
	 * @return
	 */
	public List<String> search(String by, String key) {
		// Fills in the search service's form by ticking the field named by "by" and putting key in
		// the "search" field, then collects every jid value from every result row. The list is
		// empty when not connected or when an XMPPException occurs, so failure looks the same as
		// no match.
		List<String> result = new ArrayList<String>();
		if (connection != null && connection.isConnected()) {
			try {
				// A new manager is built on each call and stored in the field, replacing the one
				// from the previous call.
				searchManager = new UserSearchManager(connection);
				String searchService = "search.203.0.113.15";
				Form searchForm = searchManager.getSearchForm(searchService);
				Form answerForm = searchForm.createAnswerForm();
				// For example, search("Username", "bob") sets the Username field to true and asks
				// for "bob".
				answerForm.setAnswer(by, true);
				answerForm.setAnswer("search", key);
				ReportedData rd = searchManager.getSearchResults(answerForm, searchService);
				Log.v(TAG, "\nThe jids from our each of our hits:");
				Iterator<ReportedData.Row> rows = rd.getRows();
				while (rows.hasNext()) {
					ReportedData.Row row = rows.next();
					Iterator<String> jids = row.getValues("jid");

					while (jids.hasNext()) {
						String jid = jids.next();
						result.add(jid);
						Log.v(TAG, jid);
					}
				}
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public void setConfig(ConnectionConfiguration config) {
		this.config = config;
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	/**
	 * Also drops accountManager so the next createNewAccount binds to the connection set here.
	 */
	public void setConnection(XMPPConnection connection) {
		this.connection = connection;
		accountManager = null;
	}

	public ChatManager getChatmanager() {
		return chatmanager;
	}

	public void setChatmanager(ChatManager chatmanager) {
		this.chatmanager = chatmanager;
	}

	public AccountInfo getAccount() {
		return account;
	}

	public void setAccount(AccountInfo account) {
		this.account = account;
	}
	/**
	 * Must be set before showNotification can post anything; YuexinService passes the application
	 * context.
	 */
	public void setContext(Context context) {
		mContext = context;
	}
	/**
	 * Set is chatting
	 * 
	 * @param isChatting
	 */
	public void setIsChatting(boolean isChatting) {
		this.isChatting = isChatting;
	}
	
	@SuppressWarnings("deprecation")
	public void showNotification(int icon, String tickertext,
			String title, String content) {
		System.out.println("======================showNotification");
		// The NotificationManager is looked up on the first call made after a Context is set and
		// then cached; with no Context, nothing is shown.
		if (mNotificationManager == null) {
			System.out.println("======================ddddddddddd");
			if (mContext != null) {
				System.out.println("======================dddsssssssssdddddddd");
				mNotificationManager = (NotificationManager) mContext
						.getSystemService(Context.NOTIFICATION_SERVICE);
			}
		}
		if (mNotificationManager != null) {
			System.out.println("======================dddaaaaaaaaaaaaaaaaadddddddd");
			Notification notification = new Notification(icon, tickertext,
					System.currentTimeMillis());
			// DEFAULT_ALL turns on the default sound, vibration and lights; FLAG_AUTO_CANCEL
			// removes the notification once it is tapped.
			notification.defaults = Notification.DEFAULT_ALL;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			Intent i = new Intent();
			i.setClass(mContext, ChatActivity.class);
			// Tapping the notification opens ChatActivity, with the current mUserAccount value
			// passed as the "user" extra.
			i.putExtra("user", mUserAccount);
			PendingIntent pt = PendingIntent.getActivity(mContext, 0, i, 0);
			notification.setLatestEventInfo(mContext, title, content, pt);
			mNotificationManager.notify(notification_id, notification);
		}
	}

	/**
	 * While there is no open connection the packet is dropped without any error.
	 */
	public void sendPacket(Packet packet) {
		if (connection != null && connection.isConnected()) {
			connection.sendPacket(packet);
		}
	}

}
