/*
 * Shows the store submission form. onCreateView sets the host activity's title and spacing,
 * listens to the form's scroll view, requests camera permissions, and then has the base class fill
 * the form with the names storeListing and setStoreListing.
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

public class SubmissionFragment extends extendAdminFragment implements View.OnClickListener  , ScrollViewListener {

    BizGridAdapter adapter;
    TextView txtPushNumber;
    TextView txtInstallNumber;
    TextView txtCouponNumber;


    static int SINGLE_APP_RESULT = 3;

    public SubmissionFragment() {


    }
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.admin_preview_submission_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ( (MyApp) getActivity()).setInnerFragmetUI(false , true);

        ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.submission_form));

        setSpaceHeight();

        ScrollViewExt statsScroll = (ScrollViewExt) view.findViewById(R.id.mainScroll);
        // Registers this fragment for onScrollChanged callbacks from the form's scroll view, which
        // drive the header shade.
        statsScroll.setScrollViewListener(this);

        // Camera permissions are requested before the form is filled.
        requestCameraPermissions();

        fillForm("storeListing" , "setStoreListing");

        return view;
    }


    @Override
    public void onDetach() {
        ((MyApp) getActivity()).hideFinalLabel();
        super.onDetach();

    }


    @Override
    public void onClick(View v) {

        super.onClick(v);
        if(v.getId()==R.id.previewApp){


        }


    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int scrollX, int scrollY, int oldX, int oldY) {

        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", scrollX, scrollY, oldX, oldY));
        // The shade is hidden when the form is scrolled to its top (scrollY 0) and shown at any
        // other offset. Each scroll change is also logged with its old and new coordinates.
        if (scrollY == 0){
            hideShade();
        }else {
            displayShade();
        }

    }
}
