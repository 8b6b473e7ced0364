/*
 * Shows the brand edit form inside the admin host activity, which must be a MyApp. It inflates the
 * form, switches the host toolbar into inner-fragment mode with an edit-brand label, and asks the
 * shared base to fill the form for "brand" through "setBrand". A scroll listener shows or hides
 * the shade by scroll position, and detaching restores the host's label and option menu.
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

public class BrandFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener {

    BizGridAdapter adapter;

    static int SINGLE_APP_RESULT = 3;

    TextView txtInstallNumber;
    TextView txtPushNumber;
    TextView txtCouponNumber;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        // The inherited view field is set first so that the base class receives an
        // already-inflated layout when this call runs.
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.edit_brand));

        ((MyApp) getActivity()).hideOptionMenu();
        setSpaceHeight();

        ScrollViewExt mainScroll = (ScrollViewExt) view.findViewById(R.id.mainScroll);
        mainScroll.setScrollViewListener(this);

        fillForm("brand", "setBrand", true);

        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).showOptionMenu();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }


    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
        // The shade is hidden only when the vertical offset is exactly 0, the top of the scroll
        // view. Any other offset, even 1 pixel, shows it.
        if (y == 0) {
            // reached the top:
            hideShade();
        } else {
            // scrolled away from the top
            displayShade();
        }
    }

}
