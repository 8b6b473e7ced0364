/*
 * Shows the chat thread between the business and one customer: it loads messages, sends new ones
 * and polls for incoming ones. fillInfo fixes cust_id and stores it in the session, then fetches
 * messages on a worker thread. chatManager reports back through getResponse with code 1, which
 * rebuilds the list in fillList. Worker threads reach the UI through mainHandler: message 0 shows
 * an error and leaves the screen. Message 2 reloads the list when the latest chat id differs from
 * chatManager.lastChatId. onResume starts a self-repeating 5-second check that onPause cancels,
 * and btn_send_chat appends the message locally before sending it in the background.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ListView;

import com.meldeto.ChatAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.MessagesData;
import com.models.chatManager;
import com.models.customerManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.dbUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import user.userData;

public class Chat_Fragment extends extendBaseFragment implements chatManager.OnTaskComplete {
   
	/**
	 * Holds the fragment only weakly, so queued messages do not keep a finished fragment alive.
	 * Worker threads post their results to the UI through it.
	 */
	private final mainHandler	handler			= new mainHandler(this);
	ArrayList<HashMap<String, Object>>			responseChats 	= new ArrayList<HashMap<String,Object>>();
	/**
	 * Stays null until fillList runs, and btn_send_chat builds the list first if it is still null.
	 */
	ArrayList<MessagesData> 					chatAdapterData = null;
	ChatAdapter 								chatAdapter		= null;
	NestedScrollView						 	nestedScrollView;
	ListView list;

	Handler		timerHandler 	= new Handler();
	/**
	 * Each run starts a thread that sends message 2 when online, then reposts itself 5000 ms later
	 * on timerHandler. The cycle therefore continues until removeCallbacks in onPause.
	 */
	Runnable	timerRunnable 	= new Runnable() {

		@Override
		public void run() {
			new Thread(new Runnable() {
				@SuppressLint("FloatMath")
				public void run() {
					
					try {
						
						if (appHelpers.isOnline(activity)) {
							handler.sendEmptyMessage(2);
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			
			timerHandler.postDelayed(this, 5000);
		}
	};
	 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.frame_chat, container,false);
		mainLayout=v;
		activity=(Activity)v.getContext();
		myInflater = inflater;
		db = new dbUtils(activity);
		// The scroll container is looked up in the activity's layout, not in this fragment's view.
		nestedScrollView = getActivity().findViewById(R.id.mainLayout);
		
		if (checkOnline() != 0) {
			fillBundele(); 
			fillInfo(); 
		 } else {
			 ((extendLayouts)getActivity()).globalGoBack(true);
		 }
		return v;
	}

         
	private void fillInfo() {

		setMainLabel(biz_mod_mod_name);

        list = mainLayout.findViewById(R.id.listBtnList);

        // fillBundele runs first and may set cust_id. Without it, the device id identifies the
        // customer.
        if (cust_id==null)
			cust_id = userData.deviceID;

        appHelpers.setSession("chat_cust_id", cust_id,activity);

        // get messages from server
        chatManager.limitChatMessages = 20;
        
       
		// When offline, the worker sets apiError and sends message 0. When online, the chatManager
		// gets request code 1 and this fragment as listener, so its answer arrives in getResponse
		// and rebuilds the list.
		new Thread(new Runnable() {
			@SuppressLint("FloatMath")
			public void run() {

				if (!appHelpers.isOnline(activity)) {
					apiError = activity.getResources().getString(R.string.menu_label_230);
					handler.sendEmptyMessage(0);
				} else {
					
					chatManager cm = new chatManager(1,Chat_Fragment.this);
					
					cm.getChatMessagesFromServer(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),cust_id,"");
					
					try {
						// The first check runs right away; the polling chain itself is started by
						// onResume alone, so only one chain runs and onPause stops it.
						handler.sendEmptyMessage(2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

	private void fillList() {
		// load the stored chat messages and bind them to the list

		chatAdapterData = chatManager.get_chat_messages(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),cust_id);

        // A placeholder entry (id -99, empty text and timestamp) is built to sit at the top of the
        // list. It is inserted only when the total exceeds the limit, for example 35 messages
        // against a limit of 20.
        MessagesData mess_oneelement = new MessagesData();
        mess_oneelement.setMessageID(-99);
        mess_oneelement.setMessageText("");
        mess_oneelement.setMessageDir("0");
        mess_oneelement.setMessageTimeStamp("");
        mess_oneelement.setNewMessage(false);
        mess_oneelement.setMessageCustID(cust_id);

        if (chatManager.totalChatMessages>chatManager.limitChatMessages) {
            chatAdapterData.add(0, mess_oneelement);
        }

		chatAdapter = new ChatAdapter(activity, chatAdapterData, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
		list.setAdapter(chatAdapter);

		// Scrolls the container to the bottom before the first draw in which the list has items,
		// then removes the listener. While the list is empty the listener stays attached and
		// returns true, so drawing goes on.
		ViewTreeObserver vto = list.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			
			public boolean onPreDraw() {
				if (list.getCount() > 0){
					nestedScrollView.fullScroll(View.FOCUS_DOWN);
					
					list.getViewTreeObserver().removeOnPreDrawListener(this);
				}
				
				return true;
			}
		});
		
		((extendLayouts)getActivity()).closePB();
	} 
	
	/**
	 * Empty or null input is ignored. Otherwise the input field is cleared before the online
	 * check, so an offline attempt leaves the text discarded.
	 */
	public void btn_send_chat() {

		EditText	chatMessageText;
		
		chatMessageText=(EditText) getActivity().findViewById(R.id.textBox);
		final String themessage = chatMessageText.getText().toString();
		 
		if (!appHelpers.isNullOrEmpty(themessage)) {
            
			chatMessageText.setText("");
			
			if (!appHelpers.isOnline(activity)) {
				appHelpers.mess(activity,(ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
						getResources().getString(R.string.no_internet),"error");
			} else {
		
				// The timestamp is formatted in UTC as yyyy-MM-dd HH:mm:ss.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date now = new Date();
				String currentDate = String.format("%s", sdf.format(now));
				String direction = "0";
				
				// Direction is "1" when the business admin is using the app and "0" for a
				// customer.
				if (BizInfo.BizProperty.get_is_admin())
					direction = "1";
				
				MessagesData mess_oneelement = new MessagesData();
                String cust_pic = customerManager.getCustPic(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),userData.deviceID);
				// The local message gets id 0 and is shown at once, before the server call
				// finishes.
				mess_oneelement.setMessageID(0);
				mess_oneelement.setMessageText(themessage);
				mess_oneelement.setMessageDir(direction);
				mess_oneelement.setMessageTimeStamp(currentDate);
				mess_oneelement.setNewMessage(false);
				mess_oneelement.setMessageCustID(cust_id);
				mess_oneelement.setMessageCustPic(cust_pic);
				
				if (chatAdapterData == null) fillList();
				chatAdapterData.add(mess_oneelement);
				chatAdapter.notifyDataSetChanged();
				
				nestedScrollView.fullScroll(View.FOCUS_DOWN);
				
				// The text is sent through getChatMessagesFromServer. A chatManager built with no
				// arguments has no listener set here, so getResponse is not called for this send.
				// Any exception becomes a communication error through message 0.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							if (appHelpers.isOnline(activity)) {
								chatManager cm = new chatManager();
								cm.getChatMessagesFromServer(	BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), // biz ID: to know which dataset to update
															    cust_id, // customer ID (with whom we are chatting now)
															    themessage);
							} else {
								appHelpers.mess(activity,(ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
										getResources().getString(R.string.no_internet),"error");
							}
						} catch (Exception e) {
							apiError = activity.getResources().getString(R.string.comunication_error);
							handler.sendEmptyMessage(0);
						}
	
					}
				}).start();
			}
		 }
	}
	
	
	private static class mainHandler extends Handler {

		private final WeakReference<Chat_Fragment> myClassWeakReference;

		public mainHandler(Chat_Fragment myClassInstance) {
			myClassWeakReference = new WeakReference<Chat_Fragment>(myClassInstance);
		}

		public void handleMessage(Message msg) {

			Chat_Fragment myClass = myClassWeakReference.get();

			 // Messages are dropped once the fragment has been collected or detached from its
			 // activity.
			 if (myClass != null && myClass.getActivity() != null) {

				// Message 0 shows apiError as an error toast, closes the progress indicator and
				// navigates back.
				if (msg.what == 0){
					appHelpers.mess(myClass.activity,
							(ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
					((extendLayouts) myClass.getActivity()).closePB();
					((extendLayouts) myClass.getActivity()).globalGoBack(true);
				}

				if (msg.what == 2) { 
					//test if we have new chat messages
					
					String newChatID = chatManager.getLastChatId(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), myClass.cust_id, false );
					
					// The stored id is a static field on chatManager. The list is rebuilt only
					// when the newest id changes, and then the new id is remembered.
					if (newChatID.equals(chatManager.lastChatId)) { 
						// we shall do nothing			            				                

					} else {
						
						myClass.fillList();
						
						// remember the latest chat id
						chatManager.lastChatId = newChatID;
						
					}
				}

				super.handleMessage(msg);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// For layout "1" the bottom bar is hidden while the chat is shown and restored on pause,
		// and the message input row is hidden or shown to match.
		if (((extendLayouts)getActivity()).layoutID.equals("1"))
			showBottomBar();
		

        getActivity().findViewById(R.id.messagetype).setVisibility(View.GONE);


        // Cancels the pending poll, so no new checks start while the fragment is paused.
        timerHandler.removeCallbacks(timerRunnable);

	}
	@Override
	public void onResume() {
		super.onResume();
		showNested(false);

        if (((extendLayouts)getActivity()).layoutID.equals("1"))
			hideBottomBar();
		

        getActivity().findViewById(R.id.messagetype).setVisibility(View.VISIBLE);

        // With a zero delay the first poll runs on the next pass of the main loop, and it then
        // repeats every 5 seconds.
        timerHandler.postDelayed(timerRunnable, 0);

    }

	@Override
	public void getResponse(int requestCode, Object ob) {

		// Only request code 1, the initial load from fillInfo, rebuilds the list.
		if (requestCode == 1) {
			
			fillList();
		}
		
	}
}
