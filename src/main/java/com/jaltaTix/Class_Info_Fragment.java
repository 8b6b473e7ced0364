/*
 * Shows the details of one class, passed in the fragment arguments as a serialized
 * PTCalendarClass, and then lists its dates fetched from the server. onCreateView calls startCard,
 * which fills the header, the duration and a collapsible description, then sends a request with
 * code 3. getJSON parses the reply and hands it to fillDates, which inflates one card per date.
 * Pressing a date's choose button stores that row's views and taken-slot count in fields, and
 * calendarManager fills a booking popup. Its answer arrives in sendResponse, which updates the
 * stored row on success; onDetach shows again the top menu and app bar hidden at creation.
 */
package com.jaltaTix;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.BizInfo.BizProperty;
import com.biz.dataManagement.PTCalendarClass;
import com.biz.dataManagement.PTCalendarClassDate;
import com.models.calendarManager;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is both the JSON callback for the dates request and the calendarManager response
 * listener for the booking popup.
 */
public class Class_Info_Fragment extends extendBaseFragment implements apiClass.OnJsonComplete, calendarManager.OnResponse
{
    /**
     * Shared by the layout listener and the see-more button: true before the first layout pass and
     * whenever the description is fully expanded, false while it is clamped to four lines.
     */
    boolean expandable = true;

    /**
     * The class being shown; set once in onCreateView from the "card_data" argument and read by
     * every later step, including the seat arithmetic.
     */
    PTCalendarClass classData;

    /**
     * Request code that calendarManager passes back, with the server's JSONObject answer, after a
     * booking attempt.
     */
    static final int SET_CLASSES_SESSION = 5;

    myImageLoader imageLoader;


    /**
     * Request code for closing the booking popup; CLOSE_KEYBOARD only hides the soft keyboard.
     */
    private static final int CLOSE_SET_MEETING = 1;
    private static final int CLOSE_KEYBOARD = 2;

    /**
     * These four fields hold the row of the most recently pressed choose button, so sendResponse
     * can update that row after the booking answer; they stay null until a button is pressed.
     */
    private TextView placesLeftTB;
    private TextView placesLastLeft;
    /**
     * Holds the taken-slot count of the chosen date, copied on click and incremented on each
     * successful booking.
     */
    private int currPlacecLeft;
    private TextView placesButtonChoose;

    public Class_Info_Fragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.frame_class_full, container, false);
        mainLayout = rootView;
        myInflater = inflater;

        // The inflated view's context is cast to Activity; the base-class fields activity, db,
        // mainLayout and myInflater must be set before startCard uses them.
        activity = (Activity) rootView.getContext();
        db = new dbUtils(getContext());
        showNested(false);
        hideTopMenuButtons();
        hideAppBar();

        // getting Data (PTCalendarClass)
        classData = (PTCalendarClass) getArguments().getSerializable("card_data");

        // Must run after classData is read, since every label in startCard comes from it.
        startCard();

        return rootView;

    }

    /**
     * Fills the static parts of the card from classData and the theme colours, then either
     * requests the class dates with a progress bar (code 3, answered in getJSON) or, offline,
     * closes the progress bar and shows an error message.
     */
    public void startCard()
    {
        imageLoader = new myImageLoader(activity);

        // Each replaceAll is a regex matching a backslash followed by an apostrophe or a double
        // quote and drops the backslash, so "Tom\'s" becomes "Tom's".
        setMainLabel(String.format("%s", classData.getClass_name().replaceAll("\\\\'", "\'").replaceAll("\\\\\"", "\"")));

        TextView cardHeader = (TextView) mainLayout.findViewById(R.id.cardHeader);
        TextView durationLabel = (TextView) mainLayout.findViewById(R.id.durationLabel);
        TextView durationText = (TextView) mainLayout.findViewById(R.id.durationText);

        TextView descriptionLabel = (TextView) mainLayout.findViewById(R.id.descriptionLabel);
        final TextView descriptionText = (TextView) mainLayout.findViewById(R.id.descriptionText);
        final TextView btnSeeMore = (TextView) mainLayout.findViewById(R.id.btnSeeMore);

        TextView datesHeader = (TextView) mainLayout.findViewById(R.id.datesHeader);

        LinearLayout layout = (LinearLayout) mainLayout.findViewById(R.id.main_transparent);
        ScrollView scrollView = (ScrollView) mainLayout.findViewById(R.id.main_scroll);


        // Set Header
        cardHeader.setText(classData.getClass_name().replaceAll("\\\\'", "\'").replaceAll("\\\\\"", "\""));
        // Colours come from hex strings on the theme object; Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse.
        cardHeader.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));

        //Set Duration
        durationLabel.setText(getResources().getString(R.string.menu_label_444));
        // Labels use the colour transformed by appHelpers.transColor, while values use the plain
        // theme colour.
        durationLabel.setTextColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));

        // The duration is read as "days:hours:minutes"; indexes 0 to 2 are used unchecked, so it
        // needs at least three colon-separated parts.
        String[] durationParts = classData.getClass_duration().split(":");
        String days = "";
        String hours = "";
        String minutes = "";
        // A part equal to the string "0" is left out entirely, together with its unit label.
        if(durationParts[0].equals("0"))
        {
            days = "";
        }
        else
        {
            days = String.format("%s %s ", durationParts[0], getResources().getString(R.string.menu_label_381));
        }
        if(durationParts[1].equals("0"))
        {
            hours = "";
        }
        else
        {
            hours = String.format("%s %s ", durationParts[1], getResources().getString(R.string.menu_label_446));
        }
        if(durationParts[2].equals("0"))
        {
            minutes = "";
        }
        else
        {
            minutes = String.format("%s %s", durationParts[2], getResources().getString(R.string.menu_label_447));
        }

        // Example: "1:2:30" gives "1 <day label> 2 <hour label> 30 <minute label>", and "0:0:45"
        // gives only the minutes piece; the day and hour pieces carry their own trailing space, so
        // no separators are needed here.
        String durationTextCombined = String.format("%s%s%s", days, hours, minutes);
        durationText.setText(durationTextCombined);
        durationText.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));

        // Set description
        descriptionLabel.setText(getResources().getString(R.string.menu_label_120));
        descriptionLabel.setTextColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));

        descriptionText.setText(classData.getClass_description().replaceAll("\\\\'", "\'").replaceAll("\\\\\"", "\""));
        descriptionText.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));

        btnSeeMore.setText(getResources().getString(R.string.menu_label_325));
        btnSeeMore.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));


        //if there are more than 4 lines, collapse the text to 4 lines and show the see-more button
        descriptionText.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Line counts are only known after layout, so the check runs in the first
                    // global layout pass.
                    @Override
                    public void onGlobalLayout() {
                        // After this pass expandable is false whether or not the text was clamped.
                        if(expandable) {
                            expandable = false;
                            if (descriptionText.getLineCount() > 4) {
                                btnSeeMore.setVisibility(View.VISIBLE);
                                // A zero-duration animator on the "maxLines" property clamps the
                                // text at once through TextView.setMaxLines.
                                ObjectAnimator.ofInt(descriptionText, "maxLines", 4 ).setDuration(0).start();
                            }
                        }
                        // The listener removes itself after its first call, so measuring and
                        // clamping happen once.
                        descriptionText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        // Set Buttons
        btnSeeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //not all the text is shown
                if(!expandable)
                {
                    // Expanding animates maxLines up to 999 over 100 ms, which acts as the
                    // uncapped limit, and switches the button to its collapse label.
                    expandable = true;
                    ObjectAnimator animation = ObjectAnimator.ofInt(descriptionText, "maxLines", 999);
                    animation.setDuration(100).start();
                    btnSeeMore.setText(getResources().getString(R.string.menu_label_380));
                }
                else
                {
                    // Collapsing returns to four lines and restores the see-more label set earlier
                    // in startCard.
                    expandable = false;
                    ObjectAnimator animation = ObjectAnimator.ofInt(descriptionText, "maxLines", 4);
                    animation.setDuration(100).start();
                    btnSeeMore.setText(getResources().getString(R.string.menu_label_325));
                }
            }
        });


        // Set Dates
        datesHeader.setText(getResources().getString(R.string.menu_label_448));
        datesHeader.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));


        // When online, the progress bar opened here is closed at the end of fillDates.
        if(appHelpers.isOnline(getContext())) {
            ((extendLayouts) getActivity()).showPB(getResources().getString(R.string.menu_label_234));
            // Request code 3 must match the check in getJSON.
            apiClass api = new apiClass(3, Class_Info_Fragment.this, getContext());
            // The base URL comes from the "talnonorUrl" session value; the query asks for
            // getClassesDates with the business id and the class record id.
            String apiURL = String.format("%s/api/user_class.php?action=%s&bizid=%s&classId=%s", appHelpers.getSession("talnonorUrl", getContext()), "getClassesDates", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), classData.getRecordID());
            api.execute(new String[]{apiURL, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()});
        }
        else{
            ((extendLayouts) getActivity()).closePB();
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }

    }

    /**
     * Converts the JSON array to PTCalendarClassDate objects via calendarManager and adds one
     * inflated class_date_selector card per date to datesWrapper; an empty list adds nothing, and
     * the progress bar is closed in both cases.
     */
    private void fillDates(JSONArray data)
    {
        ArrayList<PTCalendarClassDate> classArray = calendarManager.getClassDatesFromJson(data, classData);
        LinearLayout datesWrapper = (LinearLayout) mainLayout.findViewById(R.id.datesWrapper);

        if(classArray.size() > 0) {
            for (final PTCalendarClassDate card : classArray) {
                View view = myInflater.inflate(R.layout.class_date_selector, datesWrapper, false);

                TextView txtDateFrom = (TextView) view.findViewById(R.id.txtDateFrom);
                TextView txtPlacesName = (TextView) view.findViewById(R.id.txtPlacesName);

                TextView txtWith = (TextView) view.findViewById(R.id.txtWith);
                TextView txtWithContent = (TextView) view.findViewById(R.id.txtWithContent);
                TextView txtName = (TextView) view.findViewById(R.id.txtName);

                TextView txtAddress = (TextView) view.findViewById(R.id.txtAddress);
                TextView txtAddressContent = (TextView) view.findViewById(R.id.txtAddressContent);

                ImageView employeePic = (ImageView) view.findViewById(R.id.employeePic);

                final TextView btn_choose = (TextView) view.findViewById(R.id.btn_choose);
                final TextView LastLeft = (TextView) view.findViewById(R.id.LastLeft);

                TextView txtDateLabel = (TextView) view.findViewById(R.id.txtDateLabel);


                LinearLayout employeBorder = (LinearLayout) view.findViewById(R.id.employeBorder);
                CardView card_view = (CardView) view.findViewById(R.id.card_view);


                //Set txtDateLabel
                txtDateLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_210)));
                txtDateLabel.setTextColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));

                //Set txtWith
                txtWith.setText(String.format("%s:", getResources().getString(R.string.menu_label_209)));
                txtWith.setTextColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));

                //Set txtWithContent
                txtWithContent.setText(card.getEmployee_name());
                txtWithContent.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));

                //Set txtName
                txtName.setText(String.format("%s:", getResources().getString(R.string.menu_label_449)));
                txtName.setTextColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));

                // The date and times are strings parsed with Long.valueOf; a non-numeric value
                // throws NumberFormatException.
                String dDate = appHelpers.getDateFromTimestamp(Long.valueOf(card.getDate()));
                String dStartTime = appHelpers.getTimeFromTimestamp(Long.valueOf(card.getStartTimeStamp()));
                String dEndTime = appHelpers.getTimeFromTimestamp(Long.valueOf(card.getEndTimeStamp()));

                //Set txtDateFrom
                txtDateFrom.setText(String.format("%s, %s-%s", dDate, dStartTime, dEndTime));
                txtDateFrom.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));

                card_view.setBackgroundColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color4()));

                // The count shown comes from getPlacesLeft, while the warning below is computed
                // from the class capacity minus this date's taken slots.
                txtPlacesName.setText(String.format("%s %s", card.getPlacesLeft(), getResources().getString(R.string.menu_label_450)));
                txtPlacesName.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));

                // Example: with capacity 12 and 9 taken this gives 3, so the last-places line
                // appears with #number# replaced by 3; with 12 taken it gives 0, and the next
                // check hides the choose button and shows the menu_label_454 text.
                int leftPlacess = classData.getClass_total_positions() - card.getTaken_slots();

                if(leftPlacess <= 5)
                {
                    LastLeft.setVisibility(View.VISIBLE);
                    LastLeft.setText(getResources().getString(R.string.menu_label_451).replace("#number#", String.valueOf(leftPlacess)));
                }
                // Checked after the warning branch, so a zero or negative count overrides the
                // warning shown there.
                if(leftPlacess <= 0)
                {
                    LastLeft.setVisibility(View.GONE);
                    btn_choose.setVisibility(View.GONE);
                    txtPlacesName.setText(getResources().getString(R.string.menu_label_454));
                }

                //Set employee Pic


                try {
                    // A null picture path throws NullPointerException; the catch below logs it and
                    // leaves the image view unchanged.
                    if (!card.getEmployee_pic().isEmpty())
                    {
                        String remoteImagePath = card.getEmployee_pic();
                        // The image is cached under bizImages/<business id> and requested at 100
                        // by 100.
                        imageLoader.DisplayImage(remoteImagePath, activity, employeePic, String.format("bizImages/%s", BizProperty.bizGeneralInfoData.getBiz_id()), 100, 100, false);
                    }
                    else
                    {
                        employeePic.setImageResource(R.drawable.avatar);
                    }
                }
                catch (Exception e)
                {
                    // Log.e is skipped for exceptions without a message.
                    if(e.getMessage() != null)
                    {
                        Log.e("error", e.getMessage());
                    }
                }

                // SRC_IN tints the border background with the label colour.
                employeBorder.getBackground().setColorFilter(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()), PorterDuff.Mode.SRC_IN);

                //Set Buttons
                btn_choose.setText(getResources().getString(R.string.menu_label_152));
                btn_choose.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));

                // Adding on Click
                ArrayList<Object> tags = new ArrayList<Object>();
                // The tag order is card, places text, warning view; the click handler reads them
                // back by index 0 to 2, so both sides must stay in step.
                tags.add(card);
                tags.add(txtPlacesName);
                tags.add(LastLeft);
                btn_choose.setTag(tags);
                btn_choose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((extendLayouts) getActivity()).openBlackPopup("");
                        // Getting Data
                        ArrayList<Object> tags = (ArrayList<Object>)v.getTag();
                        PTCalendarClassDate clickedCard = (PTCalendarClassDate) tags.get(0);
                        placesLeftTB = (TextView) tags.get(1);
                        placesLastLeft = (TextView) tags.get(2);
                        // The pressed row's views and taken count move into fields that
                        // sendResponse uses later; pressing another row before the answer arrives
                        // replaces them.
                        placesButtonChoose = (TextView) v;
                        currPlacecLeft = clickedCard.getTaken_slots();

                        // Getting the layout
                        LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);

                        // Filling the layout
                        LinearLayout meeting_popup = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.app_details, popupData, true);
                        // The fragment is passed as the listener, so the popup's results come back
                        // through sendResponse with codes 1, 2 or 5.
                        calendarManager calM = new calendarManager(getActivity(), (calendarManager.OnResponse)Class_Info_Fragment.this);
                        calM.fillSetClass(meeting_popup, clickedCard);
                    }
                });

                // Each card is inflated with attachToRoot false, so it is attached explicitly
                // here.
                datesWrapper.addView(view);
            }
        }

        ((extendLayouts) getActivity()).closePB();

    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Undoes the hiding of the top menu buttons and app bar done in onCreateView.
     */
    public void onDetach() {
        super.onDetach();
        // showing top menu buttons
        showTopMenuButtons();
        showAppBar();
    }

    /**
     * Called by apiClass with the request code given in startCard; any other code is ignored.
     */
    public void getJSON(int requestCode, String json) {
        if(requestCode == 3)
        {
            // getting JSONArray with all class dates
            JSONArray jsMain = null;
            try {
                // On a parse error the stack trace is printed and null is passed on to fillDates.
                jsMain = new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            fillDates(jsMain);
        }
    }

    @Override
    public void sendResponse(int requestCode, Object object) {

        // Code 1 hides the keyboard through the fragment root's window token and then closes the
        // popup.
        if (requestCode == CLOSE_SET_MEETING) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().
                    getSystemService(getActivity().INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // Close popup dialog
            ((extendLayouts)getActivity()).closePopUp();

        }

        if (requestCode == CLOSE_KEYBOARD) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().
                    getSystemService(getActivity().INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }


        // Code 5 carries a JSONObject whose "code" is "1" on success; otherwise its "error" value
        // names the reason.
        if (requestCode == SET_CLASSES_SESSION) {
            // close the popup and handle the server's answer to setting the class
            ((extendLayouts)getActivity()).closePopUp();

            JSONObject data = (JSONObject) object;

            try {
                // getString throws JSONException when a key is missing; it is only printed, so the
                // popup is closed with no message shown.
                if(data.getString("code").equals("1"))
                {
                    Toast.makeText(getActivity(), getResources().getString(R.string.menu_label_225), Toast.LENGTH_LONG).show();
                    // -> the user has set the class successfully
                    currPlacecLeft++;

                    // Example: with capacity 10 and 4 taken at click time, the count becomes 5, so
                    // 5 places and the last-places warning for 5 are shown; on reaching 0 the
                    // warning and the choose button are hidden and the menu_label_454 text is
                    // shown.
                    int positionsLeft = classData.getClass_total_positions() - currPlacecLeft;
                    placesLeftTB.setText(String.format("%s %s", positionsLeft, getResources().getString(R.string.menu_label_450)));

                    if(positionsLeft <= 5)
                    {
                        placesLastLeft.setVisibility(View.VISIBLE);
                        placesLastLeft.setText(getResources().getString(R.string.menu_label_451).replace("#number#", String.valueOf(positionsLeft)));
                    }
                    if(positionsLeft == 0)
                    {
                        placesLastLeft.setVisibility(View.GONE);
                        placesButtonChoose.setVisibility(View.GONE);
                        placesLeftTB.setText(getResources().getString(R.string.menu_label_454));
                    }

                }
                else
                {
                    // Only "no_place" and "already_exist" produce a message; any other error value
                    // shows nothing.
                    if(data.getString("error").equals("no_place")) {
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_221), "error", false);

                    }
                    if(data.getString("error").equals("already_exist")) {
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_453), "error", false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
