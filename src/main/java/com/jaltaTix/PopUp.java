/*
 * Shows a full-screen greeting popup for one push message. onCreate reads the message id from the
 * launching intent and, when online, requests the greeting JSON with request code 5. apiClass
 * reports back through getJSON, which parses the reply and hands it to fillDates. fillDates
 * inflates a layout chosen by the reply, then loads the background image and sets the texts,
 * colors and fonts. The close button and the back key both finish the activity with the same
 * slide-down animation.
 */
package com.jaltaTix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.talnonor.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import devTools.apiClass;
import devTools.appHelpers;

import org.json.JSONException;
import org.json.JSONObject;

public class PopUp extends extendLayouts implements View.OnClickListener, apiClass.OnJsonComplete{
    private LayoutInflater inflater = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a field because fillDates needs it later, when the network reply arrives.
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The launching intent must carry extras: getExtras returns null otherwise, and the next
        // line would throw.
        Bundle b = this.getIntent().getExtras();
        String md_parent = b.getString("md_parent");
        // The extra is stored in biz_id, but the request URL below takes the business id from
        // BizInfo instead.
        biz_id = b.getString("biz_id");

        setContentView(R.layout.frame_greeting_full);
        // Lets the content draw under the status bar while keeping the layout stable when system
        // bars change.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        if(appHelpers.isOnline(this)){
            showPB(getResources().getString(R.string.menu_label_234));
            apiClass api = new apiClass(5, this, this);
            // For example, base URL "B", business id 12 and md_parent "34" give
            // B/api/get_push.php?action=getGreeting&bizid=12&push_id=34.
            String apiURL = String.format("%s/api/get_push.php?action=%s&bizid=%s&push_id=%s", appHelpers.getSession("talnonorUrl", this), "getGreeting", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), md_parent);
            // Request code 5 is the only code getJSON acts on.
            api.execute(apiURL, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
        }
        else{
            // When offline, the greeting layout stays empty and only an error toast is shown; the
            // activity is not closed.
            this.closePB();
            appHelpers.mess(this, (ViewGroup)this.findViewById(R.id.custom_toast_layout_id), this.getResources().getString(R.string.no_internet), "error");
        }
    }

    private void fillDates(JSONObject data){
        try {
            // For example, view_android "2" resolves to layout frame_greeting_2. An unknown name
            // yields id 0, so inflate throws and the catch below skips the rest.
            int resID = getResources().getIdentifier(String.format("frame_greeting_%s",data.getString("view_android")), "layout", getPackageName());
            final RelativeLayout container_main = (RelativeLayout)findViewById(R.id.container_main);
            // With attachToRoot true, inflate returns container_main itself, so the lookups on
            // pushContent search the whole container.
            View pushContent = inflater.inflate(resID, container_main, true);

            ImageView btnClosePopUp = (ImageView)findViewById(R.id.btnClosePopUp);
            // The close button is looked up only after inflation, so it may come from the chosen
            // greeting layout.
            btnClosePopUp.setOnClickListener(PopUp.this);

            Picasso.with(this)
                    .load(data.getString("background"))
                    .into(new Target() {
                        @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            container_main.setBackground(new BitmapDrawable(getResources(), bitmap));
                        }

                        // If the image fails to load, the container keeps its current background.
                        @Override public void onBitmapFailed(Drawable errorDrawable) { }

                        @Override public void onPrepareLoad(Drawable placeHolderDrawable) { }
                    });

            TextView greatings = (TextView) pushContent.findViewById(R.id.greatings);
            TextView mainText = (TextView) pushContent.findViewById(R.id.mainText);
            TextView signuture = (TextView) pushContent.findViewById(R.id.signuture);

            greatings.setText(data.getString("greeting"));
            mainText.setText(data.getString("main_text"));
            signuture.setText(data.getString("signature"));

            // Color.parseColor throws IllegalArgumentException on a malformed value, and the catch
            // then skips the fonts.
            greatings.setTextColor(Color.parseColor(data.getString("color1")));
            mainText.setTextColor(Color.parseColor(data.getString("color2")));
            signuture.setTextColor(Color.parseColor(data.getString("color3")));

            // Each font name is a file under the app's assets/fonts folder; a missing file throws
            // and skips the remaining typefaces.
            Typeface font1 = Typeface.createFromAsset(getAssets(), String.format("fonts/%s", data.getString("font1")));
            Typeface font2 = Typeface.createFromAsset(getAssets(), String.format("fonts/%s", data.getString("font2")));
            Typeface font3 = Typeface.createFromAsset(getAssets(), String.format("fonts/%s", data.getString("font3")));

            greatings.setTypeface(font1);
            mainText.setTypeface(font2);
            signuture.setTypeface(font3);

        }
        catch (Exception e){}

        // Runs whether or not filling succeeded, so the progress bar is always cleared once a
        // reply is handled.
        closePB();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // Same exit as the close button, so both leave with the slide-down animation.
        finish();
        this.overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
    }


    @Override
    public void getJSON(int requestCode, String json) {
        if(requestCode == 5){
            JSONObject jsMain = null;
            try {
                jsMain = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If parsing failed, jsMain is null; the first getString in fillDates then throws, is
            // swallowed, and only the progress bar is closed.
            this.fillDates(jsMain);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the close button is handled; clicks from other views fall through.
        switch (view.getId()){
            case R.id.btnClosePopUp:
                finish();
                this.overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
                break;
        }
    }

}
