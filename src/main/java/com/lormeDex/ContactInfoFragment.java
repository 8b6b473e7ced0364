/*
 * Shows the contact details form in the admin area. The inherited fillForm builds it under the
 * form name "contactInfo" and the action "setContactDetails". The scroll listener shows the top
 * shade only while the form is scrolled away from its top.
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

public class ContactInfoFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener {

    BizGridAdapter adapter;

    TextView txtInstallNumber;
    TextView txtPushNumber;
    TextView txtCouponNumber;

     static int SINGLE_APP_RESULT = 3;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp)getActivity()).setInnerFragmetUI(false, true);
        ((MyApp)getActivity()).showFinalLabel(getResources().getString(R.string.contact_info));
        ((MyApp)getActivity()).hideOptionMenu();
        setSpaceHeight();

        ScrollViewExt statsScroll = (ScrollViewExt) view.findViewById(R.id.mainScroll);
        statsScroll.setScrollViewListener(this);

        fillForm("contactInfo", "setContactDetails", true);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp)getActivity()).hideFinalLabel();
        ((MyApp)getActivity()).showOptionMenu();
    }

    @Override
    public void onClick(View v) {
        // Every click, including the form's save, is left to the base handler.
        super.onClick(v);

    }

    @Override public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x,y,oldx,oldy));
        // y is the new vertical scroll position, so 0 means the form is back at its top.
        if(y == 0){
            hideShade();
        }else{
            displayShade();
        }
    }
}
