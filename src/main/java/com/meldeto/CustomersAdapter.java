package com.meldeto;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.PTCustomer;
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
 * Rows of the admin's customer list and chat list (CustomersFragment, layout chat_selector): the
 * customer's picture and name; under the name the e-mail or phone for the "customers" module, the
 * last chat line for any other (chat), with its time and a badge of the customer's unread lines.
 * A tap or a long press hands the customer to the caller; in the connect screens (layout
 * admin_cust_group_element) the row's switch ticks the customer (group_connected) and a tap toggles it.
 */
public class CustomersAdapter extends RecyclerView.Adapter<CustomersAdapter.MyHolder> {

    private final Activity activity;
    private final ArrayList<PTCustomer> customersList;
    private final int layoutID;
    private final String module;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;
    private final myImageLoader imageLoader;

    public interface OnItemClickListener {
        void onItemClick(PTCustomer item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTCustomer item);
    }

    // The list is kept by reference; a null list (nothing loaded) shows no rows.
    public CustomersAdapter(Activity pActivity, ArrayList<PTCustomer> pCustomersList, int pLayoutID, String pModule,
                            OnItemClickListener listener, OnItemLongClickListener longListener) {
        this.activity = pActivity;
        this.customersList = pCustomersList == null ? new ArrayList<PTCustomer>() : pCustomersList;
        this.layoutID = pLayoutID;
        // A null module becomes "", so every row takes the chat branch.
        this.module = pModule == null ? "" : pModule;
        this.listener = listener;
        this.longListener = longListener;
        this.imageLoader = new myImageLoader(pActivity);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The caller picks the layout. Each must have custImage, custName, custSubText, custTime
        // and newMessages; only switcher may be absent.
        View convertView = LayoutInflater.from(activity).inflate(layoutID, parent, false);
        return new MyHolder(convertView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.bindList(customersList.get(position));
    }

    @Override
    public int getItemCount() {
        return customersList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        ImageView custImage;
        TextView custName;
        TextView custSubText;
        TextView custTime;
        TextView newMessages;
        CompoundButton switcher;

        MyHolder(View itemView) {
            super(itemView);
            custImage = (ImageView) itemView.findViewById(R.id.custImage);
            custName = (TextView) itemView.findViewById(R.id.custName);
            custSubText = (TextView) itemView.findViewById(R.id.custSubText);
            custTime = (TextView) itemView.findViewById(R.id.custTime);
            newMessages = (TextView) itemView.findViewById(R.id.newMessages);
            switcher = (CompoundButton) itemView.findViewById(R.id.switcher);
        }

        void bindList(final PTCustomer item) {
            custName.setText(text(item.getCust_first_name()));

            // Only the exact text "customers" shows contact details. Any other module, empty
            // included, shows the last chat line.
            if (module.equals("customers")) {
                // the e-mail, or the phone when there is none
                String contact = text(item.getCust_email()).trim();
                // Tried in order: e-mail, then phone1, then phone2. When all are empty the line is
                // hidden below.
                if (contact.isEmpty()) {
                    contact = text(item.getCust_phone1()).trim();
                }
                if (contact.isEmpty()) {
                    contact = text(item.getCust_phone2()).trim();
                }
                custSubText.setText(contact);
                custTime.setText("");
                newMessages.setVisibility(View.GONE);
            } else {
                custSubText.setText(text(item.getLast_message_text()));
                custTime.setText(formatTime(item.getLast_message_date()));
                int unread = 0;
                try {
                    // An empty or non-numeric count reads as 0: "3" shows a badge of 3, while
                    // "abc" hides the badge.
                    unread = Integer.parseInt(text(item.getNew_messages()).trim());
                } catch (NumberFormatException ignored) {
                }
                newMessages.setText(String.valueOf(unread));
                newMessages.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            }
            // Runs after both branches, so an empty sub-line never takes space.
            custSubText.setVisibility(custSubText.getText().length() > 0 ? View.VISIBLE : View.GONE);

            // The picture is <talnonorUrl>/cust_pic/<biz>/<file> (or the full address the server
            // gave), kept in customers/<biz>; without one the row shows the default avatar.
            String fileName = text(item.getCust_pic()).trim();
            if (fileName.isEmpty()) {
                custImage.setImageResource(R.drawable.avatar);
            } else {
                String url = appHelpers.returnImageURL(String.format("%s/cust_pic/%s/%s",
                        appHelpers.getSession("talnonorUrl", activity), item.getBiz_id(), fileName), fileName);
                // Decoded at 60 by 60, with R.drawable.avatar passed to the loader as the fallback
                // picture.
                imageLoader.DisplayImage(url, activity, custImage, String.format("customers/%s", item.getBiz_id()), 60, 60, R.drawable.avatar);
            }

            if (switcher != null) {
                // the connect screens' rows (admin_cust_group_element): the switch ticks the customer
                switcher.setVisibility(View.VISIBLE);
                // Cleared before setChecked; otherwise a recycled row's old listener would write
                // this state into the previous customer.
                switcher.setOnCheckedChangeListener(null);
                switcher.setChecked(item.isGroup_connected());
                switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        item.setGroup_connected(isChecked);
                    }
                });
            }
            // toggle fires onCheckedChanged, so group_connected has already flipped when the click
            // listener gets the item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (switcher != null)
                        switcher.toggle();
                    if (listener != null)
                        listener.onItemClick(item);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longListener != null)
                        longListener.onItemLongClick(item);
                    // Returns false without a long listener, so the long press is not consumed.
                    return longListener != null;
                }
            });
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    /**
     * A chat line's time as tbl_Chat keeps it ("yyyy-MM-dd HH:mm:ss", UTC) in local time: the time
     * alone for today, date and time before. Text that cannot be read is shown as it is.
     */
    private static String formatTime(String timeStamp) {
        if (appHelpers.isNullOrEmpty(timeStamp)) {
            return "";
        }
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // The stored text carries no zone, so it is read as UTC. Locale.ENGLISH keeps the parse
        // independent of the device language.
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date;
        try {
            date = utc.parse(timeStamp);
        } catch (ParseException e) {
            // Text that cannot be parsed is shown as it came.
            return timeStamp;
        }
        // Milliseconds to seconds, the unit the appHelpers time helpers take here.
        long seconds = date.getTime() / 1000L;
        String time = appHelpers.getTimeFromTimestamp(seconds);
        // At or after appHelpers.startOfDay() the time is shown alone; earlier lines get the date
        // too.
        if (seconds >= appHelpers.startOfDay()) {
            return time;
        }
        return String.format("%s %s", appHelpers.getDateFromTimestamp(seconds), time);
    }
}
