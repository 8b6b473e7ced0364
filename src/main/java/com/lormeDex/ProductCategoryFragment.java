/*
 * Lets an admin view a product's categories and save them. onCreateView reads the product from
 * "product_data", sets the host activity's title and hides its add button, wires the save button
 * and calls fillList. fillList shows an empty-state message or binds the categories to a
 * RecyclerView through ProductCategoryAdapter. Pressing save disables the button and sends the
 * list to shopManager, and getResponse re-enables it and reports the result. The host activity is
 * cast to MyApp throughout.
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

import com.meldeto.ProductCategoryAdapter;
import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.PTProductObject;
import com.models.shopManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductCategoryFragment extends extendAdminFragment implements View.OnClickListener, shopManager.OnTaskComplete {
    /**
     * Request code that getResponse treats as a finished save; code 0 is treated as an error.
     */
    private static final int SAVE_PRODUCT_CATEGORY = 5;
    RecyclerView list;
    ProductCategoryAdapter adapter=null;
    PTProductObject product;
    /**
     * The same list object returned by product.getCategories; Java passes it by reference to both
     * the adapter and the save call.
     */
    ArrayList<CategoryObject> categoryList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Here view is assigned before super.onCreateView runs.
        view = inflater.inflate(R.layout.admin_cust_group_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        product = (PTProductObject) bundle.getSerializable("product_data");
        categoryList=product.getCategories();

        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(bundle.getString("title"));
        setSpaceHeight();
        ((MyApp) getActivity()).mAdd.setVisible(false);

        list=(RecyclerView) view.findViewById(R.id.listBtnList);

        LinearLayout btn_save_form=(LinearLayout)view.findViewById(R.id.btn_save_form);
        btn_save_form.setOnClickListener(this);
        // On ACTION_UP while the button lacks focus this calls performClick directly; returning
        // false leaves the event to the view's normal handling as well.
        btn_save_form.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && !view.hasFocus())
                {
                    view.performClick();
                }
                return false;
            }
        });
        fillList();
        return view;
    }

    private void fillList(){
        try{
            // With no categories a "no category" message is shown; otherwise the message view is
            // hidden.
            if (categoryList.size() == 0) {
                view.findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.noSearchResult))
                        .setText(getResources().getString(R.string.no_category));
            } else
                view.findViewById(R.id.noSearchResult).setVisibility(View.GONE);
        } catch (Exception ex) {
        }

        adapter = new ProductCategoryAdapter(
                getActivity(),
                categoryList,
                R.layout.admin_one_line_switcher,
                new ProductCategoryAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(CategoryObject item) {
                    }
                },
                new ProductCategoryAdapter.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(CategoryObject item) {
                    }
                });

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);

        // Like the order screen, the shade is hidden only while the list's vertical scroll offset
        // is 0.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.computeVerticalScrollOffset() == 0)
                    hideShade();
                else
                    displayShade();
            }
        });
        ((MyApp) getActivity()).closePB();
    }


    private void saveProductCategory() {
        ((MyApp) getActivity()).showPB("");
        shopManager cm = new shopManager(getActivity(), this);
        // Sends the app id, the product's record id and the current category list; the answer
        // comes back through getResponse.
        cm.seveProductCategoryServer(((MyApp) getActivity()).appData.getAppId(),product.getRecordId(), categoryList );
    }

    @Override
    public void getResponse(int requestCode, Object object) {
        // A response that arrives after the fragment has left its activity is dropped, since every
        // step below needs that activity.
        if (getActivity() == null) {
            return;
        }
        ((MyApp) getActivity()).closePB();
        // On error the response object is shown as a message string and the save button is made
        // clickable again.
        if (requestCode == 0) {
            appHelpers.mess(getActivity(), (ViewGroup) getActivity()
                            .findViewById(R.id.custom_toast_layout_id)
                    , (String) object, "error", false);
            view.findViewById(R.id.btn_save_form).setClickable(true);
        }
        // formeSaved is set and the button re-enabled for any reply with this code, but the saved
        // snackbar appears only when the JSON "code" is "1".
        if (requestCode == SAVE_PRODUCT_CATEGORY) {
            ((MyApp) getActivity()).formeSaved=true;
            view.findViewById(R.id.btn_save_form).setClickable(true);
            try {
                JSONObject jo = new JSONObject(object.toString());
                if (jo.getString("code").equals("1")){
                    appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved), R.color.white, Color.BLUE);
                }
            } catch (JSONException e) {
                // A reply that does not parse as JSON shows nothing to the user.
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onDetach() {
        // Restores the host UI changed in onCreateView: hides the final label and shows the add
        // button again.
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).mAdd.setVisible(true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_save_form) {
            // The button stays disabled until getResponse re-enables it, so a second tap cannot
            // start a second save; the base onClick runs for every click.
            view.setClickable(false);
            savedLocal=true;
            saveProductCategory();
        }
        super.onClick(view);
    }

}
