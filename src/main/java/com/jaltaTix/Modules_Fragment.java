/*
 * Shows the business's filtered modules as a list of names and opens the module the user taps.
 * Names are read from BizInfo's filtered module map with the keys "0", "1", … up to its size.
 * menuClickDo looks up the tapped row with the same position-as-key rule, so rows and map entries
 * match by index. Modules with id "7" or "17" are not opened for admin users, who get a snackbar
 * instead.
 */
package com.jaltaTix;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizModData;
import com.biz.dataManagement.PTNotificationObject;
import com.global.Utils;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;

public class Modules_Fragment extends extendBaseFragment {

    private ArrayList<String> menuValues;
    private ListView MenulistView;
    private ArrayAdapter<String> adapter;
    ListView list;
    ArrayList<PTNotificationObject> responseLevel = new ArrayList<>();
    public boolean pagerpouse = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.pack_menu, container, false);
        mainLayout = rootView;
        activity = (Activity) mainLayout.getContext();
        myInflater = inflater;
        db = new dbUtils(activity);
        fillBundele();
        setMainLabel(biz_mod_mod_name);

        ((extendLayouts) getActivity()).closePB();
        MenulistView = (ListView) mainLayout.findViewById(R.id.pack_menu_list);
        pagerpouse = true;
        // The anonymous list subclass fills itself in its initializer, one name per index key.
        // This needs the map's keys to run from "0" to size-1 without gaps.
        menuValues = new ArrayList<String>() {
            private static final long serialVersionUID = -1773393753338094625L;

            {
                for (int i = 0; i < BizInfo.BizProperty.get_filtered_biz_modules().size(); i++) {
                    PTBizModData currMod = (PTBizModData) BizInfo.BizProperty.get_filtered_biz_modules().get(String.valueOf(i));
                    String modName = currMod.getBiz_mod_name();
                    add(modName);
                }
            }
        };
        // Each row's text is recoloured with theme colour 2 every time the row view is built or
        // reused.
        adapter = new ArrayAdapter<String>(activity,R.layout.pack_menu_item,android.R.id.text1,menuValues){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                tv.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));


                return view;
            }
        };

        SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter);
        animationAdapter.setAbsListView(MenulistView);

        if (animationAdapter.getViewAnimator() != null) {
            animationAdapter.getViewAnimator().setAnimationDurationMillis(80);
        }

        MenulistView.setAdapter(adapter);

        MenulistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menuClickDo(position);
            }
        });

        return rootView;

    }
    /**
     * The tapped position is turned back into the map key. For example, row 3 reads the entry
     * under "3".
     */
    public void menuClickDo(int menuClickPosition) {
        PTBizModData selectedMod = (PTBizModData) BizInfo.BizProperty.get_filtered_biz_modules().get(String.valueOf(menuClickPosition));
        Utils utils = new Utils(activity,this);
        // For module ids "7" and "17", admins see the real_customers message instead of the
        // module. Everyone else opens it through Utils.openModule with "0".
        if (selectedMod.getBiz_mod_id().equals("7") || selectedMod.getBiz_mod_id().equals("17")) {
            if (BizInfo.BizProperty.get_is_admin())
                appHelpers.showSnackBar(getActivity().findViewById(R.id.container_main),getResources().getString(R.string.real_customers));
            else {  utils.openModule(selectedMod, "0");
            }
        }else {   utils.openModule(selectedMod, "0");}
    }
    @Override
    public void onResume() {

        // The nested view is hidden before super.onResume runs each time the fragment comes back
        // to the front.
        showNested(false);
        super.onResume();
    }


}
