/*
 * Keeps a local copy of each business–customer chat in tbl_Chat and syncs it with the server.
 * getChatMessagesFromServer sends the highest stored msg_id along with an optional new message.
 * getJSON saves the returned rows through setChatMessages and saveChatMessages and then notifies
 * the listener, after which get_chat_messages reads the newest messages back and marks them read.
 * The static fields lastChatId and totalChatMessages are shared by all instances and change as
 * side effects of getLastChatId and get_chat_messages.
 */
package com.models;

import android.database.Cursor;

import com.biz.dataManagement.MessagesData;
import com.global.TalnonorApplication;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import user.userData;

public class chatManager implements apiClass.OnJsonComplete {
    public interface OnTaskComplete {
        void getResponse(int requestCode, Object response);
    }
    private int requestCode;
    private OnTaskComplete listener;
    /**
     * This code is given to apiClass and checked in getJSON, but the listener receives the code
     * passed to the constructor instead.
     */
    static int GET_CHAT = 16;
    public static  int limitChatMessages = 20;
    public static int totalChatMessages = 0;
    public static String lastChatId = "0";
    /**
     * getJSON saves whichever response arrives under the business of the most recent request made
     * through this instance.
     */
    private String lastBizId = "0";
    public chatManager() {

    }
    public chatManager(int requestCode, OnTaskComplete listener) {
        this.listener = listener;
        this.requestCode = requestCode;
    }
    public static String getLastChatId(String bizId, String custID) {
        return chatManager.getLastChatId(bizId,custID, true);
    }
    /**
     * Returns max(msg_id) for the pair as a string, or "0" when the pair has no rows. The static
     * lastChatId is overwritten only when updateStaticLastId is true.
     */
    public static String getLastChatId(String bizId,String custID, boolean updateStaticLastId) {
        String RetLastID = "0";
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        String lastID = db.dbGetString(String.format("select max(msg_id) from tbl_Chat where msg_biz_id = %s and msg_cust_id='%s'",bizId,appHelpers.dbEscapeString(custID)));
        if(!appHelpers.isNullOrEmpty(lastID)) {
            RetLastID = lastID;
        }
        if(updateStaticLastId) {
            chatManager.lastChatId = RetLastID;
        }
        return RetLastID;
    }
    public static ArrayList<MessagesData> get_chat_messages(String bizId,String cust_ID) {
        return chatManager.get_chat_messages(bizId, cust_ID, limitChatMessages);
    }
    public static ArrayList<MessagesData> get_chat_messages(String bizId,
                                                      String cust_ID,
                                                      int limitMessages) {
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        ArrayList<MessagesData> messageObjectsArray = new ArrayList<MessagesData>();
        String sql_total = String.format("select count(msg_id) from tbl_Chat where msg_biz_id=%s and msg_cust_id = '%s'",bizId,appHelpers.dbEscapeString(cust_ID));
        // totalChatMessages holds the full count for the pair, which can exceed the number of
        // messages returned.
        totalChatMessages = db.dbGetInt(sql_total);
        // The inner query takes the newest limitMessages rows by msg_time and the outer query puts
        // them back in ascending order. With 25 stored messages and the default limit of 20,
        // totalChatMessages is 25 and messages 6 to 25 come back oldest first.
        String sql = String.format("select * from (select * from tbl_Chat where msg_biz_id=%s and msg_cust_id = '%s' order by msg_time desc limit %s) order by msg_time",bizId,appHelpers.dbEscapeString(cust_ID),limitMessages);
        Cursor dt  = db.dbGetRows(sql);
        if (dt.getCount() > 0) {
            dt.moveToFirst();
            do {
                MessagesData newMessage = new MessagesData();
                // The picture is looked up once per row with the same arguments, so every message
                // in the list carries the same customer picture.
                String cust_pic=customerManager.getCustPic(bizId,cust_ID);
                newMessage.setMessageID(Integer.parseInt(dt.getString(dt.getColumnIndex("msg_id"))));
                newMessage.setMessageText(dt.getString(dt.getColumnIndex("msg_text")));
                newMessage.setMessageDir(dt.getString(dt.getColumnIndex("msg_sent")));
                newMessage.setMessageTimeStamp(dt.getString(dt.getColumnIndex("msg_time")));
                // The new flag is read before the update below, so the returned messages still
                // show which ones were unread.
                newMessage.setNewMessage(dt.getString(dt.getColumnIndex("msg_new")).equals("1"));
                newMessage.setMessageCustID(dt.getString(dt.getColumnIndex("msg_cust_id")));
                newMessage.setMessageCustPic(cust_pic);
                messageObjectsArray.add(newMessage);
            } while (dt.moveToNext());
            // Marks every message of the pair as read, including older ones beyond the limit. It
            // runs only when at least one row was read.
            sql = String.format("update tbl_Chat set msg_new=0 where msg_biz_id=%s and msg_cust_id = '%s'",bizId,appHelpers.dbEscapeString(cust_ID));
            db.dbExecuteSQL(sql);
        }
        dt.close();
        return messageObjectsArray;
    }
    /**
     * Builds a message that is never stored: id -99, empty text and timestamp, direction "0", for
     * the given customer.
     */
    public static MessagesData getLoadMoreMessage(String custId) {
        MessagesData mess_oneelement = new MessagesData();
        mess_oneelement.setMessageID(-99);
        mess_oneelement.setMessageText("");
        mess_oneelement.setMessageDir("0");
        mess_oneelement.setMessageTimeStamp("");
        mess_oneelement.setNewMessage(false);
        mess_oneelement.setMessageCustID(custId);
        return mess_oneelement;
    }
    public static void setChatMessages(String bizId, JSONArray data) {
        for (int i = 0; i < data.length(); i++) {
            // Each message has its own try, so a message with a missing key or a non-numeric ch_id
            // is skipped silently and the others are still saved.
            try {
                JSONObject jsMessage =  data.getJSONObject(i);
                MessagesData message = new MessagesData();

                        message.setMessageID(Integer.parseInt(jsMessage.getString("ch_id")));
                        message.setMessageTimeStamp(jsMessage.getString("ch_time"));
                        // Single quotes are doubled here because saveChatMessages puts the text
                        // into its SQL without dbEscapeString. For example, it's becomes it''s in
                        // the statement and is stored as it's.
                        message.setMessageText(jsMessage.getString("ch_message").replace("'", "''"));
                        message.setMessageDir(jsMessage.getString("ch_dir"));
                        message.setMessageCustID(jsMessage.getString("cust_id"));
                        message.setMessageCustPic(jsMessage.getString("cust_pic"));
                        chatManager.saveChatMessages(bizId,message);
            } catch (Exception e) {
            }
        }
    }
    public static void saveChatMessages(String bizId,
                                        MessagesData message) {
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        // msg_id is taken as given, so a message fetched again with the same id replaces its row.
        // msg_new is not written, so rows get the column's default.
        String SQLupdateString = "insert or replace into tbl_Chat ";
        SQLupdateString+="(msg_id,msg_biz_id,msg_cust_id,msg_text,msg_sent,msg_time) values ";
        SQLupdateString+=String.format("(%s,%s,'%s','%s','%s','%s')",
                message.getMessageID(),
                bizId,
                appHelpers.dbEscapeString(message.getMessageCustID()),
                message.getMessageText(),
                appHelpers.dbEscapeString(message.getMessageDir()),
                appHelpers.dbEscapeString(message.getMessageTimeStamp()));

        db.dbExecuteSQL(SQLupdateString);
    }

    public static MessagesData generateNewMessage(String themessage,
                                                  String cust_id,
                                                  String direction,
                                                  String pic) {
        // Formats the current time in UTC as yyyy-MM-dd HH:mm:ss; the message gets id 0 and is not
        // flagged new.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date now = new Date();
        String currentDate = String.format("%s", sdf.format(now));
        MessagesData mess_oneelement = new MessagesData();
        mess_oneelement.setMessageID(0);
        mess_oneelement.setMessageText(themessage);
        mess_oneelement.setMessageDir(direction);
        mess_oneelement.setMessageTimeStamp(currentDate);
        mess_oneelement.setNewMessage(false);
        mess_oneelement.setMessageCustID(cust_id);
        mess_oneelement.setMessageCustPic(pic);
        return mess_oneelement;
    }
    public void getChatMessagesFromServer(String bizId,String custId, String message) {
        getChatMessagesFromServer(bizId,custId, message, true);
    }
    public void getChatMessagesFromServer(String bizId,String custId, String message, boolean updateStaticLastId) {
        // Reads the last stored id before the request, optionally updating the static lastChatId.
        String lastChatID = getLastChatId(bizId,custId, updateStaticLastId);
        String dir;
        // The direction is "1" when the current user is an admin of this business and "0"
        // otherwise.
        if (appManager.isAdmin(bizId)) {
            dir = "1";
        } else {
            dir = "0";
        }
        lastBizId = bizId;
        // When offline, nothing is sent and the listener is never called.
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            try {
                JSONObject parent =new JSONObject();
                parent.put("bizid",bizId);
                parent.put("custid",custId);
                parent.put("lastid", lastChatID);
                // The message is URL-encoded as UTF-8 before it goes into the JSON body, so the
                // server receives it percent-encoded.
                parent.put("message", URLEncoder.encode(message, "utf-8"));
                parent.put("direction", dir);
                String postData = userData.getPostStringJson(parent,true);
                apiClass api = new apiClass(GET_CHAT, this, TalnonorApplication.getAppContext());
                String apiURL = String.format("%s/api/get_chat.php?1=1",
                        appHelpers.getSession("talnonorUrl",TalnonorApplication.getAppContext()));
                api.execute(apiURL, null, postData);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void getJSON(int requestCode, String json) {
        // An empty response skips parsing but still calls the listener with a null response. Data
        // is expected at rows[0].chat_data, and a parse failure is only printed.
        if (requestCode == GET_CHAT) {
            JSONObject obj;
            if (!json.equals("")) {
                try {
                    obj = new JSONObject(json);
                    JSONArray arr = ((JSONObject)obj.getJSONArray("rows").get(0)).getJSONArray("chat_data");
                    setChatMessages(lastBizId, arr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs after saving, so the listener can reread the table with get_chat_messages.
            if (listener != null) {
                listener.getResponse(this.requestCode, null);
            }
        }
    }
}
