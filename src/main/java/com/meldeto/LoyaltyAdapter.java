/*
 * Shows loyalty cards in loyalty_row rows and forwards taps to the caller. onBindViewHolder passes
 * the card and both of the adapter's listeners into MyHolder.bindList. bindList resets and fills
 * the picture, header and stamp progress, colours them from the theme, and attaches handlers. Both
 * listeners are called without a null check, so the constructor must receive non-null ones. The
 * cards list and one myImageLoader are shared by all rows.
 */
package com.meldeto;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTLoyaltyObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

/**
 * Rows of the loyalty cards list (loyalty_row): the card picture, its header and the stamps
 * collected so far ("3 / 8") on a card in the theme colours. A tap or a long press hands the
 * row's card to the caller.
 */
public class LoyaltyAdapter extends RecyclerView.Adapter<LoyaltyAdapter.MyHolder> {

    /**
     * The constructor replaces this empty list with its argument, so the empty list is never read.
     */
    private ArrayList<PTLoyaltyObject> cardsList = new ArrayList<PTLoyaltyObject>();
    private Activity activity;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;
    /**
     * Created once in the constructor from the activity and used for every row's picture.
     */
    private myImageLoader imageLoader;

    public interface OnItemClickListener {
        void onItemClick(PTLoyaltyObject item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTLoyaltyObject item);
    }

    // The list is kept by reference, so the caller's later changes show after notifyDataSetChanged.
    public LoyaltyAdapter(Activity pActivity, ArrayList<PTLoyaltyObject> pCardsList, OnItemClickListener listener, OnItemLongClickListener longListener) {
        activity = pActivity;
        cardsList = pCardsList;
        this.listener = listener;
        this.longListener = longListener;
        imageLoader = new myImageLoader(activity);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Every row uses the fixed loyalty_row layout, and attachToRoot is false because
        // RecyclerView adds the row itself.
        View convertView = inflater.inflate(R.layout.loyalty_row, parent, false);
        return new MyHolder(convertView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        // The listeners are passed as arguments to bindList rather than read by the holder from
        // the adapter's fields.
        holder.bindList(cardsList.get(position), listener, longListener);
    }

    @Override
    public int getItemCount() {
        return cardsList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        View masterView;
        CardView cardView;
        ImageView cardImage;
        TextView cardHeader;
        TextView cardProgress;

        MyHolder(View itemView) {
            super(itemView);
            masterView = itemView;
            // Only cardView is null-checked; loyaltyImage, loyaltyHeader and loyaltyProgress must
            // exist in loyalty_row, or bindList throws.
            cardView = itemView.findViewById(R.id.card_view);
            cardImage = itemView.findViewById(R.id.loyaltyImage);
            cardHeader = itemView.findViewById(R.id.loyaltyHeader);
            cardProgress = itemView.findViewById(R.id.loyaltyProgress);
        }

        void bindList(final PTLoyaltyObject item, final OnItemClickListener listener, final OnItemLongClickListener longListener) {
            String color2 = BizInfo.BizProperty.themeObject.getBiz_theme_color2();

            if (cardView != null) {
                // The card background uses theme colour 4, and Color.parseColor throws
                // IllegalArgumentException on a string it cannot parse.
                cardView.setCardBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
            }

            // The picture is kept in the business's image folder, downloaded once from the server.
            cardImage.setImageDrawable(null);
            // The drawable is cleared first so that a recycled row whose new card has no picture
            // shows none instead of the old one. A null or blank image gives "", and then no
            // request is made.
            String image = item.getImage() != null ? item.getImage().trim() : "";
            if (!image.equals("")) {
                imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), image), image),
                        activity, cardImage, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 188, false);
            }

            // Headers arrive with escaped quotes (\' and \"), which are shown unescaped.
            cardHeader.setText("");
            // The text was reset to "" just before this, so a card with a null header clears the
            // previous row's text.
            if (item.getHeader() != null) {
                cardHeader.setText(item.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
            }
            // The header takes colour 2 as parsed; the progress below uses appHelpers.transColor
            // of the same colour.
            cardHeader.setTextColor(Color.parseColor(color2));

            // Stamps collected out of the stamps the card needs, e.g. "3 / 8".
            String stamps = item.getStamps() != null && !item.getStamps().trim().equals("") ? item.getStamps().trim() : "0";
            // Missing or blank stamps become "0", while a null stamp_number leaves the right side
            // empty. For example, stamps null and stamp_number " 8 " give "0 / 8", and
            // stamp_number null gives "0 / ".
            String stampNumber = item.getStamp_number() != null ? item.getStamp_number().trim() : "";
            cardProgress.setText(String.format("%s / %s", stamps, stampNumber));
            cardProgress.setTextColor(appHelpers.transColor(color2));

            // The handlers are replaced on every bind so that each one captures this row's card.
            masterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });

            masterView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longListener.onItemLongClick(item);
                    // Returning true always consumes the long press, so no tap fires after it.
                    return true;
                }
            });
        }
    }
}
