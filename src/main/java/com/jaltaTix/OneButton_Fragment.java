/*
 * Builds a one-button home screen whose look and action come from the first engagement entry and
 * the current theme. onCreateView inflates the layout, loads the entry's SVG symbol and sets its
 * title and text. When checkOnline reports a non-zero status, it fills the header label, logo and
 * layered oval button; on zero it asks the host activity to go back. The gradients and fills set
 * here all come from the theme's first color. Tapping the innermost layer shrinks it briefly and
 * runs either the entry's regular selector or its action selector, as Utils decides;
 * updateButtonVisualContent swaps in the regular title and text under the same test.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldeto.CoverFlowAdapter;
import com.meldeto.MenuGridAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.OneButtonConfigurationData;
import com.global.Utils;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class OneButton_Fragment extends extendBaseFragment {

    boolean headerAdded = false;
    CoverFlowAdapter coverCoverFlowAdapter;
    MenuGridAdapter adapter;
    ViewGroup localContainer;
    myImageLoader themeiml;
    ArrayList<HashMap<String, String>> modulesList;
    /**
     * First engagement entry, set in onCreateView and read later by the click listener and
     * updateButtonVisualContent.
     */
    OneButtonConfigurationData buttonData;
    /**
     * Assigned in onCreateView before updateButtonVisualContent runs, which may overwrite their
     * text and color.
     */
    TextView centerText,bottomText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.one_button_layout, container, false);

        activity = (Activity) mainLayout.getContext();

        myInflater = inflater;
        localContainer = container;


        db = new dbUtils(activity);

        themeiml = new myImageLoader(getActivity());
        ImageView svgImage = (ImageView) mainLayout.findViewById(R.id.imagePlaceholder);



        String theme_name = BizInfo.BizProperty.themeObject.getBiz_theme_name();

        // Requires a non-empty engagement list whose first element is a
        // OneButtonConfigurationData; otherwise get(0) or the cast throws.
        buttonData = (OneButtonConfigurationData) BizInfo.BizProperty.getEngagementDataArray().get(0);
        String fileName = buttonData.getSymbol();
        if (svgImage != null) {
            // The URL joins the session's themeUrl, the theme name and the symbol file, so "base",
            // "blue" and "star.svg" give "base/templates/blue/star.svg", with "theme/blue" passed
            // as the following argument.
            themeiml.DisplaySVG(String.format("%s/templates/%s/%s",
                            appHelpers.getSession("themeUrl", getActivity()), theme_name, fileName),
                    fileName,
                    svgImage,
                    String.format("theme/%s", theme_name),BizInfo.BizProperty.themeObject.getBiz_theme_color1(),60,60);
        }


        centerText = (TextView)mainLayout.findViewById(R.id.centerText);
        centerText.setText(buttonData.getTitle());
        // The title goes through headerColor, while the bottom text below uses the raw theme
        // color.
        centerText.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));




        bottomText = (TextView)mainLayout.findViewById(R.id.bottomText);
        bottomText.setText(buttonData.getText());
        bottomText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));

        showNested(false);


        // A zero status skips fillInfo, so the button gets no backgrounds or listeners, but
        // updateButtonVisualContent still runs afterwards.
        int status = checkOnline();
        if(status != 0) {
            fillBundele();
            fillInfo();
        }else{
            ((extendLayouts)getActivity()).globalGoBack(true);
        }

        updateButtonVisualContent();

        return mainLayout;
    }





    /**
     * Runs only on a non-zero online status: sets the menu header as label, then the logo, then
     * builds the button.
     */
    private void fillInfo(){
        setMainLabel(BizInfo.BizProperty.get_biz_menu_header());
        fillLogo();
        one_button();


    }




    /**
     * Stacks four layers: an outer oval gradient, a solid layer in the theme color, an inner oval
     * with the reversed gradient, and an innermost fill from createButton that carries the touch
     * and click handling.
     */
    public void one_button(){


        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // With null positions the three colors spread evenly over the height, so for a
                // height of 200 the stops sit at y 0, 100 and 200 with factors 0.98, 0.98 and 0.8;
                // REPEAT tiles the gradient past those bounds.
                LinearGradient lg = new LinearGradient(0, 0, 0, height,
                        new int[] {

                                appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),0.98f),
                                appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),0.98f),
                                appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),0.8f),

                        },
                        null, Shader.TileMode.REPEAT);
                return lg;
            }
        };

        PaintDrawable p = new PaintDrawable();
        p.setShape(new OvalShape());
        p.setShaderFactory(sf);

        LinearLayout baseButton = (LinearLayout)mainLayout.findViewById(R.id.baseButton);


        appHelpers.setBackgroundDrawableToObject(baseButton,p);


        LinearLayout baseButton1 = (LinearLayout)mainLayout.findViewById(R.id.baseButtonpixel);
        // The background of baseButtonpixel in the layout must be a GradientDrawable or this cast
        // fails.
        GradientDrawable drawable = (GradientDrawable)baseButton1.getBackground();

        drawable.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));



        ShapeDrawable.ShaderFactory sf1 = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // Same stops in reverse order, 0.8 at the top, so the inner oval's shading runs
                // opposite to the outer one.
                LinearGradient lg = new LinearGradient(0, 0, 0, height,
                        new int[] {

                                appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),0.8f),
                                appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),0.98f),
                                appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),0.98f),

                        },
                        null, Shader.TileMode.REPEAT);
                return lg;
            }
        };

        PaintDrawable p1 = new PaintDrawable();
        p1.setShape(new OvalShape());
        p1.setShaderFactory(sf1);

        LinearLayout baseButton2 = (LinearLayout)mainLayout.findViewById(R.id.baseButtonInner);
        appHelpers.setBackgroundDrawableToObject(baseButton2,p1);


        LinearLayout baseButton3 = (LinearLayout)mainLayout.findViewById(R.id.baseButtonInnerFill);
        appHelpers.setBackgroundDrawableToObject(baseButton3, createButton());
        baseButton3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // On press the view shrinks to 97% about its center in 70 ms, so a 200-pixel view
                // becomes 194, and fillAfter holds that size until release.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ScaleAnimation scale = new ScaleAnimation(
                            1f, 0.97f, 1f, 0.97f, Animation.RELATIVE_TO_SELF, (float) .5, Animation.RELATIVE_TO_SELF, (float) .5);
                    scale.setDuration(70);
                    AnimationSet as = new AnimationSet(false);
                    as.setFillAfter(true);
                    as.setFillEnabled(true);
                    as.addAnimation(scale);
                    v.startAnimation(as);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A 1-to-1 scale replaces the held shrink, returning the view to full size on
                    // release.
                    ScaleAnimation scale = new ScaleAnimation(
                            1f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                    scale.setDuration(100);
                    AnimationSet as = new AnimationSet(false);
                    as.setFillAfter(true);
                    as.setFillEnabled(true);
                    as.addAnimation(scale);
                    v.startAnimation(as);
                }
                // Returning false leaves the event unconsumed, so the click listener below still
                // receives the tap.
                return false;
            }
        });



        baseButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String selector = buttonData.getRegularSelector();
                String actionSelector = buttonData.getActionSeclector();

                Utils utils = new Utils(getActivity(),buttonData);

                // Both selectors are compared with equals, so they are expected to be non-null; an
                // admin tapping an appointment action gets only a snackbar.
                if(actionSelector.equals("addAppointment") && BizInfo.BizProperty.get_is_admin())
                {
                    appHelpers.showSnackBar(getActivity().findViewById(R.id.container_main), getResources().getString(R.string.real_customers));
                }
                else if(utils.shouldUseRegularBehaviour())
                {
                    // "openModule" is handled directly with the entry's entity id; any other
                    // regular selector goes to callByName only if respondsToSelector accepts it.
                    if(selector.equals("openModule"))
                    {
                        openModule(buttonData.getEntityId());
                    }
                    else if(utils.respondsToSelector(selector))
                    {
                        try {
                            utils.callByName(selector);
                        }catch(Exception ex)
                        {
                            // A failing call is printed rather than propagated, so the tap leaves
                            // the screen as it was.
                            ex.printStackTrace();
                        }
                    }
                }
                else
                {
                    // When Utils rejects regular behaviour, the action selector is used, with the
                    // same guard and error handling.
                    if(utils.respondsToSelector(actionSelector))
                    {
                        try {
                            utils.callByName(actionSelector);
                        }catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }


                }
            }
        });

        ((extendLayouts)getActivity()).closePB();
    }
    
    private void updateButtonVisualContent()
    {
        // Unlike the click handler, this Utils also receives the fragment itself.
        Utils utils = new Utils(getActivity(),buttonData,this);

        if(utils.shouldUseRegularBehaviour())
        {
            // Overwrites the texts set in onCreateView with the regular variants, coloring both
            // through headerColor.
            bottomText.setText(buttonData.getRegularText());
            bottomText.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
            centerText.setText(buttonData.getRegularTitle());
            centerText.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        }
    }
    
    /**
     * Returns the first engagement entry, or null when the list is empty; a first entry of another
     * type still fails the cast.
     */
    private  OneButtonConfigurationData buttonData(){
        if(BizInfo.BizProperty.getEngagementDataArray().size() > 0)
            return (OneButtonConfigurationData) BizInfo.BizProperty.getEngagementDataArray().get(0);
        else
            return null;

        
    }


    /**
     * These lifecycle overrides only delegate to the base fragment.
     */
    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

  
}
