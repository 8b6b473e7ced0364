/*
 * Shows the images of a module's level entries in a three-column grid and opens a full-screen
 * slider at the tapped image. fillInfo runs on a worker thread: it calls appApi.get_levels, whose
 * return value is not kept, and posts message 2, or 0 when offline or on an exception. On the
 * handler's thread, fillMenu reads the levels from BizInfo.BizProperty, drops those without a
 * usable icon, stores the remaining icon names as the gallery and binds GalleryAdapter. Grid
 * positions and indices into imageUrls line up because both come from the same filtered list in
 * the same order.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldeto.CoverFlowAdapter;
import com.meldeto.GalleryAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class Gallery_Fragment extends extendBaseFragment {


    ArrayList<HashMap<String, String>> modulesList;
    String[] imageUrls;
    GalleryAdapter adapter;
    CoverFlowAdapter coverCoverFlowAdapter;

    /**
     * Created with the fragment, so fillMenu runs on the thread that created the fragment, where
     * views can be built.
     */
    private final mainHandler handler = new mainHandler(this);

    ArrayList<PTBizLevelData> responseLevel = new ArrayList<PTBizLevelData>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.frame_gallery, container, false);
        activity = (Activity) mainLayout.getContext();
        myInflater = inflater;
        db = new dbUtils(activity);
        if(checkOnline() != 0) {
            fillBundele();
            fillInfo();
        }
        else
            ((extendLayouts)getActivity()).globalGoBack(true);
        return mainLayout;
    }


    private void fillInfo()
    {
        setMainLabel(biz_mod_mod_name);
        new Thread(new Runnable() {
            @SuppressLint("FloatMath")
            public void run() {
                try {
                    // Connectivity is checked again on the worker thread. Being offline posts
                    // message 0 with its own message text, separate from the communication error
                    // used when an exception is thrown.
                    if(!appHelpers.isOnline(activity)){
                        apiError = activity.getResources().getString(R.string.menu_label_230);
                        handler.sendEmptyMessage(0);
                    }
                    else {
                        appApi.get_levels(biz_id, modID, ms_level_no, md_parent, appHelpers.getSession("CAT_ID", activity), appHelpers.getSession("SUB_CAT_ID", activity), activity);
                        handler.sendEmptyMessage(2);
                    }
                }
                catch (Exception e) {
                    apiError = activity.getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    private void fillMenu()
    {
        String iUrls = "";
        String separator = "";
        String biz_lvl_img = "";
        ArrayList<PTBizLevelData> deleteLevel = new ArrayList<PTBizLevelData>();
        // Levels are read back from BizInfo.BizProperty with the same module, level number and
        // parent values that fillInfo passed to get_levels.
        responseLevel = BizInfo.BizProperty.get_biz_levelsWithParams(modID, ms_level_no, md_parent);

        for (PTBizLevelData level : responseLevel) {

            biz_lvl_img = level.getLd_icon();
            // An entry with no icon or with the placeholder name is dropped. For example, icons
            // "a.png", "no_icon_levels.png" and "b.png" give iUrls "a.png,b.png" and remove the
            // second level, so grid item 1 maps to image 1, "b.png".
            if (!biz_lvl_img.equals("no_icon_levels.png") && !biz_lvl_img.equals("")) {
                iUrls += separator + String.format("%s", biz_lvl_img);
                separator = ",";
            }
            else {
                deleteLevel.add(level);
            }
        }

        // Removal happens in a second loop because removing from responseLevel while iterating it
        // with for-each would throw ConcurrentModificationException.
        for (PTBizLevelData level : deleteLevel)
            responseLevel.remove(level);

        // When no level has an icon, no adapter is attached and the grid stays empty, but progress
        // is still closed below.
        if(responseLevel.size() > 0) {

            // The icon list is stored on BizProperty and read back into imageUrls, which is the
            // array handed to the slider.
            BizInfo.BizProperty.set_biz_gallery(iUrls.split(","));
            imageUrls = BizInfo.BizProperty.get_biz_gallery();

            RecyclerView grid = (RecyclerView)mainLayout.findViewById(R.id.gridview);

            adapter = new GalleryAdapter(getActivity(), responseLevel, R.layout.layout_grid_image, new GalleryAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(PTBizLevelData item) {
                    // The tapped item's index in the filtered list is the same as its index in
                    // imageUrls.
                    startImagePagerActivity(responseLevel.indexOf(item));
                }
            }, new GalleryAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(PTBizLevelData item) {

                }
            });

            grid.setLayoutManager(new GridLayoutManager(getContext(), 3));
            grid.setAdapter(adapter);


        }

        ((extendLayouts)getActivity()).closePB();
    }

    private void startImagePagerActivity(int position) {
        Intent intent = new Intent(activity, Slider.class);
        intent.putExtra("galleryImages", imageUrls);
        intent.putExtra("galleryPosition", position);
        startActivityForResult(intent, 1);
    }

    private static class mainHandler extends Handler {
        private final WeakReference<Gallery_Fragment> fragmentReference;

        public mainHandler(Gallery_Fragment fragment) {
            fragmentReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            Gallery_Fragment fragment = fragmentReference.get();

            if (fragment != null && fragment.getActivity() != null) {

                // Message 0 shows apiError, closes progress and goes back. Message 2 builds the
                // grid; any exception from fillMenu is only printed.
                if(msg.what == 0){
                    appHelpers.mess(fragment.activity,(ViewGroup) fragment.activity.findViewById(R.id.custom_toast_layout_id), fragment.apiError, "error");
                    ((extendLayouts) fragment.getActivity()).closePB();
                    ((extendLayouts) fragment.getActivity()).globalGoBack(true);
                }
                if(msg.what == 1)
                    fragment.coverCoverFlowAdapter.notifyDataSetChanged();
                if(msg.what == 2) {
                    try {
                        fragment.fillMenu();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                super.handleMessage(msg);
            }
        }
    }

}
