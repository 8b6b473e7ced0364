/*
 * Shows a business's loyalty cards in a list and opens a card's detail screen when one is tapped.
 * onCreateView sets up the view and base-fragment state, then fillData loads the cards on a worker
 * thread, from the API when online or the local DB otherwise. The worker stores its result in
 * responseCards or apiError and posts message 1 or 0 to mainHandler. The handler then builds the
 * list through fillList, or shows the error and leaves the screen.
 */
package com.jaltaTix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldeto.LoyaltyAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTLoyaltyObject;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LoyaltyCards_Fragment extends extendBaseFragment {

    RecyclerView list;
    private final mainHandler handler = new mainHandler(this);
    /**
     * Replaced wholesale by the worker thread and read by fillList only after message 1 arrives,
     * so the adapter sees the finished list.
     */
    ArrayList<PTLoyaltyObject> responseCards = new ArrayList<>();
    LoyaltyAdapter adapterLoyalty = null;


    public LoyaltyCards_Fragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ///CALL PARENT
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.frame_loyalty, container, false);
        // mainLayout and activity must be set before fillData, because the worker thread and the
        // handler read activity.
        mainLayout = rootView;
        activity = (Activity) mainLayout.getContext();
        myInflater = inflater;

        db = new dbUtils(activity);

        showNested(false);
        list = (RecyclerView) mainLayout.findViewById(R.id.listLoyalty);
        // Runs before fillInfo so values such as biz_id and biz_mod_mod_name are filled before
        // they are used for the title and the API call.
        fillBundele();
        fillInfo();
        return rootView;
    }

    private void fillInfo() {
        //ActionBars
        setMainLabel(biz_mod_mod_name);
        fillData();
    }

    private void fillData() {

        // A new progress dialog is shown only when pd already exists and is hidden; if pd is null,
        // no dialog is shown here.
        if (((extendLayouts) getActivity()).pd != null && !((extendLayouts) getActivity()).pd.isShowing()) {
            ((extendLayouts) getActivity()).pd = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.menu_label_26), true, false);
        }
        //TRY TO LOAD from API or DB
        Thread fetchRemoteDataThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // Online state picks the source; both branches replace responseCards with the
                    // returned list.
                    if (appHelpers.isOnline(activity)) { //LOAD FROM API

                        responseCards = appApi.get_loyalty(biz_id, activity);

                    } else {  //LOAD FROM DB
                        responseCards = BizInfo.get_loyaltys_db(activity);
                    }
                    // Sent from the worker thread; the list is built only when mainHandler handles
                    // this message.
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {

                    // Any exception from either source ends here, so the handler shows a generic
                    // communication error.
                    apiError = activity.getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }
            }
        });

        fetchRemoteDataThread.start();
    }

    private void fillList() {
        // Built anew on each successful load, binding the current responseCards to the
        // RecyclerView.
        adapterLoyalty = new LoyaltyAdapter(activity, responseCards, new LoyaltyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PTLoyaltyObject item) {
                //OPEN CARD FRAGMENT

                Bundle bundle = new Bundle();
                bundle.putString("Label", item.getHeader().trim());
                bundle.putString("Layout", "coupon");
                bundle.putString("ms_view_type", "Loyalty_Info");
                bundle.putInt("workingOnLocal", workingOnLocal);
                bundle.putString("modID", modID);
                bundle.putString("biz_id", biz_id);
                bundle.putString("biz_num_mod", biz_num_mod);

                // Removes backslash escapes before quotes, so a header such as Joe\'s becomes
                // Joe's for the detail screen's title.
                bundle.putString("biz_mod_mod_name", item.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                // Passes the whole card, so the detail fragment needs no second load.
                bundle.putSerializable("card_data", item);

                ((extendLayouts) getActivity()).changeFragment(bundle);

            }
        }, new LoyaltyAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(PTLoyaltyObject item) {

            }
        });
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapterLoyalty);

        ((extendLayouts) getActivity()).closePB();


    }

    @Override
    public void onPause() {

        super.onPause();
    }

    private static class mainHandler extends Handler {

        /**
         * A weak reference keeps pending messages from holding a fragment that has been destroyed.
         */
        private final WeakReference<LoyaltyCards_Fragment> myClassWeakReference;

        public mainHandler(LoyaltyCards_Fragment myClassInstance) {
            myClassWeakReference = new WeakReference<LoyaltyCards_Fragment>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            LoyaltyCards_Fragment myClass = myClassWeakReference.get();
            // Skips both results if the fragment was collected or detached, since the code below
            // needs its activity.
            if (myClass != null && myClass.getActivity() != null) {

                //API ERROR
                if (msg.what == 0) {
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    ((extendLayouts) myClass.getActivity()).closePB();
                    ((extendLayouts) myClass.getActivity()).globalGoBack(true);
                }
                //LOAD DATA AND LIST
                if (msg.what == 1) {
                    myClass.fillList();
                }
                super.handleMessage(msg);
            }


        }
    }

}
