/*
 * Shows the admin list of coupons. On creating its view it sets up the host activity's chrome and
 * an add action, then either loads coupons from the server or reuses the list it already holds.
 * Server data arrives through getResponse and is parsed into couponsList by fillList, which also
 * builds an AdminCouponsAdapter whose callback reports deletions, errors or a tap to edit. Both
 * the add action and the edit tap open CouponFragment with a title and a coupon in the bundle.
 * onDetach reverses the activity changes made in onCreateView.
 */
package com.lormeDex;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldeto.AdminCouponsAdapter;
import com.biz.dataManagement.PTCouponObject;
import com.models.couponManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CouponsFragment extends extendAdminFragment implements View.OnClickListener,couponManager.OnTaskComplete {

    /**
     * Request code checked in getResponse; only a response carrying this code is parsed as the
     * coupon list.
     */
    static int GET_COUPONS = 1;
    RecyclerView list;
    AdminCouponsAdapter adapter;
    /**
     * Kept across view recreation so a later onCreateView can refill the list without a server
     * call; it is null until the first response is parsed.
     */
    ArrayList<PTCouponObject> couponsList;
    
        
	public CouponsFragment() {
		adapter = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getArguments();
	}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            
            // The view is assigned first so it exists for the steps below, including the later
            // lookup of the RecyclerView.
            view = inflater.inflate(R.layout.admin_preview_list_fragment, container,false);
            super.onCreateView(inflater, container, savedInstanceState);  
            ((MyApp)getActivity()).setInnerFragmetUI(false, true);
            ((MyApp)getActivity()).showFinalLabel(getResources().getString(R.string.coupons));
            ((MyApp)getActivity()).hideOptionMenu();
            ((MyApp) getActivity()).showFAB();
            this.setSpaceHeight();
           ((MyApp)getActivity()).mAdd.setVisible(true);
           
           // change color of the optionMenu
            Drawable prevIcon = ((MyApp)getActivity()).mAdd.getIcon();
            if (prevIcon != null) {
                // mutate gives this drawable its own state, so the color filter does not spread to
                // other users of the same icon resource.
                Drawable newIcon = prevIcon.mutate();
                newIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.adminBlueDark), PorterDuff.Mode.MULTIPLY);
                ((MyApp)getActivity()).mAdd.setIcon(newIcon);
            }
           
           ((MyApp)getActivity()).mAdd.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
               public boolean onMenuItemClick(MenuItem item){
                    // A blank coupon with record id "0" stands for a new coupon; it carries the
                    // app's symbol and symbol id taken from appData.
                    PTCouponObject item1 = new PTCouponObject();
                    item1.setRecordId("0");
                    item1.setSymbol(((MyApp)getActivity()).appData.getSymbol());
                    item1.setSymbolId(((MyApp)getActivity()).appData.getSymbolId());
                   
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getActivity().getResources().getString(R.string.add_coupon));
                    bundle.putSerializable("coupon_data", item1);
                    
                    ((MyApp) getActivity()).openFragment("CouponFragment", true, bundle);             
                            
                    // Returning false reports the click as not consumed.
                    return false;
               }
             });
           
            
            list = (RecyclerView) view.findViewById(R.id.listBtnList);
           

           
            // init the list
            if ((couponsList == null)||(((MyApp)getActivity()).formeSaved == true)){
                ((MyApp)getActivity()).showPB("");
                // Fetches when nothing is cached or when the activity's formeSaved flag is set;
                // the result comes back later through getResponse, which closes the progress bar.
                couponManager gm = new couponManager(getActivity(),this);
                gm.getCouponsFromServer();
            }
            else{
                // Passing null keeps the cached couponsList and only rebuilds the adapter around
                // it.
                fillList(null);
            }


            return view;
    }

	
    
    
    /**
     * A non-null array replaces couponsList and null reuses it. Each call builds a new adapter and
     * adds another scroll listener, then updates the empty-list message and closes the progress
     * bar.
     */
    private void fillList(JSONArray data){
        if (data != null){
            couponsList = couponManager.getCouponsFromJson(data);
        }
        
        adapter = new AdminCouponsAdapter(getActivity(),couponsList,R.layout.coupons_admin_selector, new AdminCouponsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PTCouponObject item, int pos, String message) {  
                // pos works as a code: -1 after a deletion, -2 for an error whose message may name
                // a string resource, and any other value for a tap that opens the coupon for
                // editing.
                if (pos == -1){
                    displayNoListData();
                    appHelpers.showSnackBar(view, getResources().getString(R.string.coupon_deleted));
                }
                else if (pos == -2){
                    // getIdentifier returns 0 when no string resource has that name, so a message
                    // that is not a resource name is shown as it is.
                    int resId = getActivity().getResources().getIdentifier(message, 
                        "string", getActivity().getPackageName());
                    appHelpers.mess(getActivity(),(ViewGroup) view.findViewById(R.id.custom_toast_layout_id),resId != 0 ? getResources().getString( resId) : message, "error",false);
                }
                else{
                    Bundle bundle = new Bundle();
                    bundle.putString("title",getResources().getString(R.string.edit_coupon));
                    bundle.putSerializable("coupon_data", item);

                    ((MyApp) getActivity()).openFragment("CouponFragment", true, bundle);
                }

            }
        });
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setNestedScrollingEnabled(false);

        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // An offset of 0 means the list is at its top, so the shade is hidden; any other
                // offset shows it.
                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    hideShade();
                } else {
                    displayShade();
                }
            }
        });
        this.displayNoListData();
        ((MyApp)getActivity()).closePB();
    }
    
     /**
      * Shows the no-result label with its text when couponsList is empty and hides it otherwise;
      * any exception, such as a null list or a missing view, is swallowed.
      */
     private void displayNoListData(){
            try {
                if (couponsList.size() == 0) {
                    (getActivity().findViewById(R.id.noSearchResult)).setVisibility(View.VISIBLE);

                    ((TextView) getActivity().findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.menu_label_111));
                } else {
                    (getActivity().findViewById(R.id.noSearchResult)).setVisibility(View.GONE);
                }
            }
            catch (Exception e){}
    }

    @Override
    public void onPause(){
        super.onPause();

    }

    @Override
    public void onDetach(){
        // Undoes what onCreateView set on the activity: the label, the option menu and the add
        // item.
        super.onDetach();
        ((MyApp)getActivity()).hideFinalLabel();
        ((MyApp)getActivity()).showOptionMenu();
        ((MyApp)getActivity()).mAdd.setVisible(false);
    }



    @Override
    public void getResponse(int requestCode, Object response) {
        
        // A response that arrives after the fragment has left its activity is dropped, since every
        // step below needs the activity.
        if (getActivity() == null) return;
        ((MyApp)getActivity()).closePB();

        if(requestCode == GET_COUPONS){
            try
            {

                // The response's string form must be a JSON array; a parse failure leaves the list
                // as it was.
                JSONArray jsMain = new JSONArray(response.toString());
                fillList(jsMain);

            }
            catch (JSONException e) {
                        e.printStackTrace();                    
            }
        }
       
    }
}
