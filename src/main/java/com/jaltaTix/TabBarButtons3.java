package com.jaltaTix;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.BizNavigationObject;
import com.talnonor.R;

import java.util.ArrayList;

/**
 * Tab bar layout 3; same start-button lookup as layout 1 but fills with fillButtons3.
 */
public class TabBarButtons3 extends extendTabBarFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainLayout = inflater.inflate(R.layout.frame_buttonsmenu3, container, false);

        // Get activity
        activity = (Activity) mainLayout.getContext();

        // Keep a reference to the layout inflater for further UI inflation
        myInflater = inflater;

        // get_biz_first_id must be numeric text, or parseInt throws. Zero skips the lookup and is
        // used as position 0.
        int firstButtonID = Integer.parseInt(BizInfo.BizProperty.get_biz_first_id());
        int firstButtonPosition = 0;

        //Check what is thier first module (would be the main one)
        if (firstButtonID != 0) {

            //Get the tabbar list
            ArrayList<BizNavigationObject> tabbarList = BizInfo.BizProperty.getNavigationItemsArray();
            int numberOfActions = tabbarList.size();

            //Go through all actions
            for (int position = 0; position < numberOfActions; position++) {

                BizNavigationObject currNavObj = tabbarList.get(position);

                //If this is the first tab bar button (left-to-right) and on position 1 ->
                // and this module id is the first module (to display)
                if (currNavObj.getIndex().equals("1") && currNavObj.getModId().equals(String.valueOf(firstButtonID))) {

                    //Found index position, save
                    firstButtonPosition = position;
                }
            }
        }

        // Create the first buttons's view under group
        fillButtons3(firstButtonPosition);
        ((extendLayouts) getActivity()).markedIconPosition.add( String.valueOf (firstButtonPosition) ); // mark icon


        return mainLayout;
    }
}
