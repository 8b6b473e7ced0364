/*
 * Shows the general settings form inside the admin screens. onCreateView sets the host activity's
 * title and spacing, registers this fragment for scroll events on the form's ScrollViewExt, and
 * asks the base class to fill the form with the names getSettings and setSettings.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.global.ScrollViewListener;
import com.talnonor.R;

import ui.objects.ScrollViewExt;

public class SettingsFragment extends extendAdminFragment implements View.OnClickListener  , ScrollViewListener {

    BizGridAdapter adapter;
    TextView txtPushNumber;
    TextView txtInstallNumber;
    TextView txtCouponNumber;


    static int SINGLE_APP_RESULT = 3;

    public SettingsFragment() {


    }
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ( (MyApp) getActivity()).setInnerFragmetUI(false , true);

        ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.settings_general));

        setSpaceHeight();

        ScrollViewExt statsScroll = (ScrollViewExt) view.findViewById(R.id.mainScroll);
        // After this call the fragment receives onScrollChanged for this scroll view, which drives
        // the header shade.
        statsScroll.setScrollViewListener(this);

        fillForm("getSettings" , "setSettings");

        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        ( (MyApp) getActivity()).hideFinalLabel();

    }


    @Override
    public void onClick(View v) {

        super.onClick(v);



    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int scrollX, int scrollY, int oldX, int oldY) {

        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", scrollX, scrollY, oldX, oldY));
        // At scrollY 0 the form is at its top and the shade is hidden; any other offset shows it.
        // Every scroll change is also logged with its old and new coordinates.
        if (scrollY == 0){
            hideShade();
        }else {
            displayShade();
        }

    }
}
