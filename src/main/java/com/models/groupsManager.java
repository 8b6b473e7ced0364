/*
 * Loads and deletes customer groups through the app_admin endpoint and turns group JSON into
 * CustomerGroup objects. Both requests need the activity to be a MyApp, which supplies the
 * progress indicator and the app id sent as bizid, and both hand their raw output to the listener
 * through getJSON by request code. getGroups and conectedCustomers use no instance state.
 */
package com.models;

import android.app.Activity;
import android.view.ViewGroup;

import com.lormeDex.MyApp;
import com.biz.dataManagement.CustomerGroup;
import com.biz.dataManagement.PTCustomer;
import com.global.TalnonorApplication;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class groupsManager implements apiClass.OnJsonComplete {
    private Activity activity;
	private OnTaskComplete listener;
    private static final int GET_GROUPS = 1;
    private static final int DELETE_GROUP = 2;
    /**
     * Shares the getJSON callback with the two request codes; getJSON shows an error for it
     * instead of forwarding it.
     */
    private static final int SERVER_ERROR = 0;

	/**
	 * Leaves activity and listener null, which suits only getGroups and conectedCustomers.
	 */
	public groupsManager(){
		
	}

    public groupsManager(Activity ac,OnTaskComplete callback) {
        listener=(OnTaskComplete)callback;
        activity=ac;
    }
	
	public static interface OnTaskComplete{
		public void getResponse(int r,Object o);
	}

    /**
     * The progress indicator is shown before the request is sent; when offline nothing is sent and
     * only the message appears.
     */
    public void getGroupsFromServer(){

        if(appHelpers.isOnline(TalnonorApplication.getAppContext())){
            ((MyApp) activity).showPB("");
            apiClass api=new apiClass(GET_GROUPS,this, TalnonorApplication.getAppContext());
            String apiURL=String.format("%s/api/app_admin.php?action=%s&bizid=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext())
                    ,"getGroupsList"
                    ,((MyApp) activity).appData.getAppId());
            api.execute(apiURL,null);
        }else{
            appHelpers.mess(
                    activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet),
                    "error");
        }

    }

    /**
     * groupId goes into the query as given, and the reply comes back under DELETE_GROUP.
     */
    public void deleteGroup(String groupId){

        if(appHelpers.isOnline(TalnonorApplication.getAppContext())){
            ((MyApp) activity).showPB("");
            apiClass api=new apiClass(DELETE_GROUP,this, TalnonorApplication.getAppContext());
            String apiURL=String.format("%s/api/app_admin.php?action=%s&bizid=%s&groupid=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext())
                    ,"deleteGroup"
                    ,((MyApp) activity).appData.getAppId()
                    ,groupId);
            api.execute(apiURL,null);
        }else{
            appHelpers.mess(
                    activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet),
                    "error");
        }

    }

	/**
	 * Each entry must have cg_id, cg_name, cg_description, connected and customers; a missing key
	 * drops only that entry. connected is true only for "1", and customers is kept as the raw JSON
	 * array.
	 */
	public static ArrayList<CustomerGroup> getGroups(JSONArray groups){

		ArrayList<CustomerGroup> data=new ArrayList<CustomerGroup>();

        for(int i=0; i<groups.length(); i++){
            try{

                JSONObject groupData = groups.getJSONObject(i);

                CustomerGroup custGroup = new CustomerGroup();
                custGroup.setId(groupData.getString("cg_id"));
                custGroup.setName(groupData.getString("cg_name"));
                custGroup.setDescription(groupData.getString("cg_description"));
                custGroup.setConnected(groupData.getString("connected").equals("1") ? true : false);
                custGroup.setCustomers(groupData.getJSONArray("customers"));

                data.add(custGroup);

            }catch(Exception e){
                e.printStackTrace();
            }
        }

        return data;

	}

    /**
     * Counts customers flagged as group-connected; an empty list gives 0.
     */
    public int conectedCustomers(ArrayList<PTCustomer> data){

        int numberOfConectedCustomers = 0;

        for(PTCustomer customer : data){
            if(customer.isGroup_connected()){
                numberOfConectedCustomers++;
            }
        }

        return numberOfConectedCustomers;

    }
    @Override
    public void getJSON(int requestCode,String output) {
        if(requestCode==SERVER_ERROR){
            ((MyApp) activity).closePB();
            appHelpers.mess(
                    activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.comunication_error),
                    "error");
        }

        if(requestCode==GET_GROUPS){
            if(listener!=null)listener.getResponse(GET_GROUPS, output);
        }

        if(requestCode==DELETE_GROUP){
            if(listener!=null)listener.getResponse(DELETE_GROUP, output);
        }

    }
}
