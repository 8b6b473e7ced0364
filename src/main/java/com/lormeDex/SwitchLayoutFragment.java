/*
 * Admin screen for choosing one of four app layouts. onCreateView wires the four layout tiles and
 * highlights the layout stored in appData. A tap highlights the chosen tile and, when online,
 * sends a setLayout request through apiClass. getJSON handles the reply: on success it stores the
 * new layout id in appData, navigates back and shows a confirmation. Scrolling toggles a shade
 * that is shown whenever the content is not at the top.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.global.ScrollViewListener;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

public class SwitchLayoutFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener, apiClass.OnJsonComplete {
    static int SINGLE_APP_RESULT = 3;
    TextView txtCouponNumber, txtInstallNumber, txtPushNumber;
    BizGridAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited view field is assigned before super.onCreateView runs, so the field
        // already holds this layout during that call.
        view = inflater.inflate(R.layout.admin_preview_layout_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.switch_layout_line));
        ((MyApp) getActivity()).hideOptionMenu();
        setSpaceHeight();
        view.findViewById(R.id.layout1).setOnClickListener(this);
        view.findViewById(R.id.layout2).setOnClickListener(this);
        view.findViewById(R.id.layout3).setOnClickListener(this);
        view.findViewById(R.id.layout4).setOnClickListener(this);
        ScrollViewExt statsScroll = (ScrollViewExt) view.findViewById(R.id.mainScroll);
        statsScroll.setScrollViewListener(this);
        setSelectedLayout(((MyApp) getActivity()).appData.getAppLayout());
        return view;
    }

    /**
     * Resets all four images to their plain drawables, then marks one as selected by building
     * resource names from the id. For example, id "3" resolves to drawable layout_3_selected and
     * view img3.
     */
    private void setSelectedLayout(String id) {
        ((ImageView) view.findViewById(R.id.img1)).setImageResource(R.drawable.layout_1);
        ((ImageView) view.findViewById(R.id.img2)).setImageResource(R.drawable.layout_2);
        ((ImageView) view.findViewById(R.id.img3)).setImageResource(R.drawable.layout_3);
        ((ImageView) view.findViewById(R.id.img4)).setImageResource(R.drawable.layout_4);
        int resDrawble = getResources().getIdentifier(String.format("layout_%s_selected", id), "drawable", getContext().getPackageName());
        int resImgID = getResources().getIdentifier(String.format("img%s", id), "id", getContext().getPackageName());
        ((ImageView) view.findViewById(resImgID)).setImageResource(resDrawble);
    }

    private void changeLayout(String id) {
        // The tile is highlighted before the request is sent. It therefore shows the new choice
        // even when offline or when the server later rejects it.
        setSelectedLayout(id);
        if (appHelpers.isOnline(getContext())) {
            ((MyApp) getActivity()).showPB("");
            apiClass api = new apiClass(SET_LAYOUT, SwitchLayoutFragment.this, getContext());
            // The base URL comes from the "talnonorUrl" session value. The query carries the
            // action, the app id from appData and the chosen layout id.
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&layout_id=%s", appHelpers.getSession("talnonorUrl", getContext()), "setLayout", ((MyApp) getActivity()).appData.getAppId(), id);
            api.execute(apiURL, null);
        } else {
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
    }

    @Override
    public void onDetach() {
        // Restores the label and option menu that onCreateView hid or changed.
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).showOptionMenu();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.layout1 || v.getId() == R.id.layout2 || v.getId() == R.id.layout3 || v.getId() == R.id.layout4) {
            // Each tile's tag holds its layout id, which must match the img and layout_ resource
            // suffixes.
            changeLayout(v.getTag().toString());
        }
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
        // The shade is hidden only at the very top (y == 0).
        if (y == 0) {
            hideShade();
        } else {
            displayShade();
        }
    }

    @Override
    public void getJSON(int requestCode, String json) {
        // The reply can arrive after the fragment has left its activity; without this check, the
        // casts to MyApp below would run against a null activity.
        if (getActivity() == null) return;
        ((MyApp)getActivity()).closePB();
        if (requestCode == SERVER_ERROR) {
            appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }
        if (requestCode == SET_LAYOUT) {
            try {
                JSONObject jsMain = new JSONObject(json);
                // The result is compared as a string. Any value other than "1" leaves the stored
                // layout unchanged and shows no message.
                if (jsMain.getString("result").equals("1")) {
                    ((MyApp)getActivity()).appData.setAppLayout(jsMain.getString("layout_id"));
                    ((MyApp) getActivity()).globalGoBack();
                    appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved));
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged; the progress bar has already been closed above.
                e.printStackTrace();
            }
        }
    }
}
