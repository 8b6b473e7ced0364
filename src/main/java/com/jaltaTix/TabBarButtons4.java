package com.jaltaTix;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnonor.R;

/**
 * Tab bar layout 4; unlike layouts 1 to 3 it needs no start position and marks no icon.
 */
public class TabBarButtons4 extends extendTabBarFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainLayout = inflater.inflate(R.layout.frame_buttonsmenu4, container, false);

        // Get activity
        activity = (Activity) mainLayout.getContext();

        // Keep a reference to the layout inflater for further UI inflation
        myInflater = inflater;

        fillButtons4();

        return mainLayout;
    }


}
