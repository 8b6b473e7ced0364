/*
 * Shows an edit form for one category and reacts to the server's reply for that form. onCreateView
 * reads the CategoryObject from the arguments, sets up the activity header, and asks the base
 * class fillForm to build the "editCategory" form. The base class later delivers the reply to
 * getJSON, which goes back on success or shows a localized error. Scrolling the form toggles the
 * header shade, and detaching hides the label shown on create.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.CategoryObject;
import com.global.ScrollViewListener;
import com.talnonor.R;

import devTools.appHelpers;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

public class EditCategoryFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener {

    CategoryObject category;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = this.getArguments();
        // The arguments must carry a CategoryObject under "category_data"; it is the data handed
        // to fillForm.
        category = (CategoryObject) bundle.getSerializable("category_data");
        ((MyApp)getActivity()).setInnerFragmetUI(false, true);
        ((MyApp)getActivity()).showFinalLabel(bundle.getString("title"));
        setSpaceHeight();
        ((MyApp)getActivity()).mAdd.setVisible(false);
        ScrollViewExt statsScroll = (ScrollViewExt) view.findViewById(R.id.mainScroll);
        statsScroll.setScrollViewListener(this);
        ((MyApp)getActivity()).formeSaved = false;
        // getJSON acts only while workingOnForm equals this same "editCategory" name.
        fillForm("editCategory", "editCategory", true, category);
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
     * Every scroll position is logged; the shade is hidden only when the vertical position is
     * exactly 0.
     */
    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
        if(y == 0){ hideShade(); }
        else{ displayShade(); }
    }
    /**
     * getJSON
     * Override the getJSON method from "extendAdminFragment" class
     */
    @Override
    public void getJSON(int requestCode,String json) {
        // Returns before the base class sees the reply if the fragment is no longer attached,
        // since the code below uses the activity.
        if (getActivity() == null) return;
        super.getJSON( requestCode, json);
        try {
            // A reply that is not a JSON object, or that lacks "code", raises JSONException, which
            // is only printed.
            JSONObject jsMain= new JSONObject(json);
            switch (workingOnForm){
                case "editCategory" :
                    // On "1" the screen navigates back and then shows the saved snackbar; any code
                    // other than "1" or "-1" does nothing.
                    if (jsMain.getString("code").equals("1")) {
                        ((MyApp) getActivity()).globalGoBack();
                        appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved));
                    }
                    if (jsMain.getString("code").equals("-1")) {
                        // On "-1" the server message is used as the name of a string resource; a
                        // name with no match gives 0, and then the message text is shown as is.
                        int resId = getActivity().getResources().getIdentifier(jsMain.getString("message"), "string", getActivity().getPackageName());
                        String errorText = resId != 0 ? getResources().getString(resId) : jsMain.getString("message");
                        appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), errorText, "error", false);
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
