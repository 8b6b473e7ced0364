/*
 * Shows the admin product list in a RecyclerView and lets the user add, edit, search, filter by
 * category and page through products. Each server request goes through a new shopManager with this
 * fragment as callback, and getResponse routes each reply by request code to fillList,
 * fillListLoadMore, fillListSearch or fillCategoryFilter. The fields lastSearchString and
 * selected_id hold the active search text and category, so later load-more requests page within
 * the same query. productsList backs the adapter, and fillList must have built the adapter before
 * paging or search results can be applied.
 */
package com.lormeDex;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meldeto.ProductsAdapter;
import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.PTComboElement;
import com.biz.dataManagement.PTProductObject;
import com.models.shopManager;
import com.talnonor.R;

import devTools.GRadioGroup;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ProductsFragment extends extendAdminFragment implements View.OnClickListener, shopManager.OnTaskComplete {

    /**
     * Request codes that getResponse compares to pick a handler for each reply; LOAD_MORE_PRODUCTS
     * and SEARCH_PRODUCTS are also passed with the requests made here, so the values must stay
     * distinct.
     */
    static int GET_PRODUCTS = 1;
    static int GET_CATEGORY = 8;
    static int LOAD_MORE_PRODUCTS = 14;
    static int SEARCH_PRODUCTS = 15;
    /**
     * Backing list shown by the adapter; during a load-more it ends with a null placeholder that
     * fillListLoadMore removes.
     */
    ArrayList <PTProductObject> productsList;
    ArrayList <PTProductObject> productsListNew;
    ProductsAdapter adapter = null;
    RecyclerView list;
    /**
     * Text of the last submitted search, reused by load-more so extra pages match the current
     * query; it is empty before any search and after the search bar is closed.
     */
    String lastSearchString = "";
    /**
     * Kept across view re-creation so onCreateView can show the search bar again if a search was
     * active.
     */
    boolean searchIsOpen = false;
    LinearLayout categoryData;
    ScrollView filterCtegoryScroll;
    GRadioGroup gr;
    /**
     * Category id chosen in the filter popup, sent with searches and load-more requests; it is
     * reset to empty when the search bar is closed or the popup is confirmed with nothing picked.
     */
    String selected_id = "";
    /**
     * Set from the chosen radio button's tag and handed back to the popup each time it reopens.
     */
    String selected_type = "";
    String selected_value = "";
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getArguments();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.admin_preview_list_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        ((MyApp)getActivity()).setInnerFragmetUI(false,true);
        ((MyApp)getActivity()).showFinalLabel(getResources().getString(R.string.products));
        ((MyApp)getActivity()).hideOptionMenu();
        ((MyApp)getActivity()).setIconColor(((MyApp)getActivity()).mSearch, R.color.adminBlueDark);
        ((MyApp)getActivity()).setIconColor(((MyApp)getActivity()).mFilter, R.color.adminBlueDark);
        ((MyApp)getActivity()).showFAB();
        setSpaceHeight();
        ((MyApp)getActivity()).mAdd.setVisible(true);

        // mutate gives this drawable its own state, so the blue tint does not spread to other
        // users of the same icon resource.
        Drawable prevIcon = ((MyApp)getActivity()).mAdd.getIcon();
        if(prevIcon != null){
            Drawable newIcon = prevIcon.mutate();
            newIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.adminBlueDark), PorterDuff.Mode.MULTIPLY);
            ((MyApp)getActivity()).mAdd.setIcon(newIcon);
        }

        ((MyApp)getActivity()).mAdd.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The add action opens ProductFragment with a blank product whose starting values
                // are record id "0" and discount type "currency".
                PTProductObject item = new PTProductObject();
                item.setDiscountType("currency");
                item.setRecordId("0");
                Bundle vars;
                vars = new Bundle();
                vars.putString("title", getActivity().getResources().getString(R.string.add_product));
                vars.putSerializable("product_data", item);
                ((MyApp) getActivity()).openFragment("ProductFragment", true, vars);
                return false;
            }
        });

        list = (RecyclerView) view.findViewById(R.id.listBtnList);

        // When a list is already held and formeSaved is false, the cached products are redrawn
        // with no request; otherwise the list is fetched from offset 0 with no search text.
        if(productsList!=null && !((MyApp)getActivity()).formeSaved)
            fillList(null);
        else {
            ((MyApp) getActivity()).showPB("");
            new shopManager(getActivity(), this).getProductsFromServer(0,"", "");
        }

        ((MyApp)getActivity()).searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query is searched within the currently selected category, so text
                // and category filters combine.
                callSearch(query,selected_id);
                searchIsOpen=true;
                ((MyApp)getActivity()).searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });

        ((MyApp)getActivity()).searchView.findViewById(R.id.search_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyApp)getActivity()).searchTextView.setText("");
                ((MyApp)getActivity()).searchView.setIconified(true);
                ((MyApp)getActivity()).searchView.setVisibility(View.GONE);
                searchIsOpen=false;
                // Closing the search clears both the text and the category filter.
                selected_id="";
                callSearch("","");
            }
        });

        if(searchIsOpen)
            ((MyApp)getActivity()).searchView.setVisibility(View.VISIBLE);

        ((MyApp)getActivity()).mFilter.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                ((MyApp) getActivity()).openBlackPopup("");
                gr = new GRadioGroup();
                gr.selected_type=selected_type;
                gr.selected_id=selected_id;

                LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);
                // The filter layout is inflated straight into the popup container with
                // attachToRoot true, so the returned root is that container and the lookups below
                // search it.
                LinearLayout admin_popup = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_category_filter, popupData, true);

                LinearLayout layout = (LinearLayout) admin_popup.findViewById(R.id.mainWrapper);

                LinearLayout layout1 = (LinearLayout) admin_popup.findViewById(R.id.space);

                TextView clearAllButton=(TextView)admin_popup.findViewById(R.id.clearAllButton);
                clearAllButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gr.uncheckAll();
                    }
                });

                categoryData = (LinearLayout) admin_popup.findViewById(R.id.categoryData);

                filterCtegoryScroll = (ScrollView) admin_popup.findViewById(R.id.filterCtegoryScroll);
                ((MyApp)getActivity()).showPB("");
                // Categories load asynchronously; the radio rows are added later by
                // fillCategoryFilter when the categories reply reaches getResponse.
                shopManager gm = new shopManager(getActivity(), ProductsFragment.this);
                gm.getCategoriesFromServer();


                ImageView btnOkPopUp=(ImageView)getActivity().findViewById(R.id.btnOkPopUp);
                btnOkPopUp.setOnClickListener(new View.OnClickListener() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onClick(View view) {

                        // With a category picked, its tag list yields the type at index 0 and the
                        // PTComboElement at index 1, as built in fillCategoryFilter, and the list
                        // is re-fetched for that category with no search text. With none picked,
                        // the category filter is dropped and the full list is fetched.
                        RadioButton selectedRb=gr.getSelectedRb();
                        if(selectedRb!=null) {
                            ArrayList<Object> tags = (ArrayList<Object>) selectedRb.getTag();
                            selected_type = tags.get(0).toString();
                            selected_id = ((PTComboElement) tags.get(1)).getId();
                            selected_value = ((PTComboElement) tags.get(1)).getValue();
                            callSearch("",selected_id);
                            ((MyApp) getActivity()).closePopUp();
                        }
                        else
                        {
                            selected_id="";
                            callSearch("","");
                            ((MyApp) getActivity()).closePopUp();
                        }
                    }
                });

                return false;
            }
        });

        return view;
    }

    /**
     * Starts a fresh search from offset 0 and records the text for load-more; the category id is
     * only passed through, so callers set selected_id themselves.
     */
    private void callSearch(String string, String categoryId)
    {
        ((MyApp)getActivity()).showPB("");
        shopManager gm = new shopManager(getActivity(),this);
        lastSearchString = string;
        gm.getProductsFromServer(0, string,SEARCH_PRODUCTS,categoryId);
    }

    /**
     * Builds a new adapter over productsList on each call; a null argument keeps the current list,
     * which is how onCreateView redraws cached products. Item clicks report a position: -1 after a
     * delete, -2 with an error text from the server, and any other value opens the product for
     * editing.
     */
    private void fillList(JSONArray data) {

        if(data!=null)
            productsList = shopManager.getProductsFromJson(data);

        adapter = new ProductsAdapter(getActivity(), productsList, R.layout.products_admin_selector,
                new ProductsAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(PTProductObject item,int position, String responseFromServer) {
                        if (position==-1)
                        {
                            displayNoListData();
                            appHelpers.showSnackBar(view, getResources().getString(R.string.product_deleted));
                        }
                        else if(position==-2)
                        {
                            // The server text is tried as a string resource name; a name matching
                            // an existing string shows that string, while an unknown name gives id
                            // 0 and the raw text is shown.
                            int rid = getActivity().getResources().getIdentifier(responseFromServer, "string", getActivity().getPackageName());
                            appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), rid != 0 ? getResources().getString(rid) : responseFromServer, "error", false);
                        }
                        else {

                            Bundle vars;
                            vars = new Bundle();
                            vars.putString("title", getResources().getString(R.string.edit_product));
                            vars.putSerializable("product_data", item);
                            ((MyApp) getActivity()).openFragment("ProductFragment", true, vars);
                        }
                    }
                }
        ,list,new ProductsAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // A null entry is appended as a loading placeholder row; fillListLoadMore
                        // removes it when the page arrives.
                        productsList.add(null);
                        adapter.notifyItemInserted(productsList.size() - 1);
                        //Load more data for reyclerview
                        shopManager gm = new shopManager(getActivity(),ProductsFragment.this);
                        // The offset is the count of real items: with 20 products the placeholder
                        // makes the size 21, so the request asks from offset 20.
                        gm.getProductsFromServer((productsList.size() - 1),lastSearchString,LOAD_MORE_PRODUCTS,selected_id);
                    }
                });

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setNestedScrollingEnabled(false);
        list.setAdapter(adapter);

        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The shade shows whenever the list is scrolled away from the very top and hides
                // at offset 0.
                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    hideShade();
                } else {
                    displayShade();
                }

            }
        });

        displayNoListData();
        ((MyApp)getActivity()).closePB();
    }

    /**
     * Expects the last element to be the null placeholder from onLoadMore and removes it before
     * appending the new page; notifyItemRemoved takes the new size, which was the placeholder's
     * index. adapter.isLoading is cleared only once a page has been parsed.
     */
    private void fillListLoadMore(JSONArray data) {
        productsList.remove(productsList.size() - 1);
        adapter.notifyItemRemoved(productsList.size());
        if(data!=null) {
            productsListNew = shopManager.getProductsFromJson(data);
            for(PTProductObject item : productsListNew)
                productsList.add(item);
            adapter.notifyDataSetChanged();
            adapter.isLoading = false;
        }
    }

    /**
     * Replaces the whole list with the search results, unlike load-more which appends; with null
     * data the old list stays but the empty-result label is still updated.
     */
    private void fillListSearch(JSONArray data){
        if(data!=null) {
            productsList = shopManager.getProductsFromJson(data);
            adapter.updateList(productsList);
        }
        showHideNoSearch();
    }

    /**
     * Turns each category into a PTComboElement holding its name as value and its id as a string,
     * then inflates one radio row per category into categoryData, which was set when the popup
     * opened.
     */
    private void fillCategoryFilter(JSONArray respJSON) {

        ArrayList<PTComboElement> comboListCategory = new ArrayList<>();

        LayoutInflater inflater = LayoutInflater.from(getContext());

        if(respJSON!=null) {

            ArrayList<CategoryObject> arrayListCategory = shopManager.getCategories(respJSON);

            for (CategoryObject categoryElement : arrayListCategory) {
                PTComboElement cat = new PTComboElement();
                cat.setValue(categoryElement.getName());
                cat.setId(String.valueOf(categoryElement.getId()));
                comboListCategory.add(cat);
            }
        }

        for (PTComboElement categoryElement : comboListCategory) {

            LinearLayout themeSelectorLayout = (LinearLayout) inflater.inflate(R.layout.admin_popup_theme_filter_element, categoryData, false);
            TextView categoryName = (TextView) themeSelectorLayout.findViewById(R.id.filterText);
            categoryName.setText(categoryElement.getValue());

            RadioButton rb = (RadioButton) themeSelectorLayout.findViewById(R.id.radioFilter);
            //save an arraylist of objects to the tag
            ArrayList<Object> tags = new ArrayList<Object>();
            // Index 0 carries the type constant "3", read back as selected_type when the popup is
            // confirmed; index 1 carries the element whose id and value become the selection.
            tags.add("3");
            tags.add(categoryElement);
            rb.setTag(tags);
            gr.addRadioButton(rb);

            categoryData.addView(themeSelectorLayout);
        }
        showHideNoSearch();

        ((MyApp)getActivity()).closePB();
    }

    /**
     * Shows the no-products text when the list is empty and hides the label otherwise. Any
     * exception, such as from a missing activity or view, is swallowed so the label update cannot
     * stop the caller.
     */
    private void displayNoListData() {
        try {
            if (productsList.size() == 0) {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                ((TextView) getActivity().findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.no_products));
            } else
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.GONE);
        }
        catch (Exception ignored){}
    }

    /**
     * Same label as displayNoListData but with the no-search-result text, used after searches and
     * category loads.
     */
    private void showHideNoSearch(){
        try {
            if (productsList.size() == 0) {
                ((TextView) getActivity().findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.menu_label_49));
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
            }
            else
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.GONE);
        }
        catch (Exception ignored){}
    }
    /**
     * Hides search and filter while the fragment is not in front; onResume shows the menu items
     * again but leaves the search bar hidden.
     */
    @Override
    public void onPause() {
        ((MyApp)getActivity()).searchView.setVisibility(View.GONE);
        ((MyApp)getActivity()).mFilter.setVisible(false);
        ((MyApp)getActivity()).mSearch.setVisible(false);
        super.onPause();
    }

    @Override
    public void onResume() {

        ((MyApp)getActivity()).mFilter.setVisible(true);
        ((MyApp)getActivity()).mSearch.setVisible(true);
        super.onResume();
    }
    @Override
    public void onDetach() {
        // Puts the shared activity toolbar back to its state outside this screen: the label is
        // hidden, the option menu returns, and the add, filter and search items and the search
        // view are closed.
        super.onDetach();
        ((MyApp)getActivity()).hideFinalLabel();
        ((MyApp)getActivity()).showOptionMenu();
        ((MyApp)getActivity()).mAdd.setVisible(false);
        ((MyApp)getActivity()).mFilter.setVisible(false);
        ((MyApp)getActivity()).mSearch.setVisible(false);
        ((MyApp)getActivity()).closeSearchView(true);
    }

    @Override
    public void getResponse(int requestCode, Object response) {
        // Replies can arrive after the fragment has left its activity; returning early keeps the
        // handlers below from using a null activity.
        if (getActivity() == null) return;
        ((MyApp) getActivity()).closePB();
        // Each branch parses the reply as a JSON array; a parse failure is only printed, and the
        // list keeps its previous contents.
        if (requestCode == GET_PRODUCTS) {
            try {
                JSONArray jsMain = new JSONArray(response.toString());
                fillList(jsMain);
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        if (requestCode == LOAD_MORE_PRODUCTS) {
            try {
                JSONArray jsMain = new JSONArray(response.toString());
                fillListLoadMore(jsMain);
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        if (requestCode == SEARCH_PRODUCTS) {
            try {
                JSONArray jsMain = new JSONArray(response.toString());
                fillListSearch(jsMain);
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

        if (requestCode == GET_CATEGORY) {
            try {
                JSONArray jsMain = new JSONArray(response.toString());
                // An empty category array only closes the progress bar, leaving the popup without
                // radio rows.
                if(jsMain.length()==0){
                    ((MyApp)getActivity()).closePB();
                }
                else
                    fillCategoryFilter(jsMain);
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }
}
