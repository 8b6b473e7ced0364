/*
 * Shows the admin list of product categories and routes each add or edit action to
 * EditCategoryFragment. onCreateView sets up the host toolbar, tints and wires the host's add
 * item, and then either reuses categoryList or starts shopManager's server fetch. The fetch result
 * comes back through getResponse, which parses a JSONArray and calls fillList. fillList builds the
 * adapter, whose item callback uses sentinel positions for deletions and errors. onDetach hides
 * the add item and restores the host's label and menu.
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

import com.meldeto.AdminCategoryAdapter;
import com.biz.dataManagement.CategoryObject;
import com.models.shopManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class CategoryProductFragment extends extendAdminFragment implements View.OnClickListener, shopManager.OnTaskComplete {
    /**
     * getResponse acts only on results carrying this request id.
     */
    private static final int GET_CATEGORY = 8;

    RecyclerView list;
    ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<>();
    ArrayList<CategoryObject> categoryList;
    AdminCategoryAdapter adapter = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.admin_preview_list_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).setInnerFragmetUI(false, true);

        ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.menu_label_141));
        ((MyApp) getActivity()).hideOptionMenu();
        ((MyApp) getActivity()).showFAB();
        setSpaceHeight();

        ((MyApp) getActivity()).mAdd.setVisible(true);

        // mutate() gives this icon its own drawable state, so the tint is not carried over to
        // other drawables loaded from the same resource.
        Drawable prevIcon = ((MyApp) getActivity()).mAdd.getIcon();
        if (prevIcon != null) {

            Drawable newIcon = prevIcon.mutate();
            newIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.adminBlueDark), PorterDuff.Mode.MULTIPLY);
            ((MyApp) getActivity()).mAdd.setIcon(newIcon);
        }

        ((MyApp) getActivity()).mAdd.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // A new, empty CategoryObject is passed as category_data, so the edit screen opens
                // in add mode under the add-category title.
                CategoryObject item2 = new CategoryObject();

                Bundle bundle = new Bundle();
                bundle.putString("title", getActivity().getResources().getString(R.string.add_category));

                bundle.putSerializable("category_data", item2);

                ((MyApp) getActivity()).openFragment("EditCategoryFragment", true, bundle);


                // Returning false leaves the click unconsumed, so normal menu handling still runs
                // after the fragment opens.
                return false;
            }
        });


        list = (RecyclerView) view.findViewById(R.id.listBtnList);

        // The cached list is reused only when it exists and the host's formeSaved flag is false;
        // otherwise the list is fetched again, with a progress indicator.
        if (categoryList != null && !((MyApp) getActivity()).formeSaved) {
            fillList(null);
        } else {
            ((MyApp) getActivity()).showPB("");
            shopManager gm = new shopManager(getActivity(), this);
            gm.getCategoriesFromServer();
        }

        return view;
    }

    private void fillList(JSONArray data) {
        // With null data, the current categoryList is shown again; a JSONArray replaces it with
        // the categories parsed by shopManager.
        if (data != null) {
            categoryList = shopManager.getCategories(data);
        }
        adapter = new AdminCategoryAdapter(getActivity(), categoryList, R.layout.employee_selector,new AdminCategoryAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(CategoryObject item, int position,String message) {
                // Position -1 reports a deleted category, so only the empty-state check and a
                // snackbar run. Position -2 carries an error message, and any other position is a
                // real row to edit.
                if(position == -1){
                    displayNoListData();
                    appHelpers.showSnackBar(view,getResources().getString(R.string.category_deleted));
                }else if(position == -2){
                    // getIdentifier returns 0 when the name is unknown. The name itself is then
                    // shown.
                    int resId = getActivity().getResources().getIdentifier(message, "string",
                            getActivity().getPackageName());
                    appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), resId != 0 ? getResources().getString(resId) : message, "error", false);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getActivity().getResources().getString(R.string.edit_category));

                    bundle.putSerializable("category_data", item);

                    ((MyApp) getActivity()).openFragment("EditCategoryFragment", true, bundle);
                }
            }
        });
        // Each call installs a fresh layout manager and adapter, so a reload fully replaces the
        // rows shown.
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
                // computeVerticalScrollOffset() is 0 only at the very top, so the shade is shown
                // after any scroll down.
                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    // reached the top:
                    hideShade();
                } else {
                    // scrolled away from the top
                    displayShade();
                }
            }
        });

        // The empty-state label is checked only after the adapter is set, so it reflects the list
        // just shown.
        displayNoListData();
        ((MyApp) getActivity()).closePB();
    }

    private void displayNoListData() {
        // The try block covers a null categoryList and a missing noSearchResult view; in either
        // case, nothing is shown or hidden.
        try {
            if (categoryList.size() == 0) {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                ((TextView) getActivity().findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.no_category));
            } else {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).showOptionMenu();
        ((MyApp) getActivity()).mAdd.setVisible(false);
    }

    @Override
    public void getResponse(int requestID, Object result) {
        // The callback can arrive after the fragment has detached; with no activity, the result is
        // dropped.
        if (getActivity() == null) return;
        ((MyApp) getActivity()).closePB();
        if (requestID == GET_CATEGORY) {
            JSONArray jsMain;

            try {
                // On malformed JSON, the stack trace is printed and the list is left as it was,
                // with the progress indicator already closed.
                jsMain = new JSONArray(result.toString());
                fillList(jsMain);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
