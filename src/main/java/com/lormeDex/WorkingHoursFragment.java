/*
 * Shows the working-hours form inside the MyApp host and keeps a shade in step with scrolling.
 * onCreateView inflates the form layout and switches the host to its inner-fragment UI with the
 * working-hours label and no option menu. It then registers for scroll callbacks and calls
 * fillForm with the workingHours and setWorkHours keys. onDetach hides the label and brings the
 * option menu back.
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

public class WorkingHoursFragment extends extendAdminFragment implements View.OnClickListener,ScrollViewListener{
    static int SINGLE_APP_RESULT = 3;
    TextView txtInstallNumber,txtCouponNumber,txtPushNumber;
    BizGridAdapter adapter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp)getActivity()).setInnerFragmetUI(false,true);
        ((MyApp)getActivity()).showFinalLabel(getResources().getString(R.string.working_hours_line));
        ((MyApp)getActivity()).hideOptionMenu();
        setSpaceHeight();
        ScrollViewExt statsScroll = (ScrollViewExt) view.findViewById(R.id.mainScroll);
        statsScroll.setScrollViewListener(this);
        fillForm("workingHours", "setWorkHours", true);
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
        super.onClick(v);

    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
        // The shade is hidden only at the very top (y of 0). Any other offset, such as y of 1,
        // shows it as soon as the content scrolls.
        if(y==0)
            hideShade();
        else
            displayShade();
    }
}
