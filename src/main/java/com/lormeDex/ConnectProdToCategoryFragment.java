/*
 * Shows the products tied to a shop category and saves that list back to the server. onCreateView
 * reads the category and title from the arguments, then asks shopManager for the products
 * connected to the category id. Replies come to getResponse, which dispatches on the request code.
 * GET_CONNECTED_PRODUCTS fills the list, SAVE_CATEGORY_PRODUCT reports the save result, and code 0
 * shows an error text. The save button sends productsList, the same list object given to the
 * adapter, together with the app id and category id.
 */
package com.lormeDex;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldeto.CategoryProductAdapter;
import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.PTProductObject;
import com.models.shopManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connecting products to an existing shop category
 */
public class ConnectProdToCategoryFragment extends extendAdminFragment implements View.OnClickListener, shopManager.OnTaskComplete {

    RecyclerView list;
    /**
     * Both codes are matched in getResponse; code 0 is treated there as an error reply.
     */
    private static final int GET_CONNECTED_PRODUCTS = 11;
    private static final int SAVE_CATEGORY_PRODUCT = 12;

    /**
     * Replaced on each parsed reply; the list is sent in full by the save action.
     */
    ArrayList<PTProductObject>productsList;
    CategoryProductAdapter adapter = null;
    CategoryObject category;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.admin_cust_group_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        // The arguments must hold a CategoryObject under "category_data"; without it,
        // category.getId() below throws.
        Bundle bundle = this.getArguments();
        category = (CategoryObject)bundle.getSerializable("category_data");

        ((MyApp)getActivity()).setInnerFragmetUI(false, true);
        ((MyApp)getActivity()).showFinalLabel(bundle.getString("title"));
        setSpaceHeight();

        ((MyApp)getActivity()).mAdd.setVisible(false);
        list = (RecyclerView)view.findViewById(R.id.listBtnList);
        LinearLayout btn_save_form = (LinearLayout)view.findViewById(R.id.btn_save_form);
        btn_save_form.setOnClickListener(this);
        // On ACTION_UP over an unfocused button this calls performClick. Returning false lets the
        // view's own touch handling run as well.
        btn_save_form.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if ((motionEvent.getAction() == motionEvent.ACTION_UP) && (!view.hasFocus()))
                    view.performClick();
                return false;
            }
        });

        ((MyApp)getActivity()).showPB("");
        shopManager gm = new shopManager(getActivity(), this);
        // The reply comes back through getResponse under GET_CONNECTED_PRODUCTS.
        gm.getConnectedProducts(category.getId());
        return view;
    }

    private void fillList(JSONArray data){
        // A null array keeps the list already held.
        if(data != null){
            productsList = shopManager.getProductsFromJson(data);
        }

        adapter = new CategoryProductAdapter(getActivity(), productsList,
                R.layout.admin_cat_prod_element,
                new CategoryProductAdapter.OnItemClickListener() {
                    @Override public void onItemClick(PTProductObject item) {

                    }
                },
                new CategoryProductAdapter.OnItemLongClickListener() {
                    @Override public void onItemLongClick(PTProductObject item) {

                    }
                });
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);

        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // An offset of 0 means the list is at its top; the shade is shown only once it has
                // scrolled.
                if(recyclerView.computeVerticalScrollOffset() == 0){
                    hideShade();
                }else{
                    displayShade();
                }
            }
        });
        displayNoListData();
        ((MyApp)getActivity()).closePB();
    }

    /**
     * The server reply comes back through getResponse as SAVE_CATEGORY_PRODUCT, where the button
     * is made clickable again.
     */
    private void saveServiceEmploye()
    {
        ((MyApp)getActivity()).showPB("");

        shopManager cm = new shopManager(getActivity(), this);
        cm.seveCategoryProduct(((MyApp)getActivity()).appData.getAppId(), category.getId(), productsList);
    }

    /**
     * Exceptions are swallowed, for example a null productsList when no reply has been parsed,
     * leaving the label unchanged.
     */
    private void displayNoListData() {

        try {
            if (productsList.size() == 0) {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                ((TextView)getActivity().findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.no_products));
            } else {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp)getActivity()).hideFinalLabel();
        ((MyApp)getActivity()).mAdd.setVisible(true);
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.btn_save_form){
            // Blocks repeat taps until a reply arrives; getResponse re-enables the button on an
            // error or a save reply.
            v.setClickable(false);
            savedLocal = true;
            saveServiceEmploye();
        }

        // The base handler runs for every click, including the save button.
        super.onClick(v);
    }

    @Override
    public void getResponse(int requestCode, Object object) {

        // A reply that arrives after detach has no activity and is ignored.
        if (getActivity() == null) return;
        ((MyApp)getActivity()).closePB();

        // Code 0 carries the error text itself as a String in object.
        if(requestCode == 0){
            appHelpers.mess(getActivity(), (ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id), (String)object,"error", false);
            view.findViewById(R.id.btn_save_form).setClickable(true);
        }

        if(requestCode == SAVE_CATEGORY_PRODUCT){
            ((MyApp)getActivity()).formeSaved = true;
            view.findViewById(R.id.btn_save_form).setClickable(true);

            try {
                JSONObject data = new JSONObject(object.toString());
                // Code "1" is success. Otherwise the message is looked up as a string resource
                // name, and the raw name is shown when no such resource exists.
                if(data.getString("code").equals("1")){
                    appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved), R.color.white , Color.BLUE);
                }else{
                    int resId = getActivity().getResources().getIdentifier(data.getString("message"), "string", getActivity().getPackageName() );
                    appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), resId != 0 ? getResources().getString(resId) : data.getString("message"), "error", false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(requestCode == GET_CONNECTED_PRODUCTS){
            try {
                // The connected products reply is a JSON array, not an object.
                JSONArray jsMain = new JSONArray(object.toString());
                fillList(jsMain);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
