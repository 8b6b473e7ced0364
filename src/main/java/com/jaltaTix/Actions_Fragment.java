/*
 * Shows the host's tab-bar actions as a themed list and runs the action behind a tapped row.
 * onCreateView fetches the tab-bar map once and keeps it in tabbarNavigationList, then fills
 * menuValues from each entry's "fu_label". menuClickDo reads the same map, using the tapped row's
 * position as its string key. An entry whose "fu_id" is "32" opens a module built from that entry,
 * and any other entry is dispatched by its "fuselector" name through Utils.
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

import devTools.dbUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Actions_Fragment extends extendBaseFragment {

    /**
     * Keys are 0-based indices as strings ("0", "1", …) and values are JSONObject entries. It is
     * written in onCreateView and read in menuClickDo outside its try, so onCreateView must run
     * first.
     */
    private HashMap<String, Object> tabbarNavigationList;
    private ArrayAdapter<String> adapter;
    private ArrayList<String> menuValues;
    private ListView MenulistView;
    ArrayList<PTNotificationObject> responseLevel = new ArrayList<PTNotificationObject>();
    ListView list;
    public boolean pagerpouse = false;
    private String usersInstallLabel = "";
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.pack_menu, container, false);
        activity = (Activity) mainLayout.getContext();
        myInflater = inflater;
        this.db = new dbUtils(activity);
        fillBundele();
        setMainLabel(this.biz_mod_mod_name);
        ((extendLayouts)getActivity()).closePB();
        MenulistView = (ListView) mainLayout.findViewById(R.id.pack_menu_list);
        pagerpouse = true;
        // Filled in an anonymous subclass's instance initializer. The loop reads keys "0" to
        // size-1 in order, so with three entries it adds the trimmed labels of "0", "1" and "2",
        // and row positions line up with map keys.
        menuValues = new ArrayList<String>(){
            private static final long serialVersionUID = -1773393753338094625L;

            {
                ArrayList<String>  exclude=new ArrayList<String>();
                exclude.add("3");
                // The list holding "3" is passed to get_tabbar with the activity, and the returned
                // map drives both the labels and the click handling.
                tabbarNavigationList = com.biz.dataManagement.BizInfo.BizProperty.get_tabbar(exclude,activity);
                int tabsNum = tabbarNavigationList.size();
                for(int i=0;i < tabsNum;i++){
                    JSONObject object= (JSONObject) tabbarNavigationList.get(i+"");
                    try {
                        add(object.getString("fu_label").trim());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        adapter = new ArrayAdapter<String>(activity, R.layout.pack_menu_item, android.R.id.text1, menuValues){

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Get the item view from ListView
                View view = super.getView(position, convertView, parent);

                // The theme's second colour is parsed and applied each time a row is bound,
                // whether the view is new or recycled.
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                tv.setTextColor(Color.parseColor(com.biz.dataManagement.BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                return view;
            }
        };

        SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter);
        animationAdapter.setAbsListView(MenulistView);
        // getViewAnimator can return null, so the 80 ms duration is set only when an animator
        // exists.
        if(animationAdapter.getViewAnimator() != null){
            animationAdapter.getViewAnimator().setAnimationDurationMillis(80);
        }
        MenulistView.setAdapter(adapter);

        MenulistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menuClickDo(position);
            }
        });

        return mainLayout;

    }

    public void menuClickDo(int menuClickPosition){
        // The row position becomes the key, so the third row reads key "2". A missing key yields
        // null, and the resulting exception from getString is caught below.
        JSONObject oneActionJSN= (JSONObject) tabbarNavigationList.get(menuClickPosition+"");
        Utils utils = new Utils(activity,this);
        try {
            if(oneActionJSN.getString("fu_id").equals("32")){
                PTBizModData selectedMod = new PTBizModData();
                // "fu_info" must be numeric. Otherwise NumberFormatException is caught below and
                // no module opens.
                selectedMod.setRow_id(Integer.parseInt(oneActionJSN.getString("fu_info")));
                selectedMod.setBiz_mod_id("32");
                selectedMod.setBiz_mod_name(oneActionJSN.getString("fu_label"));
                selectedMod.setIncludesStructure(true);
                selectedMod.setViewType(oneActionJSN.getString("fuselector"));
                utils.openModule(selectedMod,"0");
            }else{
                // The label and info are stored on Utils before callByName dispatches on the
                // "fuselector" string.
                utils.setClickedActionName(oneActionJSN.getString("fu_label").trim());
                utils.setClickedInfo(oneActionJSN.getString("fu_info").trim());
                utils.callByName(oneActionJSN.getString("fuselector"));
            }
        } catch (Exception e) { e.printStackTrace(); }

    }
    @Override
    public void onResume() {
        // The nested view is hidden before the base onResume runs, each time this screen resumes.
        showNested(false);
        super.onResume();
    }


}
