/*
 * Runs an admin chat with one customer passed in the "customer_data" argument. onCreateView sets
 * the toolbar to the customer's name and picture, posts a get_chat request and starts a timer.
 * Every 5 seconds, the timer checks connectivity on a worker thread and sends message 1 to
 * mainHandler. mainHandler compares chatManager's last chat id with lastChatID and rebuilds the
 * list only when they differ. Sending a message appends it to the list at once and posts it with
 * GET_CHAT_LOCAL. Server replies are stored in chatManager and refresh lastChatID, and the timer
 * runs only between onResume and onPause.
 */
package com.lormeDex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.meldeto.ChatAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.MessagesData;
import com.biz.dataManagement.PTCustomer;
import com.models.chatManager;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import user.userData;

public class ChatFragment extends extendAdminFragment implements View.OnClickListener, apiClass.OnJsonComplete {

    /**
     * The handler holds the fragment only weakly, so a queued poll message does not keep a closed
     * fragment alive; once the fragment has been collected, messages are dropped.
     */
    private static class mainHandler extends Handler {

        private final WeakReference<ChatFragment> myClassWeakReference;

        public mainHandler(ChatFragment myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatFragment myClass = myClassWeakReference.get();

            if (myClass != null) {
                if (msg.what == 1) {
                    String newChatID = chatManager.getLastChatId(((MyApp) myClass.getActivity()).appData.getAppId(), myClass.customer.getCust_id());
                    // The list is rebuilt only when the stored last id changed. For example, with
                    // lastChatID "12" and a store now reporting "13", fillChat runs and lastChatID
                    // becomes "13"; a second tick with "13" does nothing.
                    if (!newChatID.equals(myClass.lastChatID)) {
                        myClass.fillChat();
                        myClass.lastChatID = newChatID;
                    }
                }
                super.handleMessage(msg);
            }
        }
    }

    private final mainHandler handler = new mainHandler(this);

    PTCustomer customer;

    ListView list;

    /**
     * Starts at "0" until the first read from chatManager replaces it.
     */
    String lastChatID = "0";
    ArrayList<MessagesData> chatAdapterData = null;

    ChatAdapter chatAdapter = null;

    Handler timerHandler = new Handler();
    /**
     * Each run starts a short thread for the connectivity check and then reposts itself 5000 ms
     * later, so ticks repeat until onPause removes the callback.
     */
    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            new Thread(new Runnable() {
                @SuppressLint("FloatMath")
                @Override
                public void run() {
                    try {
                        if (appHelpers.isOnline(getContext())) {
                            // The handler message is the only path back to the UI, so the
                            // comparison and any list rebuild run on the handler's thread, not on
                            // this worker thread.
                            handler.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            timerHandler.postDelayed(this, 5000);
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.admin_preview_chat_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        // The customer must be present in the arguments, because every later step reads its id.
        customer = (PTCustomer) getArguments().getSerializable("customer_data");

        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).hideOptionMenu();
        setIconAndLabel();
        setSpaceHeight();

        getActivity().findViewById(R.id.fab).setVisibility(View.GONE);

        list = (ListView) view.findViewById(R.id.listBtnList);
        getChat("", GET_CHAT);
        lastChatID = chatManager.getLastChatId(((MyApp) getActivity()).appData.getAppId(), customer.getCust_id());

        // A delay of 0 runs the first tick on the next loop pass, not after 5 seconds.
        timerHandler.postDelayed(timerRunnable, 0);

        // The session key holds the open customer's id while the chat is visible; onPause clears
        // it to an empty string.
        appHelpers.setSession("chat_cust_id", customer.getCust_id(), getContext());

        // Fixed admin colors and this app's icon and id are written into the static BizInfo state,
        // which is shared beyond this fragment.
        BizInfo.BizProperty.themeObject.setBiz_theme_color1("#ffffff");
        BizInfo.BizProperty.themeObject.setBiz_theme_color2("#302f2f");
        BizInfo.BizProperty.themeObject.setBiz_theme_color3("#1875d2");
        BizInfo.BizProperty.themeObject.setBiz_theme_color4("#ececec");

        BizInfo.BizProperty.bizGeneralInfoData.setBiz_icon(((MyApp) getActivity()).appData.getIconImageName());
        BizInfo.BizProperty.bizGeneralInfoData.setBiz_id(((MyApp) getActivity()).appData.getAppId());

        view.findViewById(R.id.bt_send).setOnClickListener(this);

        return view;
    }


    /**
     * Posts the app id, customer id, last stored chat id, message text and direction "1" to
     * get_chat.php. The action is reused as the request id, so getJSON can tell a full fetch
     * (GET_CHAT) from a sent message (GET_CHAT_LOCAL).
     */
    private void getChat(String pMessage, int action) {


        lastChatID = chatManager.getLastChatId(((MyApp) getActivity()).appData.getAppId(), customer.getCust_id());

        if (appHelpers.isOnline(getContext())) {
            ((MyApp) getActivity()).showPB("");

            try {
                JSONObject parent = new JSONObject();

                parent.put("bizid", ((MyApp) getActivity()).appData.getAppId());
                parent.put("custid", customer.getCust_id());
                parent.put("lastid", lastChatID);
                // A null message is sent as empty text. The text is URL-encoded as UTF-8, so "hi
                // there" becomes "hi+there".
                parent.put("message", URLEncoder.encode((pMessage == null) ? "" : pMessage, "utf-8"));
                parent.put("direction", "1");
                String postData = userData.getPostStringJson(parent, true);


                apiClass api = new apiClass(action, this, getContext());
                String apiURL = String.format("%s/api/get_chat.php?1=1", appHelpers.getSession("talnonorUrl", getContext()));
                api.execute(apiURL, null, postData);
            } catch (Exception e) {
                ((MyApp) getActivity()).closePB();
            }

        } else {
            // When offline, nothing is sent and only a toast is shown; a message already added to
            // the list stays there.
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
    }


    /**
     * Rebuilds the list from chatManager's stored messages rather than from a server reply. When
     * the total count exceeds the limit, a load-more row is put first; for example, a total of 60
     * with a limit of 50 adds the row at index 0.
     */
    private void fillChat() {
        chatAdapterData = com.models.chatManager.get_chat_messages(((MyApp) getActivity()).appData.getAppId(), customer.getCust_id());

        MessagesData mess_oneelement = com.models.chatManager.getLoadMoreMessage(customer.getCust_id());
        if (com.models.chatManager.totalChatMessages > com.models.chatManager.limitChatMessages) {
            chatAdapterData.add(0, mess_oneelement);
        }

        chatAdapter = new ChatAdapter(getActivity(), chatAdapterData, ((MyApp) getActivity()).appData.getAppId());
        list.setAdapter(chatAdapter);

        // The jump to the last message waits for a pre-draw pass with items present, then removes
        // the listener, so later draws do not scroll again; returning true lets every draw go
        // ahead.
        list.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (list.getCount() > 0) {
                            list.setSelection(chatAdapter.getCount() - 1);
                            list.getViewTreeObserver().removeOnPreDrawListener(this);
                        }
                        return true;
                    }
                });

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Check if the first item is already reached to top.
                if (view.getChildCount() > 0) {
                    // Only the top of the first visible child is checked, so the shade hides when
                    // that row is flush with the list top.
                    if (view.getChildAt(0).getTop() == 0) {
                        // reached the top:
                        hideShade();
                    } else {
                        // scrolled away from the top
                        displayShade();
                    }
                }
            }
        });
    }

    public void setIconAndLabel() {
        myImageLoader imageLoader = new myImageLoader(getActivity());
        ((MyApp) getActivity()).toolbarLabel.setText(customer.getCust_first_name());

        // The picture URL is built from the session base URL, the customer's business id and the
        // trimmed file name.
        String iconURL = appHelpers.returnImageURL(String.format("%s/cust_pic/%s/%s", appHelpers.getSession("talnonorUrl", getContext()), customer.getBiz_id(), customer.getCust_pic().trim()), customer.getCust_pic().trim());
        ((MyApp) getActivity()).smallIcon.setTag(iconURL);
        try {
            // A failure in the image loader is only printed; the label and icon area are still
            // shown below.
            imageLoader.DisplayImage(iconURL, getActivity(), ((MyApp) getActivity()).smallIcon, String.format("customers/%s", customer.getBiz_id()), 30, 30, R.drawable.avatar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((MyApp) getActivity()).displayIconAndLabel(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the callback stops the 5-second chain, so the chat is not polled while paused.
        timerHandler.removeCallbacks(timerRunnable);
        appHelpers.setSession("chat_cust_id", "", getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        timerHandler.postDelayed(timerRunnable, 0);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The chat label is restored only when this chat was not opened from the chat list.
        if (!customer.isFrom_chat()) {
            ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.chat));
        }

        ((MyApp) getActivity()).showOptionMenu();

        ((MyApp) getActivity()).setIconAndLabel();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.bt_send) {
            appHelpers.closeKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), v.getWindowToken());
            EditText chatMessageText = (EditText) view.findViewById(R.id.textBox);
            String themessage = chatMessageText.getText().toString();
            if (!appHelpers.isNullOrEmpty(themessage)) {
                chatMessageText.setText("");
                // If no reply has built the list yet, it is first built from local storage, so
                // chatAdapterData and chatAdapter are not null for the steps below.
                if (chatAdapterData == null) {
                    fillChat();
                }

                // The message is added and shown before the request, so it appears at once whether
                // or not sending succeeds.
                MessagesData mess_oneelement = com.models.chatManager.generateNewMessage(themessage, customer.getCust_id(), "1", ((MyApp) getActivity()).appData.getIconImageName());
                chatAdapterData.add(mess_oneelement);
                chatAdapter.notifyDataSetChanged();
                list.setSelection(chatAdapter.getCount() - 1);
                // The GET_CHAT_LOCAL reply only updates storage and lastChatID; it does not
                // rebuild the list already showing this message.
                getChat(themessage, GET_CHAT_LOCAL);
            }

        }
    }

    @Override
    public void getJSON(int RequestID, String Json) {
        if (getActivity() == null) return;
        ((MyApp) getActivity()).closePB();
        if (RequestID == SERVER_ERROR) {
            appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }

        if (RequestID == GET_CHAT) {
            // An empty reply to a full fetch still renders whatever chatManager already holds.
            if (Json.equals("")) {
                fillChat();
            } else {
                try {
                    JSONArray rows;
                    JSONObject jsResult;


                    jsResult = new JSONObject(Json);
                    rows = jsResult.getJSONArray("rows");
                    // Only the first entry of "rows" is read; a reply without it throws, the trace
                    // is printed, and the list stays as it was.
                    JSONObject jsData = (JSONObject) rows.get(0);
                    JSONArray messages = jsData.getJSONArray("chat_data");

                    com.models.chatManager.setChatMessages(((MyApp) getActivity()).appData.getAppId(), messages);
                    lastChatID = chatManager.getLastChatId(((MyApp) getActivity()).appData.getAppId(), customer.getCust_id());
                    fillChat();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (RequestID == GET_CHAT_LOCAL) {
            if (!Json.equals("")) {
                try {
                    JSONArray rows;
                    JSONObject jsResult;


                    jsResult = new JSONObject(Json);
                    rows = jsResult.getJSONArray("rows");
                    JSONObject jsData = (JSONObject) rows.get(0);
                    JSONArray messages = jsData.getJSONArray("chat_data");

                    com.models.chatManager.setChatMessages(((MyApp) getActivity()).appData.getAppId(), messages);
                    lastChatID = chatManager.getLastChatId(((MyApp) getActivity()).appData.getAppId(), customer.getCust_id());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
