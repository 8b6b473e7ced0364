/*
 * Shows a single loyalty card in full: a header image with the card type, the title, the validity
 * range, the disclaimer, the description, an optional redeem code with its QR image, and a grid of
 * stamps. The card arrives in one of two ways. It is either serialized in the fragment arguments,
 * or, when the fragment is opened with frompush set to "1", fetched from get_loyalty and delivered
 * to getJSON. Both paths end in startCard, which reads responseLoyalty and so needs it set first.
 * startCard fills the static views at once and leaves the stamp rows to a one-shot pre-draw
 * listener, because wrapping them into rows needs the wrapper's real width.
 */
package com.jaltaTix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.BizInfo.BizProperty;
import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTLoyaltyObject;
import com.global.QRCodeHelper;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import user.userData;

public class Loyalty_Info_Fragment extends extendBaseFragment implements apiClass.OnJsonComplete {
    /**
     * Parent passed to every inflate call so the inflated header and stamp views get layout params
     * from it; they are inflated with attach set to false and added by hand.
     */
    ViewGroup localContainer;

    /**
     * Width of stampsWrapper, read inside onPreDraw, against which each row of stamps is filled.
     */
    int containerWidth;
    RelativeLayout main_transparent;
    LinearLayout stampsWrapper;
    TextView unclaimBtn;
    int position;
    ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<HashMap<String, Object>>();
    LinkedList<HashMap<String, String>> responseNews = new LinkedList<HashMap<String, String>>();
    ImageView qrCode;
    View stamp;
    /**
     * Running pixel width of the stamp row being built; it is reset to a single stamp's width each
     * time a new row starts.
     */
    int widthSoFar = 0;
    myImageLoader imageLoader;
    /**
     * Code encoded into the QR bitmap; it must be assigned before drawQR runs.
     */
    String redeemCode;
    String redeemDate;
    /**
     * The card being shown, set either from the "card_data" argument or from the first card in the
     * API response; startCard dereferences it without a null check.
     */
    PTLoyaltyObject responseLoyalty;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                                          Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View mainLayout = inflater.inflate(R.layout.frame_loyalty_full, container, false);
        this.mainLayout=mainLayout;
        // The activity is taken from the inflated view's context and later used to build views,
        // loaders and sessions.
        this.activity = (Activity)mainLayout.getContext();
        myInflater=inflater;

        db=new dbUtils(activity);
        ordObject=new OrderObject(activity);
        localContainer=container;
        showNested(false);
        // Paired with showTopMenuButtons in onDetach, which restores these buttons when the
        // fragment goes away.
        hideTopMenuButtons();
        Bundle b=getArguments();


        // The null check comes first so that a bundle without "frompush" falls through to the
        // serialized-card path instead of throwing.
        if(b.getString("frompush")!=null&&b.getString("frompush").equals("1")){
            fillBundele();
            if (appHelpers.isOnline(getContext())) {
                // The dialog is replaced only when the activity already holds a pd that is not
                // showing; if pd is null no dialog is shown for this request.
                if(((extendLayouts)getActivity()).pd != null && !((extendLayouts)getActivity()).pd.isShowing()) {
                    ((extendLayouts)getActivity()).pd = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.menu_label_26), true, false);
                }
                // The 1 here is the request code that getJSON checks, and this fragment is the
                // callback that receives the JSON.
                apiClass c=new apiClass(1,this,getContext());
                // URL is the session's talnonorUrl plus the get_loyalty path, with the business id
                // and md_parent as query values.
                String apiURL=String.format("%s/api/get_loyalty.php?bizid=%s&cardId=%s",appHelpers.getSession("talnonorUrl",getContext()),BizProperty.bizGeneralInfoData.getBiz_id(),md_parent);
                c.execute(new String[]{apiURL, BizProperty.bizGeneralInfoData.getBiz_id()});

            } else {
                appHelpers.mess(getActivity(), (ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
            }
        }else{
            // Non-push path: the card is already in the arguments, so the view is built at once
            // with no network call.
            responseLoyalty=(PTLoyaltyObject)b.getSerializable("card_data");
            startCard();
        }
        return  mainLayout;

    }
    public void startCard(){
        imageLoader=new myImageLoader(activity);
        TextView cuponHeader;
        TextView full_descriptionLabel;
        TextView full_description;
        TextView disclaimerLabel;
        TextView disclaimer;
        TextView hours;
        TextView hoursLabel;
        RelativeLayout loyaltyWrapper;
        TextView loyaltyCodeNumber;
        TextView loyaltyCodeLabel;
        View seperetLine;
        cuponHeader = (TextView)mainLayout.findViewById(R.id.cardHeader);
        stampsWrapper=(LinearLayout)mainLayout.findViewById(R.id.stampsWrapper);
        seperetLine=mainLayout.findViewById(R.id.seperetLine);
        full_descriptionLabel=(TextView)mainLayout.findViewById(R.id.full_descriptionLabel);
        full_description=(TextView)mainLayout.findViewById(R.id.full_description);
        hoursLabel=(TextView)mainLayout.findViewById(R.id.hoursLabel);
        hours=(TextView)mainLayout.findViewById(R.id.hours);
        disclaimer=(TextView)mainLayout.findViewById(R.id.disclaimer);
        disclaimerLabel=(TextView)mainLayout.findViewById(R.id.disclaimerLabel);
        qrCode=(ImageView)mainLayout.findViewById(R.id.qrCode);
        loyaltyCodeLabel=(TextView)mainLayout.findViewById(R.id.loyaltyCodeLabel);
        loyaltyCodeNumber=(TextView)mainLayout.findViewById(R.id.loyaltyCodeNumber);
        loyaltyWrapper=(RelativeLayout)mainLayout.findViewById(R.id.loyaltyWrapper);
        // The redeem block appears only when the card has a customer code; an empty code leaves
        // loyaltyWrapper in its layout state.
        if(!responseLoyalty.getCustomer_card_code().equals("")){
            loyaltyWrapper.setVisibility(View.VISIBLE);
            LinearLayout loyaltyCut=(LinearLayout)mainLayout.findViewById(R.id.loyaltyCut);
            GradientDrawable okButton_back = (GradientDrawable)loyaltyCut.getBackground();
            // The four-argument setStroke draws a dashed 3px border, 25px dashes with 25px gaps,
            // in theme color 2.
            okButton_back.setStroke(3, Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()),25,25);
            // A redeemed value of "0" means the code is shown as text and QR; any other value
            // swaps the label and hides both code and QR.
            if(responseLoyalty.getCustomer_card_redeemed().equals("0")){
                loyaltyCodeLabel.setText(getResources().getString(R.string.menu_label_378));
                // Set before drawQR because drawQR reads this field rather than taking a
                // parameter.
                redeemCode=responseLoyalty.getCustomer_card_code();
                drawQR();

                loyaltyCodeNumber.setText(responseLoyalty.getCustomer_card_code());
                loyaltyCodeNumber.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));

            } else{
                loyaltyCodeLabel.setText(getResources().getString(R.string.menu_label_401));
                loyaltyCodeNumber.setVisibility(View.GONE);
                qrCode.setVisibility(View.GONE);



            }
            loyaltyCodeLabel.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));

        }
        ImageView imageFile;
        final TextView cardType;
        ImageView presentIcon;
        LinearLayout cardTypeWrapper;
        View gradientShade;
        // Declared final because the pre-draw listener captures it later to hide the card type
        // badge for personal benefits.
        final View object = myInflater.inflate(R.layout.header_loyalty, localContainer, false);
        imageFile=(ImageView)object.findViewById(R.id.imgProductBox);
        presentIcon=(ImageView)object.findViewById(R.id.presentIcon);
        cardType=(TextView)object.findViewById(R.id.cardType);
        cardTypeWrapper=(LinearLayout)object.findViewById(R.id.cardTypeWrapper);
        gradientShade=(View)object.findViewById(R.id.gradientShade);

        if(gradientShade!=null){
            // A vertical fade from half-transparent black at the top to fully transparent at the
            // bottom, laid over the header image.
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] {0x80000000, 0X00000000});
            gd.setCornerRadius(0f);
            appHelpers.setBackgroundDrawableToObject(gradientShade, gd);
        }

        // The header is handed off to setMainHeader before its fields are filled; the later
        // setText and color calls still reach it through the held references.
        setMainHeader(object,0);
        String txtCardType="";
        // Builds the badge text from stamp and reward counts, for example stamps 10 and reward 1
        // give "10 + 1" for plus and "10 + 1%" for discount, where %% prints a literal percent.
        // Gift gives "10 + " followed by the prize icon, and any other type leaves the badge
        // empty.
        switch (responseLoyalty.getProgram_type()){
            case "plus":
                txtCardType = String.format("%s + %s", responseLoyalty.getStamp_number(), responseLoyalty.getReward_number());
                break;
            case "discount":
                txtCardType = String.format("%s + %s%%", responseLoyalty.getStamp_number(), responseLoyalty.getReward_number());

                break;
            case "gift":
                txtCardType = String.format("%s + ", responseLoyalty.getStamp_number());
                presentIcon.setVisibility(View.VISIBLE);
                imageLoader.DisplaySVG(String.format("%s/templates/%s/prize.svg", appHelpers.getSession("themeUrl", activity), BizProperty.themeObject.getBiz_theme_name()), "prize.svg", presentIcon, String.format("theme/%s", BizProperty.themeObject.getBiz_theme_name()), appHelpers.headerColor(BizProperty.themeObject.getBiz_theme_color1()), 36,36);

                break;
            default:
                txtCardType = "";
                break;
        }


        cardType.setText(txtCardType);
        cardType.setTextColor(Color.parseColor(appHelpers.headerColor(BizProperty.themeObject.getBiz_theme_color1())));
        cardTypeWrapper.setBackgroundColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));
        // After trimming, each backslash-escaped quote in the text is turned into a plain quote,
        // so It\'s becomes It's; the same cleanup is applied to the page label, disclaimer and
        // description.
        cuponHeader.setText(String.format("%s",responseLoyalty.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"","\"")));
        cuponHeader.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
        setMainLabel(String.format("%s",responseLoyalty.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"","\"")));
        hoursLabel.setText(getResources().getString(R.string.menu_label_118));
        disclaimerLabel.setText(getResources().getString(R.string.menu_label_119));
        full_descriptionLabel.setText(getResources().getString(R.string.menu_label_120));
        seperetLine.setBackgroundColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2(),"33"));

        // The date row is shown only when valid_to is non-empty, yet both valid_from and valid_to
        // are parsed here.
        if(responseLoyalty.getValid_to().equals("")){
            hours.setVisibility(View.GONE);
            hoursLabel.setVisibility(View.GONE);
        } else {
            // Server dates arrive as yyyy-MM-dd HH:mm:ss and are reformatted to month-first when
            // userData.country is "1" and day-first otherwise.
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            DateFormat outFormater;
            if(userData.country.equals("1"))
                outFormater = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            else
                outFormater = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            Date dateFrom,dateTo;
            try {
                dateFrom = curFormater.parse(responseLoyalty.getValid_from());
                dateTo = curFormater.parse(responseLoyalty.getValid_to());

                hours.setText(String.format("%s - %s", outFormater.format(dateFrom), outFormater.format(dateTo)));

            } catch (ParseException e) {
                e.printStackTrace();
            }

            hours.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
            hoursLabel.setTextColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));

        }
        // Disclaimer and description follow the same rule: an empty value hides both the text and
        // its label, otherwise the cleaned text is shown in theme color 2.
        if(responseLoyalty.getDisclaimer().equals("")){
            disclaimer.setVisibility(View.GONE);
            disclaimerLabel.setVisibility(View.GONE);
        }  else {
            disclaimer.setText(String.format("%s", responseLoyalty.getDisclaimer().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"","\"")));
            disclaimer.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
            disclaimerLabel.setTextColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));
        }
        if(responseLoyalty.getDescription().equals("")){
            full_description.setVisibility(View.GONE);
            full_descriptionLabel.setVisibility(View.GONE);
        } else {
            full_description.setText(String.format("%s", responseLoyalty.getDescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"","\"")));
            full_description.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
            full_descriptionLabel.setTextColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));
        }
        // The image URL joins the session's talnonorUrl, bizImages and the trimmed file name, and
        // the cache folder is keyed by business id.
        imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/bizImages/%s",appHelpers.getSession("talnonorUrl",activity),responseLoyalty.getImage().trim()),responseLoyalty.getImage().trim()), activity, imageFile, String.format("bizImages/%s", BizProperty.bizGeneralInfoData.getBiz_id()),300,188,false);

        // Lay out the stamps in rows once the wrapper's width is known
        ViewTreeObserver vto = stampsWrapper.getViewTreeObserver();
        // The listener removes itself after its first pass, so the stamps are built once and not
        // appended again on each later draw.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onPreDraw() {

                LinearLayout llAlso=new LinearLayout(activity);
                llAlso.setGravity(Gravity.CENTER_HORIZONTAL);
                llAlso.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                llAlso.setOrientation(LinearLayout.HORIZONTAL);
                // Read here rather than earlier in startCard because the wrapper may not have a
                // width before the layout pass.
                containerWidth = stampsWrapper.getWidth();

                // Personal benefits hide the card type badge in the header view captured from
                // startCard.
                if(responseLoyalty.getBenefit_type().equals("personal")){
                    object.findViewById(R.id.cardTypeWrapper).setVisibility(View.GONE);
                }

                // Only loyalty benefits get stamps; for every other type a single empty row is
                // added at the end of this method.
                if(responseLoyalty.getBenefit_type().equals("loyalty")){
                    // Loops stamp_number plus one times, so the last slot is the reward. For
                    // example, stamp_number 5 and stamps 2 give slots 1 and 2 claimed, slot 3
                    // current, slots 4 and 5 not claimed, and slot 6 the reward.
                    for (int i = 1; i < (Integer.parseInt(responseLoyalty.getStamp_number()) + 2); i++) {
                        // Each stamp layout holds four wrappers, and each branch below makes
                        // exactly one of them visible.
                        stamp = myInflater.inflate(R.layout.stamp_layout, localContainer, false);
                        if (i <= Integer.parseInt(responseLoyalty.getStamps())) {
                            RelativeLayout stampWrapper = (RelativeLayout) stamp.findViewById(R.id.stamp_Claimed_Wrapper);
                            TextView stampText = (TextView) stamp.findViewById(R.id.stampText);
                            stampWrapper.getBackground().setColorFilter(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2(),"33"), PorterDuff.Mode.SRC_IN);
                            stampText.setText(String.valueOf(i));
                            stampText.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
                            stampWrapper.setVisibility(View.VISIBLE);

                        } else if (i == Integer.parseInt(responseLoyalty.getStamps()) + 1 && Integer.parseInt(responseLoyalty.getStamp_number()) + 1 != i) {
                            RelativeLayout stampWrapper = (RelativeLayout) stamp.findViewById(R.id.stamp_current_Wrapper);
                            TextView stampText = (TextView) stamp.findViewById(R.id.stampCurrentText);
                            stampWrapper.getBackground().setColorFilter(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);
                            stampText.setText(String.valueOf(i));
                            stampText.setTextColor(Color.parseColor(appHelpers.headerColor(BizProperty.themeObject.getBiz_theme_color1())));
                            stampWrapper.setVisibility(View.VISIBLE);
                            // Tapping the current stamp shows menu_label_370 with #bizname#
                            // replaced by the business short name and #nl# by the line separator.
                            stampWrapper.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_370).replace("#bizname#", BizProperty.bizGeneralInfoData.getBiz_short_name()).replace("#nl#", System.getProperty("line.separator")), "error", false);
                                }
                            });
                        } else if (i < Integer.parseInt(responseLoyalty.getStamp_number())+1) {
                            RelativeLayout stampWrapper = (RelativeLayout) stamp.findViewById(R.id.stamp_not_claimed_Wrapper);
                            TextView stampText = (TextView) stamp.findViewById(R.id.stampNotClaimedText);
                            stampText.setText(String.valueOf(i));
                            stampText.setTextColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2(),"33"));
                            stampWrapper.setVisibility(View.VISIBLE);
                            GradientDrawable searchBackground = (GradientDrawable) stampWrapper.getBackground();
                            searchBackground.setColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color4()));
                            searchBackground.setStroke(4,appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2(),"33"));

                        } else {
                            RelativeLayout stampWrapper = (RelativeLayout) stamp.findViewById(R.id.stamp_free_Wrapper);
                            TextView stampText = (TextView) stamp.findViewById(R.id.freeText);
                            ImageView stampWave=(ImageView)stamp.findViewById(R.id.stampWave);
                            ImageView stampInner=(ImageView)stamp.findViewById(R.id.stampInner);
                            ImageView pIcon=(ImageView)stamp.findViewById(R.id.pIcon);
                            switch (responseLoyalty.getProgram_type()){
                                case "plus":
                                    stampText.setText(getResources().getString(R.string.menu_label_270));
                                    stampText.setVisibility(View.VISIBLE);
                                    break;
                                case "discount":
                                    stampText.setText(String.format("%s%%",responseLoyalty.getReward_number()));
                                    stampText.setVisibility(View.VISIBLE);
                                    break;
                                case "gift":
                                    pIcon.setVisibility(View.VISIBLE);
                                    imageLoader.DisplaySVG(String.format("%s/templates/%s/prize.svg", appHelpers.getSession("themeUrl",activity),BizProperty.themeObject.getBiz_theme_name()), "prize.svg", pIcon, String.format("theme/%s", BizProperty.themeObject.getBiz_theme_name()),BizProperty.themeObject.getBiz_theme_color3() ,36,36);

                                    break;
                                default: break;
                            }
                            stampText.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));
                            // The reward stamp is drawn as two stacked SVGs from the theme
                            // templates, an outer ring in color 2 and an inner stamp in color 4.
                            imageLoader.DisplaySVG(String.format("%s/templates/%s/stampouter.svg", appHelpers.getSession("themeUrl",activity),BizProperty.themeObject.getBiz_theme_name()), "stampouter.svg", stampWave, String.format("theme/%s", BizProperty.themeObject.getBiz_theme_name()), BizProperty.themeObject.getBiz_theme_color2(),50,50);
                            imageLoader.DisplaySVG(String.format("%s/templates/%s/stamp.svg",appHelpers.getSession("themeUrl",activity) ,BizProperty.themeObject.getBiz_theme_name()), "stamp.svg", stampInner, String.format("theme/%s", BizProperty.themeObject.getBiz_theme_name()),BizProperty.themeObject.getBiz_theme_color4() ,50,50);

                            stampWrapper.setVisibility(View.VISIBLE);
                            // The reward tap message is attached only when the stamps string
                            // equals the stamp_number string and no customer code exists yet; this
                            // is a string comparison, so "5" and "05" would not match.
                            if(responseLoyalty.getStamp_number().equals(responseLoyalty.getStamps())&& responseLoyalty.getCustomer_card_code().equals("")){
                                stampWrapper.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_371).replace("#bizname#", BizProperty.bizGeneralInfoData.getBiz_short_name()).replace("#nl#", System.getProperty("line.separator")), "error", false);

                                    }
                                });
                            }

                        }

                        // measure(0, 0) passes UNSPECIFIED specs, so the stamp reports its natural
                        // width before it has a parent.
                        stamp.measure(0, 0);
                        widthSoFar += stamp.getMeasuredWidth();
                        // Row wrapping: with a width of 300 and stamps 80 wide, three stamps make
                        // 240 and fit; the fourth makes 320, so the row of three is added and a
                        // new row starts holding the fourth, with widthSoFar set to 80.
                        if (widthSoFar > containerWidth) {
                            stampsWrapper.addView(llAlso);
                            llAlso = new LinearLayout(activity);
                            llAlso.setGravity(Gravity.CENTER_HORIZONTAL);
                            llAlso.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                            llAlso.setOrientation(LinearLayout.HORIZONTAL);
                            llAlso.addView(stamp);
                            widthSoFar = stamp.getMeasuredWidth();
                        } else {
                            llAlso.addView(stamp);
                        }
                    }
                }

                // Adds the last, partly filled row, which the loop never adds itself.
                stampsWrapper.addView(llAlso);
                stampsWrapper.getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning true lets the current frame draw, with the new rows laid out on the
                // next pass.
                return true;
            }
        });
        ((extendLayouts)getActivity()).closePB();
    }

    /**
     * Renders redeemCode as a QR bitmap with medium error correction and no quiet-zone margin,
     * then shows it in qrCode.
     */
    private void drawQR(){

        qrCode.setVisibility(View.VISIBLE);
        QRCodeHelper qrh = new QRCodeHelper();
        qrh.setErrorCorrectionLevel(ErrorCorrectionLevel.M);
        qrh.setMargin( 0 );
        qrh.setContent( redeemCode );
        Bitmap qrImage = qrh.generate();

        qrCode.setImageBitmap(qrImage);
    }


    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Restores the top menu buttons hidden in onCreateView.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        showTopMenuButtons();
    }
    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data) {

        // Result codes 2 and 4 both refresh the cart icon and go back; any other result is
        // ignored.
        if(resultCode ==2||resultCode ==4){
            ((extendLayouts)getActivity()).updateCartIcon();
            ((extendLayouts)getActivity()).globalGoBack(true);
        }
    }

    @Override
    public void getJSON(int requestCode, String json) {
        // Request code 1 is the get_loyalty call made in onCreateView. On malformed or empty JSON
        // the progress bar is closed and nothing is shown; otherwise only the first card is shown.
        if(requestCode==1){
            JSONArray jsMain = null;
            try {
                jsMain = new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The parsed array goes to BizInfo.getLoyaltyFromJson, and the empty-list check below
            // decides whether a card is shown.
            ArrayList<PTLoyaltyObject> cards = BizInfo.getLoyaltyFromJson(jsMain);
            if (cards.isEmpty()) {
                ((extendLayouts)getActivity()).closePB();
                return;
            }
            // Only after this assignment is it safe to call startCard, which reads responseLoyalty
            // throughout.
            responseLoyalty=cards.get(0);
            startCard();
        }
    }

}
