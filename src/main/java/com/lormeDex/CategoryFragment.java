/*
 * Lists sub-categories for the admin registration flow and opens SelectorFragment when one is
 * picked. onCreateView clears the registration name, website and page id, sets the container
 * background, and then either rebuilds rows from the cached categoryObjectsArray or requests the
 * list from the server. The server answer arrives in getJSON, which parses the "rows" array into
 * SubCategoryData objects and hands them to fillCategoryData. fillCategoryData inflates one row
 * per category, so myInflater and containerView must be set before it runs. A row click stores its
 * sub-category id in registerCategory before the next fragment opens.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.SubCategoryData;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryFragment extends extendAdminFragment implements View.OnClickListener, apiClass.OnJsonComplete {

    LinearLayout containerView;

    PTAppData lastSelectedAppData;
    BizGridAdapter adapter;

    ArrayList<SubCategoryData> categoryObjectsArray;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflater and parent are kept in fields because fillCategoryData inflates rows later,
        // possibly from the network callback after this method has returned.
        myInflater = inflater;
        myViewGroup = container;
        view = inflater.inflate(R.layout.admin_preview_category_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        // Each time this view is created, earlier registration answers are reset to empty strings.
        registerAppName = "";
        registerWebsite = "";
        registerfbPageID = "";

        RelativeLayout back = (RelativeLayout) getActivity().findViewById(R.id.fragmentContainer);
        appHelpers.setBackgroundDrawableToObject(back, ContextCompat.getDrawable(getActivity(), R.drawable.admin_back_category));

        view.findViewById(R.id.adminBackArrow).setOnClickListener(this);

        containerView = (LinearLayout) view.findViewById(R.id.containerView);

        // A list kept from an earlier view of the same fragment instance is reused without a new
        // request.
        if (categoryObjectsArray != null) {
            fillCategoryData();
        } else {
            if (appHelpers.isOnline(getContext())) {
                apiClass api = new apiClass(GET_CATEGORY_LIST, this, getContext());
                String apiURL = String.format("%s/api/get_subs.php?1=1", appHelpers.getSession("talnonorUrl", getContext()));
                // The result comes back through getJSON with request id GET_CATEGORY_LIST.
                api.execute(apiURL, null);
            } else {
                // When offline, only a toast is shown, and no rows are built.
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
            }
        }

        return view;
    }

    private void fillCategoryData() {

        String registerUser = CategoryFragment.registerUser;

        View categoryLayout;
        TextView catNameText;


        for (int i = 0; i < categoryObjectsArray.size(); i++) {
            SubCategoryData currentCategoryObj = categoryObjectsArray.get(i);

            categoryLayout = myInflater.inflate(R.layout.admin_preview_category_element, myViewGroup, false);
            // The category object is stored as the row's tag, so the click listener reads back the
            // category of the row actually tapped.
            categoryLayout.setTag(currentCategoryObj);
            catNameText = (TextView) categoryLayout.findViewById(R.id.categoryNameText);

            catNameText.setText(currentCategoryObj.getSubCatName());

            categoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubCategoryData currentCategoryObj = (SubCategoryData) v.getTag();
                    // The chosen sub-category id is written to the shared registerCategory field
                    // before SelectorFragment opens, so that field already holds the choice when
                    // the next screen starts.
                    registerCategory = currentCategoryObj.getSubCatId();
                    ((AdminPreview) getActivity()).openFragment("SelectorFragment", true);
                }
            });

            containerView.addView(categoryLayout);
        }

        // Any exception from casting the host to AdminPreview or from closing the progress
        // indicator is ignored, so row building never fails at this last step.
        try {
            ((AdminPreview) getActivity()).closePB();
        } catch (Exception e) {
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.adminBackArrow) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            // With one back-stack entry left, this screen is the first one, so back closes the
            // activity instead of popping to an empty container.
            if (fm.getBackStackEntryCount() == 1) {
                getActivity().finish();
            } else {
                getActivity().getSupportFragmentManager()
                        .popBackStack();
            }
        }
    }

    public void getJSON(int RequestID, String Json) {
        if (RequestID == GET_CATEGORY_LIST) {
            ArrayList<SubCategoryData> categoriesList = new ArrayList<SubCategoryData>();

            // An empty body, "0" or "Not Found" counts as no data; the empty list is still
            // assigned and rendered below, which still closes the progress indicator.
            if (!Json.equals("") && !Json.equalsIgnoreCase("0") && !Json.equalsIgnoreCase("Not Found")) {
                // A parse failure stops the loop at the failing row; rows already added are kept.
                // For example, an error on the third row leaves two categories.
                try {
                    JSONObject json = new JSONObject(Json);
                    JSONArray jsCatList = json.getJSONArray("rows");

                    for (int i = 0; i < jsCatList.length(); i++) {
                        JSONObject jsOneCat = jsCatList.getJSONObject(i);
                        SubCategoryData newCatObj = new SubCategoryData();
                        newCatObj.setSubCatId(jsOneCat.getString("sub_cat_id"));
                        newCatObj.setSubCatName(jsOneCat.getString("sub_cat_name"));
                        categoriesList.add(newCatObj);
                    }
                } catch (Exception e) {
                }
            }

            categoryObjectsArray = categoriesList;
            fillCategoryData();
        }
    }
}
