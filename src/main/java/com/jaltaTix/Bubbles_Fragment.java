/*
 * Shows up to five size-coded bubble buttons (XS, S, M, L, XL) for the business's engagement
 * entries, with a soft white glow behind them. Each bubble's text is tinted with a theme colour,
 * and each grows into view with an overshooting scale animation. When online, onCreateView calls
 * fillInfo, which sets the header label and runs bubbles(). bubbles() builds bubbleButtonArray
 * from the entries' sizes, then sets texts, click listeners and animations. Each lookup of a
 * bubble's data goes through getCurrentButtonDataForSize, which returns the first entry with that
 * size. onResume re-applies titles, and the XL bubble may switch to its regular title and text
 * there.
 */
package com.jaltaTix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.OneButtonConfigurationData;
import com.biz.dataManagement.PTBizModData;
import com.global.Utils;
import com.models.calendarManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Bubbles_Fragment  extends extendBaseFragment {
    
    myImageLoader themeiml;
    /**
     * The five bubble containers are bound in onCreateView, and each container is also the view
     * that receives its own clicks.
     */
    LinearLayout xlButton;
    LinearLayout largeButton;
    LinearLayout mediumButton;
    LinearLayout smallButton;
    LinearLayout xsButton;
    /**
     * These text views are looked up inside bubbles(), so they stay null until bubbles() has run.
     */
    TextView xlButtonText;
    TextView xlButtonBottomText;
    TextView largeButtonText;
    TextView smallButtonText;
    TextView xsButtonText;
    TextView mediumButtonText;
    
    /**
     * Holds one entry per engagement item whose size is one of the five codes, in engagement-array
     * order. Two items with the same size add the same bubble twice, and any other size adds
     * nothing.
     */
    ArrayList<LinearLayout> bubbleButtonArray;
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        
        View v = inflater.inflate(R.layout.bubbles_layout, container,false);
    
        xsButton = v.findViewById(R.id.xsButton);
        smallButton = v.findViewById(R.id.smallButton);
        mediumButton = v.findViewById(R.id.mediumButton);
        largeButton = v.findViewById(R.id.largeButton);
        xlButton = v.findViewById(R.id.xlButton);
        
        
        // mainLayout must be set before fillInfo, because bubbles() finds the shadow view through
        // it.
        mainLayout=v;
        activity=(Activity)v.getContext();
        myInflater = inflater;
        db = new dbUtils(activity);
        themeiml = new myImageLoader(getActivity());
        
        // When offline, the host activity navigates back and bubbles() never runs, so no bubble
        // gets text, listeners or animation.
        if (checkOnline() != 0)	{ //user conected to internet
            
            fillBundele(); // take data if pust
            fillInfo();
            
        } else {
            ((extendLayouts)getActivity()).globalGoBack(true);
        }
        
        return v;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        hideNested();
        
        // if data changed - we need to update bubbles title
        updateBubblesTitle();
    }
    
    /**
     * Runs on every resume, including the first one right after onCreateView. The XL title and
     * text that bubbles() sets are therefore replaced straight away by the result of this method.
     * Only the XL branch consults shouldUseRegularBehaviourForButtonData, choosing the regular
     * title and text when it returns true. The other sizes always take getTitle().
     */
    private void updateBubblesTitle() {
        
        
        for (LinearLayout currentButton : bubbleButtonArray ) {
            
            OneButtonConfigurationData currentButtonData;
            
            // fill ui according to the data content
            if (currentButton.equals(mediumButton)) {
    
                // medium
                currentButtonData = getCurrentButtonDataForSize("M");
                mediumButtonText.setText(currentButtonData.getTitle());
    
            } else if (currentButton.equals(largeButton)) {
    
                // large
                currentButtonData = getCurrentButtonDataForSize("L");
                largeButtonText.setText(currentButtonData.getTitle());
                
                
            } else if (currentButton.equals(xlButton)) {
    
                // xl
                currentButtonData = getCurrentButtonDataForSize("XL");
                // case we need to use regular title
                if (shouldUseRegularBehaviourForButtonData(currentButtonData)) {
    
                    xlButtonText.setText(currentButtonData.getRegularTitle());
                    xlButtonBottomText.setText(currentButtonData.getRegularText());
                    
                } else {
                    
                    xlButtonText.setText(currentButtonData.getTitle());
                    xlButtonBottomText.setText(currentButtonData.getText());
                }
                
            } else if (currentButton.equals(smallButton)) {
    
                // small
                currentButtonData = getCurrentButtonDataForSize("S");
                smallButtonText.setText(currentButtonData.getTitle());
    
            } else if (currentButton.equals(xsButton)) {
    
                // xs
                currentButtonData = getCurrentButtonDataForSize("XS");
                xsButtonText.setText(currentButtonData.getTitle());
    
            }
            
        }
    }
    
    
    
    
    /**
     * Sets the header from the business menu header, then builds the bubbles. This runs once, from
     * onCreateView, and only when online.
     */
    private void fillInfo() { //show ech bubbles and set data + onlcick linstener for redirect
        
        //set Tile
        setMainLabel(BizInfo.BizProperty.get_biz_menu_header());
        
        bubbles();
    }
    
    /**
     * Work happens in a fixed order: bubble list, shared glow, backgrounds, text colour, then
     * per-bubble text, click handling and animation. The progress indicator is closed at the end.
     */
    public void bubbles() {
        
        // Create Bubbles Array

        bubbleButtonArray = new ArrayList<>();
        
        // init bubble array according to entity array order
        for (int i = 0; i < BizInfo.BizProperty.getEngagementDataArray().size(); i++) {
            
            OneButtonConfigurationData currentButtonData = (OneButtonConfigurationData) BizInfo.BizProperty.getEngagementDataArray().get(i);
    
            // Any size other than the five codes matches no case, so that entry gets no bubble.
            switch (currentButtonData.getSize()) {
                
                case "XS" : bubbleButtonArray.add(xsButton); break;
                case "S" : bubbleButtonArray.add(smallButton); break;
                case "M" : bubbleButtonArray.add(mediumButton); break;
                case "L" : bubbleButtonArray.add(largeButton); break;
                case "XL" : bubbleButtonArray.add(xlButton); break;
                
            }
        }
        
        // White at three alpha levels: mostly opaque at the centre, partly transparent at 60% of
        // the radius, and fully transparent at the edge.
        int[] Colors= new int[] {Color.parseColor("#E6FFFFFF"), Color.parseColor("#B3FFFFFF"), Color.parseColor("#00FFFFFF")};
        float[] ColorPosition = new float[]{0.0f, 0.6f, 1.0f};
        // The bitmap is 600x600, and the gradient and circle are both centred at (300,300) with
        // radius 300. The circle therefore just fills the bitmap, and CLAMP keeps the transparent
        // edge colour beyond the radius.
        Bitmap newBitmap= Bitmap.createBitmap(600,600, Bitmap.Config.ARGB_8888);
        RadialGradient gradient= new RadialGradient(300.0f,300.0f,300,Colors,ColorPosition,Shader.TileMode.CLAMP);
        Paint gradientPaint=new Paint();
        gradientPaint.setAntiAlias(true);
        gradientPaint.setShader(gradient);
        Canvas buttonCanvas=new Canvas(newBitmap);
        buttonCanvas.drawCircle(300,300,300,gradientPaint);
        // The glow bitmap is wrapped as a drawable and set as the background of the mainShadow
        // view.
        Drawable shade = new BitmapDrawable(getResources(), newBitmap);
        LinearLayout mainShadow = (LinearLayout) mainLayout.findViewById(R.id.mainShadow);
        appHelpers.setBackgroundDrawableToObject(mainShadow, shade);
        
        // The text colour is derived from the theme's first colour through headerColor, and all
        // six text views use it.
        int textColor = Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));

        LinearLayout xsButtonBackground = xsButton.findViewById(R.id.xsButtonBackground);
        // Each bubble background gets the result of its own createButton() call.
        appHelpers.setBackgroundDrawableToObject (xsButtonBackground, createButton());

        LinearLayout smallButtonBackground = smallButton.findViewById(R.id.smallButtonBackground);
        appHelpers.setBackgroundDrawableToObject (smallButtonBackground, createButton());

        LinearLayout mediumButtonBackground = mediumButton.findViewById(R.id.mediumButtonBackground);
        appHelpers.setBackgroundDrawableToObject (mediumButtonBackground, createButton());

        LinearLayout largeButtonBackground = largeButton.findViewById(R.id.largeButtonBackground);
        appHelpers.setBackgroundDrawableToObject (largeButtonBackground, createButton());

        LinearLayout xlButtonBackground = xlButton.findViewById(R.id.xlButtonBackground);
        appHelpers.setBackgroundDrawableToObject (xlButtonBackground, createButton());
        
        xsButtonText = xsButton.findViewById(R.id.xsButtonText);
        smallButtonText = smallButton.findViewById(R.id.smallButtonText);
        mediumButtonText = mediumButton.findViewById(R.id.mediumButtonText);
        largeButtonText = largeButton.findViewById(R.id.largeButtonText);
        xlButtonText = xlButton.findViewById(R.id.xlButtonText);
        xlButtonBottomText = xlButton.findViewById(R.id.xlButtonBottomText);

        xsButtonText.setTextColor(textColor);
        smallButtonText.setTextColor(textColor);
        mediumButtonText.setTextColor(textColor);
        largeButtonText.setTextColor(textColor);
        xlButtonText.setTextColor(textColor);
        xlButtonBottomText.setTextColor(textColor);

        for (LinearLayout currentButton : bubbleButtonArray ) {
    
    
            
            // view in visible
            currentButton.setVisibility(View.VISIBLE);

            OneButtonConfigurationData currentButtonData;
            
            // fill ui according to the data content
            if (currentButton.equals(mediumButton)) {
       
                
                // medium
                currentButtonData = getCurrentButtonDataForSize("M");
                mediumButtonText.setText(currentButtonData.getTitle());
    
            } else if (currentButton.equals(largeButton)) {
    
                // large
                currentButtonData = getCurrentButtonDataForSize("L");
                largeButtonText.setText(currentButtonData.getTitle());
    
            } else if (currentButton.equals(xlButton)) {
    
                // xl
                currentButtonData = getCurrentButtonDataForSize("XL");
                // This is the plain XL title and text. updateBubblesTitle may swap in the regular
                // pair on resume.
                xlButtonText.setText(currentButtonData.getTitle());
                xlButtonBottomText.setText(currentButtonData.getText());
    
            } else if (currentButton.equals(smallButton)) {
    
                // small
                currentButtonData = getCurrentButtonDataForSize("S");
                smallButtonText.setText(currentButtonData.getTitle());
    
            } else if (currentButton.equals(xsButton)) {
    
                // xs
                currentButtonData = getCurrentButtonDataForSize("XS");
                xsButtonText.setText(currentButtonData.getTitle());
    
            }
            
            // getClickAreaForBubble returns the bubble itself, so the listener is attached to the
            // container. The assert is only checked when assertions are enabled.
            LinearLayout clickArea = getClickAreaForBubble(currentButton);
            assert clickArea != null;
            clickArea.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    
                    // get button data object
                    OneButtonConfigurationData buttonData = getButtonDataForClickArea(v);
                    
                    // The button data is handed to utils before any module or named call is made.
                    Utils utils = new Utils(activity, Bubbles_Fragment.this);
                    
                    utils.setButtonData(buttonData);

                    switch(buttonData.getEntityType()) {
                        
                        // "module" opens the module whose id is the entity id.
                        case "module" :
                            
                            openModule(buttonData.getEntityId());
                            
                            break;
                        
                        case "function" :

                            // "function" invokes the action selector by name. Any exception is
                            // only printed, and the click then does nothing more.
                            try {

                                utils.callByName(buttonData.getActionSeclector());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;

                        default :
    
                            // Of the remaining entity types only "engage" is handled, and every
                            // other type leaves the click without effect.
                            if (buttonData.getEntityType().equals("engage")) {
                                
                                // case engage data + regular should be use, get regular selector
                                
                                if (shouldUseRegularBehaviourForButtonData(buttonData)) {
    
                                    try {
    
                                        // In the regular case only the selector "openModule" acts.
                                        // It looks up the module by entity id and opens it with
                                        // "0". Any other selector does nothing.
                                        if(buttonData.getRegularSelector().equals("openModule")) {
                                            
                                            PTBizModData selectedMod = BizInfo.BizProperty.get_biz_module_with_id(buttonData.getEntityId());
                                            
                                            // open module in main
                                            utils.openModule(selectedMod, "0");
                                        }
        
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    
                                } else {
                                    
                                    
                                    // otherwise call the engage action
    
                                    try {
    
                                        utils.callByName(buttonData.getActionSeclector());
    
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    
                                }
                            }
                            

                            break;
                    }
                }
            });
            
    
            // Scales from 10% to full size. The pivot sits at 1.5 times the view's own width and
            // height, beyond its bottom-right corner, so each bubble grows in from that side.
            ScaleAnimation scale = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 1.5f, Animation.RELATIVE_TO_SELF, 1.5f);


            // Durations differ by size so the bubbles settle at staggered times: S 2000 ms, XS
            // 2100, M 2300, L 2500, XL 2700.
            if (currentButton.equals(mediumButton)) {
                
                scale.setDuration(2300);
                
            } else if (currentButton.equals(largeButton)) {
                
                scale.setDuration(2500);
                
            } else if (currentButton.equals(xlButton)) {
                
                scale.setDuration(2700);
                
            } else if (currentButton.equals(smallButton)) {
                
                scale.setDuration(2000);
                
            } else if (currentButton.equals(xsButton)) {
                
                scale.setDuration(2100);
                
            }
            
            // The overshoot interpolator carries each bubble briefly past full size before it
            // settles back.
            scale.setInterpolator(new OvershootInterpolator());
            currentButton.startAnimation(scale);
            // The listener is attached after start, and all three callbacks are empty.
            scale.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                
                }
    
                @Override
                public void onAnimationEnd(Animation animation) {
                
                }
    
                @Override
                public void onAnimationRepeat(Animation animation) {
                
                }
            });

        }

        ((extendLayouts)getActivity()).closePB();

    }
    
    //======= helpers ==============
    private boolean shouldUseRegularBehaviourForButtonData(OneButtonConfigurationData buttonData) {
    
    
        // For claimCoupon, regular behaviour means the business has at least one coupon in the
        // database and the first "record_id" param names a coupon that is claimed. For example,
        // with one stored coupon and params [{paramName:"record_id", paramValue:"7"}], the result
        // is whether coupon 7 is claimed.
        if (buttonData.getType().equals("claimCoupon")) {
    
            // 1. check is there at least one coupon for this biz
            ArrayList<com.biz.dataManagement.PTCouponObject> couponForBiz = ((extendLayouts)activity).get_coupons_db(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), "");
            // With no coupons for this business the answer is false, whatever the params hold.
            if (couponForBiz.size() != 0) {
        
                // there is at least one coupon
                // 2. check is coupon claimed
        
                if (buttonData.getParams().size() > 0) {
            
                    // get couponId
                    for (int i = 0; i < buttonData.getParams().size(); i++) {
                        // Params are read as JSON objects. A param that throws JSONException is
                        // printed and the loop moves on to the next one.
                        JSONObject dic = (JSONObject) buttonData.getParams().get(i);
                
                        try {
                            if (dic.getString("paramName").equals("record_id")) {
                        
                                String couponId = dic.getString("paramValue");
                        
                                Utils utils = new Utils(activity, Bubbles_Fragment.this);
                        
                                boolean isCouponClaimed = utils.isCouponClaimedWithId(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), couponId);
                        
                                return isCouponClaimed;
                        
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
    
                    }
                }
                // Reaching this point means no param named record_id was found, so the answer is
                // false.
                return false;
            }
            return false;
    
        } else if (buttonData.getType().equals("addMeeting")) {
    
    
            // 1 . check if calenedar is connected already
            ArrayList<com.biz.dataManagement.PTMeetingObject> calendarEvents = calendarManager.get_events(false);
            // For addMeeting, regular behaviour is chosen when calendarManager.get_events(false)
            // returns at least one event.
            if (calendarEvents.size() == 0) {
                
                return false;
                
            } else {
                
                return true;
                
            }
            
        }
        
        // Every other button type uses the non-regular behaviour.
        return false;
    }
    
    /**
     * Each of the five bubbles is its own click area. Any other view yields null.
     */
    private LinearLayout getClickAreaForBubble(LinearLayout button) {
        
        if (button.equals(mediumButton)) {
            
            return mediumButton;
            
        } else if (button.equals(largeButton)) {
            
            return largeButton;
            
        } else if (button.equals(xlButton)) {
            
            return xlButton;
            
        } else if (button.equals(smallButton)) {
            
            return smallButton;
            
        } else if (button.equals(xsButton)) {
            
            return xsButton;
            
        } else {
            
            return null;
        }
    }
    
    /**
     * Maps a clicked bubble to the engagement entry of the same size. A view that is none of the
     * five bubbles yields null.
     */
    private OneButtonConfigurationData getButtonDataForClickArea(View v) {
        
        if (v.equals(xsButton)) {
            
            return getCurrentButtonDataForSize("XS");
            
        } else if (v.equals(smallButton)) {
            
            return getCurrentButtonDataForSize("S");
            
        } else if (v.equals(mediumButton)) {
            
            return getCurrentButtonDataForSize("M");
            
        } else if (v.equals(largeButton)) {
            
            return getCurrentButtonDataForSize("L");
            
        } else if (v.equals(xlButton)) {
            
            return getCurrentButtonDataForSize("XL");
        }
        
        return null;
    }
    // return currentButton Data According to current size
    private OneButtonConfigurationData getCurrentButtonDataForSize(String size) {
        
        // Linear scan over the engagement array that returns the first entry whose size matches
        // exactly, or null when none does.
        for (int i = 0; i < BizInfo.BizProperty.getEngagementDataArray().size(); i++) {
            
            OneButtonConfigurationData data = (OneButtonConfigurationData) BizInfo.BizProperty.getEngagementDataArray().get(i);
            
            if (data.getSize().equals(size)) {
                
                return data;
            }
        }
        
        return null;
    }
    
}
