package com.meldeto;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.MessagesData;
import com.models.appManager;
import com.models.chatManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Chat bubbles over a list of MessagesData, used by the customer chat (Chat_Fragment) and the
 * admin chat (lormeDex.ChatFragment). The adapter works on the caller's list itself, so a caller
 * that adds a message calls notifyDataSetChanged.
 *
 * Direction "0" is a message of the customer and "1" one of the business. The side this device
 * writes for ("1" when it manages bizId, see appManager.isAdmin) is drawn at the end in the theme's
 * accent colour; the other side at the start in the light theme colour. A customer message shows
 * the customer's picture, a business message the business icon. A row with id -99 is the "load
 * earlier messages" link: tapping it reads a page more from tbl_Chat.
 */
public class ChatAdapter extends BaseAdapter {

    /** Id of the placeholder row that loads earlier messages. */
    private static final int LOAD_MORE_ID = -99;

    private final Activity activity;
    private final ArrayList<MessagesData> data;
    private final String bizId;
    /** The direction of the messages written on this device. */
    private final String ownDirection;
    private final LayoutInflater inflater;
    private final myImageLoader imageLoader;

    public ChatAdapter(Activity pActivity, ArrayList<MessagesData> pData, String pBizId) {
        activity = pActivity;
        // Kept by reference. loadEarlierMessages clears and refills this same list, so the
        // caller's list changes too.
        data = pData;
        bizId = pBizId;
        // Decided once per adapter. An adapter made before admin status changes keeps the old
        // side.
        ownDirection = appManager.isAdmin(pBizId) ? "1" : "0";
        inflater = LayoutInflater.from(pActivity);
        imageLoader = new myImageLoader(pActivity);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return data.get(position).getMessageID();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        if (convertView == null) {
            vi = inflater.inflate(R.layout.chat_adapter_cell, parent, false);
            holder = new ViewHolder();
            holder.chatLoadMore = (TextView) vi.findViewById(R.id.chatLoadMore);
            holder.chatRow = (LinearLayout) vi.findViewById(R.id.chatRow);
            holder.chatAvatarOther = (ImageView) vi.findViewById(R.id.chatAvatarOther);
            holder.chatAvatarOwn = (ImageView) vi.findViewById(R.id.chatAvatarOwn);
            holder.chatBubble = (LinearLayout) vi.findViewById(R.id.chatBubble);
            holder.chatImage = (ImageView) vi.findViewById(R.id.chatImage);
            holder.chatText = (TextView) vi.findViewById(R.id.chatText);
            holder.chatTime = (TextView) vi.findViewById(R.id.chatTime);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        MessagesData message = data.get(position);

        // The link row hides the bubble and returns early, so no message fields are read for it.
        if (message.getMessageID() == LOAD_MORE_ID) {
            holder.chatRow.setVisibility(View.GONE);
            holder.chatLoadMore.setVisibility(View.VISIBLE);
            holder.chatLoadMore.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            // Captured per bind, so the tap loads the conversation of this row's customer.
            final String custId = message.getMessageCustID();
            holder.chatLoadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadEarlierMessages(custId);
                }
            });
            return vi;
        }

        holder.chatLoadMore.setVisibility(View.GONE);
        // Cleared so a recycled link view now showing a message cannot start a load.
        holder.chatLoadMore.setOnClickListener(null);
        holder.chatRow.setVisibility(View.VISIBLE);

        // Any other direction, including null, is drawn as the other side.
        boolean own = ownDirection.equals(message.getMessageDir());
        String bubbleColor;
        String textColor;
        if (own) {
            bubbleColor = BizInfo.BizProperty.themeObject.getBiz_theme_color3();
            textColor = BizInfo.BizProperty.themeObject.getBiz_theme_color1();
        } else {
            bubbleColor = BizInfo.BizProperty.themeObject.getBiz_theme_color4();
            textColor = BizInfo.BizProperty.themeObject.getBiz_theme_color2();
        }

        // The drawable is shared by every row until mutated.
        GradientDrawable bubbleBackground = (GradientDrawable) holder.chatBubble.getBackground().mutate();
        bubbleBackground.setColor(Color.parseColor(bubbleColor));
        FrameLayout.LayoutParams bubbleParams = (FrameLayout.LayoutParams) holder.chatBubble.getLayoutParams();
        // The cast and the gravity rely on the bubble sitting in a FrameLayout.
        bubbleParams.gravity = own ? Gravity.END : Gravity.START;
        holder.chatBubble.setLayoutParams(bubbleParams);
        // A message written here and not yet confirmed by the server (id 0) is drawn faded.
        holder.chatBubble.setAlpha(message.getMessageID() == 0 ? 0.6f : 1f);

        holder.chatText.setText(message.getMessageText());
        holder.chatText.setTextColor(Color.parseColor(textColor));
        // Set on every bind, since a recycled view could still be bold from an earlier new
        // message.
        holder.chatText.setTypeface(null, message.isNewMessage() ? Typeface.BOLD : Typeface.NORMAL);

        holder.chatTime.setText(formatTime(message.getMessageTimeStamp()));
        holder.chatTime.setTextColor(appHelpers.transColor(textColor));

        // Both branches set visibility, so a recycled row never shows an older message's picture.
        if (appHelpers.isNullOrEmpty(message.getMessageImageUrl())) {
            holder.chatImage.setVisibility(View.GONE);
        } else {
            holder.chatImage.setVisibility(View.VISIBLE);
            imageLoader.DisplayImage(message.getMessageImageUrl(), activity, holder.chatImage,
                    String.format("chat/%s", bizId), 180, 180);
        }

        ImageView avatar = own ? holder.chatAvatarOwn : holder.chatAvatarOther;
        // Exactly one avatar is visible, on the same side as the bubble.
        holder.chatAvatarOwn.setVisibility(own ? View.VISIBLE : View.GONE);
        holder.chatAvatarOther.setVisibility(own ? View.GONE : View.VISIBLE);
        showAvatar(avatar, message);

        return vi;
    }

    /**
     * The customer's picture (cust_pic/<biz>/<file>, kept in customers/<biz>) for a customer
     * message, the business icon (icon/<file>, kept in bizImages/<biz>) for a business message.
     */
    private void showAvatar(ImageView avatar, MessagesData message) {
        String serverUrl = appHelpers.getSession("talnonorUrl", activity);
        String fileName;
        String url;
        String folder;
        // Chosen by the literal "1", not ownDirection, so business messages always show the
        // business icon whichever side this device writes for.
        if ("1".equals(message.getMessageDir())) {
            fileName = BizInfo.BizProperty.bizGeneralInfoData.getBiz_icon();
            // Null becomes "", so the empty check below falls back to the default avatar.
            fileName = fileName == null ? "" : fileName.trim();
            url = appHelpers.returnImageURL(String.format("%s/icon/%s", serverUrl, fileName), fileName);
            folder = String.format("bizImages/%s", bizId);
        } else {
            fileName = message.getMessageCustPic();
            fileName = fileName == null ? "" : fileName.trim();
            url = appHelpers.returnImageURL(String.format("%s/cust_pic/%s/%s", serverUrl, bizId, fileName), fileName);
            folder = String.format("customers/%s", bizId);
        }

        if (fileName.isEmpty()) {
            avatar.setImageResource(R.drawable.avatar);
        } else {
            imageLoader.DisplayImage(url, activity, avatar, folder, 36, 36, R.drawable.avatar);
        }
    }

    /**
     * Reads one page more of the conversation from tbl_Chat into the list, keeping the link on top
     * while older messages are still left.
     */
    private void loadEarlierMessages(String custId) {
        // The limit is static and grows by 20 on each tap, and the whole range is read again, not
        // only the new page.
        chatManager.limitChatMessages += 20;
        ArrayList<MessagesData> messages = chatManager.get_chat_messages(bizId, custId);
        // The link stays only while messages are left, e.g. total 45 with limit 40 keeps it, and
        // at limit 60 it goes.
        if (chatManager.totalChatMessages > chatManager.limitChatMessages) {
            messages.add(0, chatManager.getLoadMoreMessage(custId));
        }
        // Refilled in place rather than replaced, so the caller's reference keeps matching what is
        // shown.
        data.clear();
        data.addAll(messages);
        notifyDataSetChanged();
    }

    /**
     * A stored time ("yyyy-MM-dd HH:mm:ss", UTC) in local time: the time alone for today, date and
     * time otherwise. Text that cannot be read is shown as it is.
     */
    private static String formatTime(String timeStamp) {
        if (appHelpers.isNullOrEmpty(timeStamp)) {
            return "";
        }
        // A new formatter each call. SimpleDateFormat is not thread-safe.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Stored times are UTC. Parsing them as such gives the right instant for the local
        // formatting below.
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date;
        try {
            date = utc.parse(timeStamp);
        } catch (ParseException e) {
            return timeStamp;
        }
        // Milliseconds to whole seconds, e.g. 1500 ms gives 1, as the timestamp helpers below are
        // given seconds.
        long seconds = date.getTime() / 1000L;
        String time = appHelpers.getTimeFromTimestamp(seconds);
        // Times from the start of today on show without a date.
        if (seconds >= appHelpers.startOfDay()) {
            return time;
        }
        return String.format("%s %s", appHelpers.getDateFromTimestamp(seconds), time);
    }

    public static class ViewHolder {
        TextView chatLoadMore;
        LinearLayout chatRow;
        ImageView chatAvatarOther;
        ImageView chatAvatarOwn;
        LinearLayout chatBubble;
        ImageView chatImage;
        TextView chatText;
        TextView chatTime;
    }
}
