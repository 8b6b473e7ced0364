/*
 * Opens the "editGroup" form for one customer group taken from the "group_data" argument. It uses
 * the same activity setup as the other form fragments: the final label is shown, the add button is
 * hidden and formeSaved is reset. Scrolling toggles the header shade, and detaching hides the
 * label.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.CustomerGroup;
import com.global.ScrollViewListener;
import com.talnonor.R;

import ui.objects.ScrollViewExt;

public class EditGroupFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener {

    CustomerGroup group;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = this.getArguments();
        // The arguments must carry a CustomerGroup under "group_data"; that object is the data
        // fillForm builds the form from.
        group = (CustomerGroup) bundle.getSerializable("group_data");
        ((MyApp)getActivity()).setInnerFragmetUI(false, true);
        ((MyApp)getActivity()).showFinalLabel(bundle.getString("title"));
        setSpaceHeight();
        ((MyApp)getActivity()).mAdd.setVisible(false);
        ScrollViewExt statsScroll = (ScrollViewExt) view.findViewById(R.id.mainScroll);
        statsScroll.setScrollViewListener(this);
        ((MyApp)getActivity()).formeSaved = false;
        fillForm("editGroup", "editGroup", true, group);
        return view;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp)getActivity()).hideFinalLabel();
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
    /**
     * Logs each scroll, and shows the header shade unless the form is at vertical position 0.
     */
    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
        if(y == 0){ hideShade(); }
        else{ displayShade(); }
    }
}
