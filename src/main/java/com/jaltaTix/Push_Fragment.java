/*
 * Lists the business's stored push notifications and routes a tapped one to its target screen.
 * onCreateView loads the messages from pushManager with a direct call, fills the RecyclerView and
 * hides the progress bar. A tap first builds a bundle describing the target, using defaults for
 * missing fields, and marks the push as opened on the server. When online, it then opens the PopUp
 * activity, shows the text as a toast, or swaps fragments, depending on the push type. onPause
 * pauses the inherited web views through reflection.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldeto.PushAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTNotificationObject;
import com.models.pushManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.dbUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Push_Fragment extends extendBaseFragment {
    RecyclerView list;

    private final mainHandler handler = new mainHandler(this);
    ArrayList<PTNotificationObject> responseLevel = new ArrayList<PTNotificationObject>();
    PushAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view =  inflater.inflate(R.layout.frame_list, container,false);

        mainLayout = view;
        // The activity is taken from the inflated view's context.
        activity = (Activity)mainLayout.getContext();
        myInflater = inflater;

        db = new dbUtils(activity);
        showNested(false);

        list = (RecyclerView)mainLayout.findViewById(R.id.listBtnList);

        ColorDrawable divider = new ColorDrawable(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        this.fillBundele();
        this.setMainLabel(biz_mod_mod_name);

        // A direct call inside view creation, so the list is ready before fillList builds the
        // adapter.
        responseLevel = pushManager.get_push_messages(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), 9999);

        this.fillList();
        this.fillCustData(false);
        return view;
    }

    //##############################################################################################
    /*Fill Data*/
    //##############################################################################################
    private void fillList(){
        adapter = new PushAdapter(activity, this.responseLevel, R.layout.personal_zone_push_layout, new PushAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PTNotificationObject item) {
                String parent = "";
                // External id wins when present; for example, an empty external id with push id 57
                // gives parent "57".
                if(appHelpers.isNullOrEmpty(item.getExternal_id())){parent = String.valueOf(item.getPushId());} else{parent = item.getExternal_id();}

                Bundle bundle = new Bundle();
                bundle.putString("Layout", "push");
                // Missing fields fall back to view "Info", module "29" and level "1".
                bundle.putString("ms_view_type", appHelpers.isNullOrEmpty(item.getOpen_view()) ? "Info" : item.getOpen_view());
                bundle.putString("modID", appHelpers.isNullOrEmpty(item.getMod_id()) ? "29" : item.getMod_id());
                bundle.putString("ms_level_no", appHelpers.isNullOrEmpty(item.getLevel()) ? "1" : item.getLevel());
                bundle.putString("biz_id", biz_id);
                bundle.putString("biz_num_mod", biz_num_mod);
                // parent becomes md_parent, which PopUp reads from its extras to request the
                // greeting.
                bundle.putString("md_parent", parent);
                bundle.putString("biz_mod_mod_name", item.getMessage());
                bundle.putString("frompush", "1");

                pushManager pushManager = new pushManager();
                // The push is marked opened before the connectivity check, so this call is made
                // even when offline.
                pushManager.markPushAsOpenedOnServer(parent);

                if(appHelpers.isOnline(activity)){
                    // Types "6" and "7" open the full-screen PopUp with the same bundle, sliding
                    // up over this screen; getType must be non-null.
                    if(item.getType().equals("6") ||item.getType().equals("7")){
                        Intent i = new Intent(activity, PopUp.class);
                        i.putExtras(bundle);
                        startActivity(i);
                        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                    }else if (item.getType().equals("-1")){
                        appHelpers.mess(getActivity(),(ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), item.getMessage(), "error", false);
                    }
                    else {
                        ((extendLayouts) getActivity()).changeFragment(bundle, true);
                    }
                }
                else{
                    // When offline, the message text is shown as a toast instead of opening
                    // anything.
                    appHelpers.mess(getActivity(),(ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id), item.getMessage(), "error", false);
                }
            }
        }, new PushAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(PTNotificationObject item) {
            }
        });

        // A vertical list, one notification per row.
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);

        ((extendLayouts)getActivity()).closePB();
    }

    @Override
    public void onPause() {
        // WebView.onPause is called through reflection on each inherited web view that is set.
        // Failures are logged only when they carry a message, and pausing continues.
        if(webView != null){
            try {
                Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
            } catch(Exception e){if(e.getMessage() != null){Log.e("error", e.getMessage());}}
        }

        if(webViewAudio != null){
            try {
                Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webViewAudio, (Object[]) null);
            } catch(Exception e){if(e.getMessage() != null){Log.e("error", e.getMessage());}}
        }
        super.onPause();
    }

    //##############################################################################################
    /*Handlers*/
    //##############################################################################################
    private static class mainHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep the fragment alive.
         */
        private final WeakReference<Push_Fragment> myClassWeakReference;

        public mainHandler(Push_Fragment myClassInstance) {
            myClassWeakReference = new WeakReference<Push_Fragment>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            Push_Fragment myClass = myClassWeakReference.get();
            // Unlike the handler in Products_Fragment, it checks only that the fragment still
            // exists, not that its activity is attached.
            if (myClass != null) {
                if(msg.what==0){
                    // Message 0 shows the stored apiError and navigates back.
                    appHelpers.mess(myClass.activity, (ViewGroup)myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    ((extendLayouts)myClass.getActivity()).globalGoBack(true);
                }
                super.handleMessage(msg);
            }
        }
    }
}
