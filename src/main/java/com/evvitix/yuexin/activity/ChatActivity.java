/*
 * Runs a one-to-one chat screen: it reads the chat partner from the launching intent, loads stored
 * history from a local database in the background, binds to a chat service on every resume and
 * unbinds on every pause. Incoming messages arrive on binder threads through OnMessageListener and
 * ChatManagerListener and are posted through mHandler to the UI thread, where mListMessages, the
 * single list behind MessagesListAdapter, is changed. sendMessage refreshes the chat manager and
 * the open chat before sending, then appends the message to the list and stores it. The partner's
 * UserAccount comes from the intent, the local database or a remote lookup, and it feeds avatars,
 * distance and the contact record.
 */
package com.evvitix.yuexin.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beem.project.beem.utils.BeemBroadcastReceiver;
import com.evvitix.service.Contact;
import com.evvitix.service.Message;
import com.evvitix.service.PresenceAdapter;
import com.evvitix.service.aidl.IBeemRosterListener;
import com.evvitix.service.aidl.IChat;
import com.evvitix.service.aidl.IChatManager;
import com.evvitix.service.aidl.IChatManagerListener;
import com.evvitix.service.aidl.IMessageListener;
import com.evvitix.service.aidl.IRoster;
import com.evvitix.service.aidl.IXmppFacade;
import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.MessageText;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.sqldata.MessageTextHelper;
import com.evvitix.yuexin.sqldata.UserAccountHelper;
import com.evvitix.yuexin.util.AsyncImageLoader;
import com.evvitix.yuexin.util.DateUtil;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.EmotionAdapter;
import com.evvitix.yuexin.view.SmileyParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The chat screen, where we can have a one to one chat.
 * 
 */
public class ChatActivity extends BaseActivity {

	@SuppressWarnings("unused")
	private static final String TAG = "ChatActivity";
	/**
	 * Backing list read directly by MessagesListAdapter; it is changed only on the UI thread
	 * (onPostExecute, handler posts, the refresh receiver, sendMessage), and the adapter is
	 * notified after each change.
	 */
	private final List<MessageText> mListMessages = new ArrayList<MessageText>();
	private MessageTextHelper mTextHelper;
	private UserAccountHelper mUserAccountHelper;

	/** The button for return */
	private Button mBack;
	/** The button for see user's detail */
	private TextView mDetail;
	/** The button for sending */
	private Button mSendButton;
	/** The {@link EditText} for messages */
	private EditText mInputField;
	/**
	 * {@link ListView} for messages, we use an {@link MessagesListAdapter} for
	 * it
	 */
	private ListView mMessagesListView;
	/** The adapter used by {@link #mMessagesListView} */
	private MessagesListAdapter mAdapter;

	/** Chat title */
	private TextView mTitle;
	/** The User that we are talking with */
	private Contact mContact;
	private YuexinApplication mApplication;
	/** The message handler */
	private Handler mHandler = new Handler();
	/**
	 * The partner's account; onPause sets it to null so that chatInit resolves it again on the
	 * next resume.
	 */
	private UserAccount mUserAccount;
	/**
	 * Partner user name from the intent; mContact is built from it, it keys the stored history,
	 * and ChatManagerListener compares incoming chats against it.
	 */
	private String mChatName;

	/** The {@link Intent} used to bind the {@link XmppFacadeImpl} */
	private static final Intent SERVICE_INTENT = new Intent();
	static {
		// Explicit component, so bindService targets that one service class rather than resolving
		// by action.
		SERVICE_INTENT.setComponent(new ComponentName("com.evvitix.yuexin",
				"com.evvitix.yuexin.BeemService"));
	}

	/** The {@link IXmppFacade} used to perform action with smack */
	private IXmppFacade mXmppFacade;
	private IChatManager mChatManager;
	/**
	 * Currently open chat with mContact; null until changeCurrentChat finds one, a remote chat is
	 * adopted, or sendMessage creates one.
	 */
	private IChat mChat;
	/** The Android Rooster, don't confuse with smack {@link Roster} */
	private IRoster mRoster;

	private final IMessageListener mMessageListener = new OnMessageListener();
	private final IChatManagerListener mChatManagerListener = new ChatManagerListener();
	/** Is the service bind ? */
	private boolean mBinded;
	/**
	 * The same connection object is passed to bindService in onResume and unbindService in
	 * onPause.
	 */
	private final ServiceConnection mConn = new BeemServiceConnection();
	
	private final BeemBroadcastReceiver mBroadcastReceiver = new BeemBroadcastReceiver();
	// 推送来的正在聊天对象的消息 (JPushReceiver)
	private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra must be a serialized MessageText; it is appended to the shown rows without
			// reading the database again.
			mListMessages.add((MessageText) intent.getSerializableExtra("message"));
			mAdapter.notifyDataSetChanged();
		}
	};
	private final BeemRosterListener mBeemRosterListener = new BeemRosterListener();

	private SharedPreferences mSettings;
	private Context mContext;
	private AsyncImageLoader mAsyncImageLoader;
	private String mLoginName;
	/**
	 * Own user id, copied from the application account in onResume and sent with the contact
	 * record in addContact.
	 */
	private long mUid = 0;

	private Button btEmotion;
	private GridView gvEmotions;
	private EmotionAdapter adapter;
	private SmileyParser mParser;

	/**
	 * One listener shared by the back, details, emotion and send buttons, dispatched by view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btntop_back:
				finish();
				break;
			case R.id.btnEvent:
				// Details open only once the partner account is known, since its uid is passed to
				// UserInfoActivity.
				if (mUserAccount != null) {
					Intent intent = new Intent();
					intent.setClass(mContext, UserInfoActivity.class);
					intent.putExtra("userId", mUserAccount.get_uid());
					startActivity(intent);
				}
				break;
			case R.id.btEmotion:
				if (gvEmotions.getVisibility() == View.GONE) {
					gvEmotions.setVisibility(View.VISIBLE);
				} else {
					gvEmotions.setVisibility(View.GONE);
				}
				// The keyboard is hidden on every toggle so it does not cover the emotion grid.
				SystemUtil.hideIme(ChatActivity.this);
				break;
			case R.id.chat_send_message:
				sendMessage();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findViews must run before init, which wires listeners onto those views; both receivers
		// registered here are unregistered in onDestroy.
		super.onCreate(savedInstanceState);
		mApplication = (YuexinApplication) getApplication();
		setContentView(R.layout.chat);
		registerReceiver(mBroadcastReceiver, new IntentFilter(
				"com.evvitix.yuexin.broadcast.broadcast.exit"));

		findViews();
		init();
		// Registered with a permission, so only senders holding it can push messages into this
		// screen.
		registerReceiver(mRefreshReceiver, new IntentFilter(
				"com.evvitix.yuexin.broadcast.broadcast.chat.refresh"), "com.evvitix.yuexin.permission.CHAT_REFRESH", null);
	}

	private void findViews() {
		mMessagesListView = (ListView) findViewById(R.id.chat_messages);
		mInputField = (EditText) findViewById(R.id.chat_input);
		mSendButton = (Button) findViewById(R.id.chat_send_message);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.toptitle);
		mTitle = (TextView) layout.findViewById(R.id.NavigateTitle);
		mBack = (Button) layout.findViewById(R.id.btntop_back);
		mDetail = (TextView) layout.findViewById(R.id.btnEvent);
		btEmotion = (Button) findViewById(R.id.btEmotion);
		gvEmotions = (GridView) findViewById(R.id.gvEmotions);
	}

	/**
	 * Chat initialisation
	 */
	private void init() {
		// The application context backs the helpers, image loader and parser, so they are not tied
		// to this activity instance.
		mContext = getApplicationContext();
		mAsyncImageLoader = new AsyncImageLoader(mContext);
		/** Get login name to decide which messages are our own */
		mSettings = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Compared with each message's speaker in getView to choose the outgoing layout; an unset
		// preference gives "".
		mLoginName = mSettings.getString("account_username", "");
		mBack.setOnClickListener(listener);
		mDetail.setBackgroundResource(R.drawable.chat_info);
		mDetail.setVisibility(View.GONE);
		mSendButton.setOnClickListener(listener);
		mTextHelper = new MessageTextHelper(mContext);

		mAdapter = new MessagesListAdapter(mContext);
		mMessagesListView.setAdapter(mAdapter);
		
		SmileyParser.init(mContext);
		// mParser is used by the grid click handler and by getView to turn smiley text into spans.
		mParser = SmileyParser.getInstance();

		btEmotion.setOnClickListener(listener);
		adapter = new EmotionAdapter(mContext);
		gvEmotions.setAdapter(adapter);
		gvEmotions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Appends the clicked cell's smiley text to the current plain text and re-parses
				// the whole string, so earlier smileys keep their spans.
				mInputField.setText(mParser.addSmileySpans(mInputField.getText().toString()
						+ mParser.getSmileyText(position)));
				mInputField.setFocusableInTouchMode(true);
			}
		});
		mUserAccountHelper = new UserAccountHelper(mContext);
		
		mInputField.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the input field closes the emotion grid.
				gvEmotions.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Init info with intent
	 */
	private void chatInit() {
		// Runs on every resume. A "user" extra takes precedence over "username"; if there are no
		// extras or neither gives a non-empty name, the activity finishes.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("user")) {
				mUserAccount = (UserAccount) bundle.get("user");
				if (mUserAccount != null) {
					mChatName = mUserAccount.getUsername();
				}
			} else if (bundle.containsKey("username")) {
				mChatName = bundle.getString("username");
			}
			if (mChatName != null && !mChatName.equals("")) {
				// The contact is built from the name with a resource added by SystemUtil;
				// chatUsername marks which chat is on screen and is reset to "" in onPause.
				mContact = new Contact(Contact.makeXmppUri(SystemUtil.getJidWithRes(mChatName)));
				mTitle.setText(mChatName);
				YuexinApplication.chatUsername = mChatName;

				// History is read off the UI thread; only onPostExecute touches the list.
				new AsyncTask<Void, Integer, List<MessageText>>() {

					@Override
					protected List<MessageText> doInBackground(Void... params) {
						// The lookup key is the name with a fixed domain suffix appended.
						return mTextHelper.getMessages(mChatName
								+ "@honsenserver");
					}

					@Override
					protected void onPostExecute(List<MessageText> msgs) {
						super.onPostExecute(msgs);
						// The shown rows change on the UI thread. Cleared before reloading so
						// that each resume does not append the stored history a second time.
						mListMessages.clear();
						int count = msgs.size();
						// Copies the helper's result in reverse, so a result [m3, m2, m1] is shown
						// top to bottom as m1, m2, m3.
						for (int i = count - 1; i >= 0; i--) {
							mListMessages.add(msgs.get(i));
						}
						System.out.println("mListMessages:"+ String.valueOf(mListMessages));
						mAdapter.notifyDataSetChanged();
						// Scrolls to the last row once history is in; the earlier setSelection
						// call runs before the task finishes and only sees the rows present then.
						mMessagesListView.setSelection(mAdapter.getCount());
					}
				}.execute();
				mMessagesListView.setSelection(mAdapter.getCount());
				
				// Account resolution order is intent, then local database, then network; a local
				// account with uid above zero records the contact at once, anything else triggers
				// a remote fetch.
				if (mUserAccount == null) {
					mUserAccount = mUserAccountHelper.getUserAccount(mChatName);
					if (mUserAccount != null && mUserAccount.get_uid() > 0) {
						addContact();
						
					} else {
						getChatUser();
					}
				} else {
					addContact();
				}
			} else {
				goBack();
			}
		} else {
			goBack();
		}
	}

	/**
	 * When online, fetches the partner account in the background and saves it locally, then
	 * refreshes the rows so avatars can load and records the contact. Offline nothing happens; IO
	 * or parse errors leave the result false and skip the follow-up. getAvatar also calls this for
	 * each incoming row while the account is null.
	 */
	private void getChatUser() {
		if (SystemUtil.isConnectInternet(mContext)) {
			new AsyncTask<Void, Integer, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					boolean result = false;
					try {
						mUserAccount = UserAccountService.getUserByName(mChatName);
						result = true;
						mUserAccountHelper.updateUserAccount(mUserAccount);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					if (result) {
						mAdapter.notifyDataSetChanged();
						addContact();
					}
				}
			}.execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Without a logged-in account with a non-zero uid the screen sends the user to login
		// instead of opening the chat.
		if (YuexinApplication.userAccount != null && YuexinApplication.userAccount.get_uid() != 0) {
			mUid = YuexinApplication.userAccount.get_uid();
			// chatInit sets mContact, which onServiceConnected later hands to changeCurrentChat.
			chatInit();

			/**
			 * If it's not already binded, bind it and open {@link #mChat} is
			 * connected
			 */
			if (!mBinded) {
				// mBinded stops a second bind before onPause has unbound the first.
				bindService(SERVICE_INTENT, mConn, Context.BIND_AUTO_CREATE);
				mBinded = true;
			}
		} else {
			SystemUtil.login(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that the chatInit call in the following onResume reads the
		// new partner.
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// An empty name marks that no chat is on screen.
		YuexinApplication.chatUsername = "";

		// Undoes onResume: closes the chat and removes all three listeners; a RemoteException
		// means the service is already gone, so the rest of the cleanup still runs.
		try {
			if (mChat != null) {
				mChat.setOpen(false);
				mChat.removeMessageListener(mMessageListener);
			}
			if (mRoster != null)
				mRoster.removeRosterListener(mBeemRosterListener);
			if (mChatManager != null)
				mChatManager.removeChatCreationListener(mChatManagerListener);
		} catch (RemoteException e) {
			/**
			 * Here, the service has been killed
			 */
		}

		/** Unbind the service */
		if (mBinded) {
			unbindService(mConn);
			mBinded = false;
		}
		// References are dropped so that nothing calls into the unbound service, and the account
		// is cleared so chatInit resolves it again.
		mXmppFacade = null;
		mRoster = null;
		mChat = null;
		mChatManager = null;
		mUserAccount = null;
	}

	/**
	 * Finish the chat activity
	 */
	private void goBack() {
		finish();
	}

	/**
	 * Send the message
	 */
	private void sendMessage() {
		// Sending stops early with a toast when the application reports no server connection.
		if (!mApplication.isConnected()) {// 判断是否连接通信服务器
			SystemUtil.showToast(mContext, "网络信号故障，系统将重新连接");
			return;
		}
		String sendText = mInputField.getText().toString();
		// Empty input shows the chat_empty_message toast instead of sending.
		if (!"".equals(sendText)) {
			final Message msgToSend = new Message(mChatName, 200);
			String distance = "";
			try {
				if (mXmppFacade != null) {
					// The old creation listener is removed before the chat manager is fetched
					// again, so re-adding it on each send does not register it twice;
					// changeCurrentChat then reopens any existing chat.
					if (mChatManager != null)
						mChatManager.removeChatCreationListener(mChatManagerListener);
					mChatManager = mXmppFacade.getChatManager();
					if (mChatManager != null) {
						mChatManager.addChatCreationListener(mChatManagerListener);
						changeCurrentChat(mContact);
					}
				}
				if (mChat == null) {
					// With no existing chat for the contact, a new one is created with the message
					// listener and opened.
					mChat = mChatManager.createChat(mContact, mMessageListener);
					mChat.setOpen(true);
				}
				if(mChat==null){//无法读取chat,表明已经退出
					SystemUtil.login(this);
					return;
				}
				if (mUserAccount!=null) {
					try {
						// Distance prefers the coordinates the chat reports for the partner and
						// falls back to the stored account coordinates; own coordinates come from
						// the application. Any unparsable value leaves distance as "".
						if(!mChat.getX().equals("") && !mChat.getY().equals("")){
							distance = SystemUtil.getDistanceString(
									Double.parseDouble(YuexinApplication.X),
									Double.parseDouble(YuexinApplication.Y),
									Double.parseDouble(mChat.getX()),
									Double.parseDouble(mChat.getY()));
						}else{
							distance = SystemUtil.getDistanceString(
									Double.parseDouble(YuexinApplication.X),
									Double.parseDouble(YuexinApplication.Y),
									mUserAccount.getX(),
									mUserAccount.getY());
						}
					} catch (NumberFormatException e) {

					}
				}

				// The subject carries the sender's getDiminutive value, the body the typed text.
				msgToSend.setSubject(YuexinApplication.userAccount.getDiminutive());
				msgToSend.setBody(sendText);
				mChat.sendMessage(msgToSend);
			} catch (RemoteException e) {
				SystemUtil.showToast(mContext,getString(R.string.error_login_authentication));
				return;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				SystemUtil.showToast(mContext,"网络信号故障，系统将重新连接");
				return;
			} catch (NullPointerException e) {
				SystemUtil.showToast(mContext,"网络信号故障，系统将重新连接");
				return;
			}

			// Speaker is mLoginName, so getView renders this row with the outgoing layout; the row
			// is shown first and then written to the database.
			MessageText messageText = new MessageText(mContact.getJID(),
					mChatName, sendText, false, new Date(),
					mLoginName,distance);
			mListMessages.add(messageText);
			mAdapter.notifyDataSetChanged();
			mInputField.setText("");

			mTextHelper.addMessageText(messageText);
		} else {
			SystemUtil.showToast(mContext, getString( R.string.chat_empty_message));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers registered in onCreate are unregistered here.
		if (mChat != null)
			try {
				mChat.removeMessageListener(mMessageListener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(mRefreshReceiver);
	}

	/**
	 * Called on a binder thread; only messages from the current contact are handled, and list
	 * changes are posted to the UI thread through mHandler.
	 */
	private class OnMessageListener extends IMessageListener.Stub {

		@Override
		public void processMessage(final IChat chat, final Message msg)
				throws RemoteException {
			final String fromBareJid = StringUtils.parseBareAddress(msg
					.getFrom());
			// The sender is reduced to its bare address so that any resource of the contact
			// matches mContact's JID.
			if (mContact.getJID().equals(fromBareJid)) {
				mHandler.post(new Runnable() {
					public void run() {
						// 400 marks an error message
						if (msg.getType() == 400) {
							// Error messages are stored with the flag true and shown even without
							// a body check.
							MessageText messageText = new MessageText(
									fromBareJid, mChatName, msg.getBody(),
									true, msg.getTimestamp(),
									StringUtils.parseName(msg.getFrom()));

							mListMessages.add(messageText);
							mAdapter.notifyDataSetChanged();
						} else if (msg.getBody() != null) {
							// Other messages are shown only when they have a body, with the flag
							// false.
							MessageText messageText = new MessageText(
									fromBareJid, mChatName, msg.getBody(),
									false, msg.getTimestamp(), StringUtils.parseName(msg.getFrom()));

							mListMessages.add(messageText);
							mAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}

		@Override
		public void stateChanged(IChat chat) throws RemoteException {
		}

		@Override
		public void otrStateChanged(String sessionID) throws RemoteException {
		}

	}

	/**
	 * Handles only chats opened by the remote side, on the UI thread; a chat is adopted when its
	 * participant JID with resource equals the contact's, replacing and closing the previous one.
	 */
	private class ChatManagerListener extends IChatManagerListener.Stub {

		@Override
		public void chatCreated(final IChat chat, final boolean createdLocally) {
			if (!createdLocally) {
				mHandler.post(new Runnable() {
					public void run() {
				// A null manager means onPause has already unbound the service, so the chat is
				// ignored.
				if (mChatManager == null) {
					return;
				}
				try {
					String contactJid = SystemUtil.getJidWithRes(mChatName);
					String chatJid = chat.getParticipant().getJIDWithRes();

					/** If we're the part of the main message receiver */
					if (chatJid.equals(contactJid)) {
						/**
						 * Whatever happen, we close the old chat
						 */
						if (mChat != null) {
							mChat.setOpen(false);
							mChat.removeMessageListener(mMessageListener);
						}
						mChat = chat;
						mChat.setOpen(true);
						mChat.addMessageListener(mMessageListener);

						/**
						 * Because there's a new chat, we delete old
						 * {@link ChatNotification} related to the sender
						 * {@link Contact}
						 */
						mChatManager.deleteChatNotification(mChat);
					}
				} catch (final RemoteException e) {
				}
					}
				});
			}
		}
	}

	/**
	 * Added to the roster when the service connects and removed in onPause and
	 * onServiceDisconnected.
	 */
	private class BeemRosterListener extends IBeemRosterListener.Stub {
		@Override
		public void onEntriesAdded(final List<String> addresses)
				throws RemoteException {
		}

		@Override
		public void onEntriesUpdated(final List<String> addresses)
				throws RemoteException {
		}

		@Override
		public void onEntriesDeleted(final List<String> addresses)
				throws RemoteException {
		}

		@Override
		public void onPresenceChanged(final PresenceAdapter presence)
				throws RemoteException {
			String fromBareJid = StringUtils.parseBareAddress(presence
					.getFrom());
			if (mChatName.equals(fromBareJid)) {
			}
		}
	}

	/**
	 * The main {@link ListAdapter} that fills the {@link ListView} with
	 * incoming and outgoing messages
	 */
	private class MessagesListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		/**
		 * Rows are read straight from mListMessages, so getCount always reflects the current list
		 * size.
		 */
		public MessagesListAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mListMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mListMessages.get(position);

		}

		@Override
		public long getItemId(int position) {
			// The row id is simply its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, ignoring convertView; a null speaker or one
			// equal to the login name selects the outgoing layout, anything else the incoming one.
			MessageText msg = mListMessages.get(position);

			boolean isSelf;
			// 根据消息类型显示不同的ChatView
			if (msg.getSpeaker() == null
					|| msg.getSpeaker().equals(mLoginName)) {
				convertView = inflater.inflate(R.layout.formclient_chat_out,
						null);
				isSelf = true;
			} else {
				convertView = inflater.inflate(R.layout.formclient_chat_in,
						null);
				isSelf = false;
			}

			TextView txt = (TextView) convertView
					.findViewById(R.id.formclient_row_msg);
			// A null or empty message leaves the text view as inflated.
			if (msg.getMessage() != null && !msg.getMessage().equals("") ) {
				txt.setText(mParser.addSmileySpans(msg.getMessage()));
			}
			// Each message text view is registered for the activity's context menu.
			registerForContextMenu(txt);

			txt = (TextView) convertView.findViewById(R.id.formclient_row_date);
			if (msg.getTimestamp() != null && !msg.getTimestamp().equals("") ) {
				// The timestamp is formatted relative to today by DateUtil.
				txt.setText(DateUtil.getTimeDependToday(msg.getTimestamp()));
			}

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.imgAvatar);
			// 获取头像
			getAvatar(isSelf, imageView);
			return convertView;
		}
	}

	private final class BeemServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			// Once bound, the roster listener is added and the chat manager is fetched, then
			// changeCurrentChat reopens any existing chat with mContact; a RemoteException stops
			// these steps where it occurs.
			mXmppFacade = IXmppFacade.Stub.asInterface(service);
			
			/** Get {@link #mRoster} and register the {@link RosterListener} */
			try {
				mRoster = mXmppFacade.getRoster();
				/**
				 * If everything goes well, use the {@link Roster} to register
				 * {@link RosterListener} to handle user's connection state
				 * change
				 */
				if (mRoster != null)
					mRoster.addRosterListener(mBeemRosterListener);

				/**
				 * Initialize {@link #mChat}, register
				 * {@link ChatCreationListener} to handle new
				 * {@link MessageListener} and query if we already have a
				 * discussion with a {@link ContactAdapter}
				 */
				mChatManager = mXmppFacade.getChatManager();
				if (mChatManager != null) {
					mChatManager.addChatCreationListener(mChatManagerListener);
					changeCurrentChat(mContact);
				}
			} catch (final RemoteException e) {
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Losing the service removes the listeners, sends the user to login and closes this
			// screen.
			mXmppFacade = null;
			/** Same as onPause(), then go back to login */
			try {
				mRoster.removeRosterListener(mBeemRosterListener);
				mChatManager.removeChatCreationListener(mChatManagerListener);

			} catch (RemoteException e) {
			}
			SystemUtil.login(ChatActivity.this);
			finish();
		}

	}

	/**
	 * Partner avatars use mUserAccount and trigger getChatUser when it is null; own avatars use
	 * the application account. A non-empty name is prefixed with a fixed base address, and the
	 * cache key is the text after the last slash, so "dir/a1.png" gives "a1.png".
	 */
	private void getAvatar(boolean isSelf, final ImageView imageView) {
		String imageUrl = null;

		if (!isSelf) {
			if (mUserAccount != null) {
				imageUrl = mUserAccount.get_avatar();
			} else {
				getChatUser();
			}

		} else {
			if (YuexinApplication.userAccount != null) {
				imageUrl = YuexinApplication.userAccount.get_avatar();
			}
		}
		System.out.println("imageUrl:" + imageUrl);
		if (imageUrl != null &&!imageUrl.equals("")) {
			imageUrl = "http://img.chatapp.example/avatar/" + imageUrl;
			// The tag holds the full address of the image meant for this view.
			imageView.setTag(imageUrl);
			Drawable cacheImage = mAsyncImageLoader.loadDrawable(imageUrl,
					imageUrl.substring(imageUrl.lastIndexOf("/") + 1),
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							imageView.setImageBitmap(SystemUtil
									.toRoundCorner(imageDrawable));
						}
					}, null);
			// The loader returns a cached drawable at once, or null and reports through the
			// callback later; until then the default image is shown, with corners rounded either
			// way.
			if (cacheImage == null) {
				imageView.setImageBitmap(SystemUtil.toRoundCorner(mContext
						.getResources().getDrawable(R.drawable.qqq)));
			} else {
				imageView.setImageBitmap(SystemUtil.toRoundCorner(cacheImage));
			}
		} else {
			// With no avatar name the default image is shown without rounding.
			imageView.setImageResource(R.drawable.qqq);
		}
	}

	/**
	 * Needs a non-null mChatManager. Closes the current chat, opens the existing chat for the
	 * contact if there is one and clears its notification; with no chat, mChat stays null until
	 * sendMessage creates one.
	 */
	private void changeCurrentChat(Contact to) throws RemoteException {
		if (to != null) {
			if (mChat != null) {
				mChat.setOpen(false);
				mChat.removeMessageListener(mMessageListener);
			}
			mChat = mChatManager.getChat(to);
			if (mChat != null) {
				mChat.setOpen(true);
				mChat.addMessageListener(mMessageListener);
				mChatManager.deleteChatNotification(mChat);
			}
			if (mRoster != null) {
				// Swaps in the roster's copy of the contact when one exists, keeping the resource
				// selected on the passed contact unless that resource is "".
				mContact = mRoster.getContact(to.getJID());
				String resource = to.getSelectedRes();
				if (mContact == null) {
					mContact = to;
				}
				if (!"".equals(resource))
					mContact.setSelectedRes(resource);
			}
		}
	}
	
	/**
	 * Sends a contact record for the own uid and the partner uid with the session token in the
	 * background; it is skipped offline or when either account is missing, and the returned value
	 * is not used.
	 */
	private void addContact(){
		if(SystemUtil.isConnectInternet(mContext)&&mUserAccount!=null && mUserAccount.get_uid()!=0 && YuexinApplication.userAccount!=null){
			// Copied into a final local so the task keeps this account even if onPause sets
			// mUserAccount to null first.
			final UserAccount account = mUserAccount;
			new AsyncTask<Void, Integer, Integer>(){

				@Override
				protected Integer doInBackground(Void... params) {
					int result = 0;
					try {
						result = UserAccountService.addContactRecord(mUid,
								1, account.get_uid(),
								YuexinApplication.userAccount.getToken());
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}
					return result;
				}
				
			}.execute();
		}
		
	}
	
	/**
	 * Handles key down events; the back key hides the emotion grid when it
	 * is showing.
	 * 
	 * @param keyCode
	 *            int representing the key code of the key that has been
	 *            pressed.
	 * @param event
	 *            KeyEvent object defining the action.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// If the back key is pressed while the emotion grid is showing,
		// hide the grid instead of leaving the screen.

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (gvEmotions.getVisibility() == View.VISIBLE)) {
			gvEmotions.setVisibility(View.GONE);
			result = true;
		}

		else {
			// Other keys, and back while the grid is hidden, go to the default handling.
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
}
