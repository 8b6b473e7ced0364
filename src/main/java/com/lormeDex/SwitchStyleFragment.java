/*
 * Lets an admin browse, filter and apply app themes in a two-column grid backed by server calls.
 * onCreateView requests the unfiltered list, and getJSON routes each reply by its request code:
 * GET_THEMES to fillThemes, GET_THEMES_FILTER to fillThemesFilter, SET_THEMES to storing the
 * chosen theme. fillThemes builds the grid and saves the colors and styles arrays that the filter
 * popup later turns into radio buttons. The filter popup and the theme preview popup both reuse
 * one activity-level OK button, so its click action belongs to whichever popup opened last.
 */
package com.lormeDex;

import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meldeto.ThemeAdapter;
import com.meldeto.ViewPagerAdapter;
import com.biz.dataManagement.PTBizThemeObject;
import com.biz.dataManagement.PTComboElement;
import com.models.appManager;
import com.talnonor.R;

import devTools.GRadioGroup;
import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives every server reply through getJSON, because this fragment is passed as the callback to
 * each apiClass request it starts.
 */
public class SwitchStyleFragment extends extendAdminFragment implements View.OnClickListener, apiClass.OnJsonComplete {
    static int SINGLE_APP_RESULT = 3;
    ThemeAdapter adapter;

    ImageView arrow_category_img;
    ImageView arrow_style_img;
    ImageView arrow_colors_img;
    ScrollView filterColorsScroll;
    ScrollView filterCtegoryScroll;
    ScrollView filterStyleScroll;

    /**
     * The last filter the admin applied: the type code ("1" colors, "2" style, "3" category) and
     * the chosen element's id and display value. It is updated only when OK is pressed with a
     * radio button selected.
     */
    String selected_id = "";
    String selected_type = "";
    String selected_value = "";

    /**
     * Screen rectangles used once to compute animHeight; after that they are not read again.
     */
    RectF oneRect;
    RectF oneRectSpace;
    /**
     * Zero means not yet measured. It is never reset, so the height from the first measurement is
     * reused by all later popups.
     */
    int animHeight = 0;
    TextView txtCouponNumber;
    TextView txtInstallNumber;
    TextView txtPushNumber;
    /**
     * Kept from the last fillThemes call so the filter popup can list colors and styles without
     * another request.
     */
    JSONArray colors;
    JSONArray styles;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Inflated into the inherited view field, which setSelectedLayout, fillThemes and getJSON
        // later search for their views.
        view = inflater.inflate(R.layout.admin_preview_style_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.switch_style));
        ((MyApp) getActivity()).hideOptionMenu();
        ((MyApp) getActivity()).mFilter.setVisible(true);
        ((MyApp) getActivity()).setIconColor(((MyApp) getActivity()).mFilter, R.color.adminFormBorder);
        ((MyApp) getActivity()).showFAB();
        setSpaceHeight();

        // Empty filter values request the full theme list; the reply goes to fillThemes.
        getThemes("", "", GET_THEMES);

        ((MyApp) getActivity()).mFilter.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                ((MyApp) getActivity()).openBlackPopup("");
                // A new group is made for each popup opening, and the last applied filter is
                // copied into it.
                final GRadioGroup gr = new GRadioGroup();
                gr.selected_type = selected_type;
                gr.selected_id = selected_id;
                LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);
                LayoutInflater inflater = LayoutInflater.from(getContext());
                LinearLayout admin_popup = (LinearLayout) inflater.inflate(R.layout.admin_popup_theme_filter, popupData, true);
                final LinearLayout mainWrapper = (LinearLayout) admin_popup.findViewById(R.id.mainWrapper);
                final LinearLayout space = (LinearLayout) admin_popup.findViewById(R.id.space);
                final TextView sectedCategory = (TextView) admin_popup.findViewById(R.id.sectedCategory);
                final TextView sectedColors = (TextView) admin_popup.findViewById(R.id.sectedColors);
                final TextView sectedStyle = (TextView) admin_popup.findViewById(R.id.sectedStyle);

                // Shows the applied filter's value under its own section, using the same type
                // codes that are stored in the radio tags below.
                switch (selected_type) {
                    case "1":
                        sectedColors.setText(selected_value);
                        break;
                    case "2":
                        sectedStyle.setText(selected_value);
                        break;
                    case "3":
                        sectedCategory.setText(selected_value);
                        break;
                }

                // Clears only the labels and the radio selection. The stored selected_* fields
                // stay unchanged until OK is pressed.
                TextView clearAllButton = (TextView) admin_popup.findViewById(R.id.clearAllButton);
                clearAllButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sectedColors.setText("");
                        sectedStyle.setText("");
                        sectedCategory.setText("");
                        gr.uncheckAll();
                    }
                });
                //Category//
                LinearLayout categoryData = (LinearLayout) admin_popup.findViewById(R.id.categoryData);
                // These popup views are stored in fields rather than locals so that
                // closeAllFilters can reach all three sections.
                filterCtegoryScroll = (ScrollView) admin_popup.findViewById(R.id.filterCtegoryScroll);
                LinearLayout filterCtegoryLayout = (LinearLayout) admin_popup.findViewById(R.id.filterCtegoryLayout);
                arrow_category_img = (ImageView) admin_popup.findViewById(R.id.arrow_category_img);
                appHelpers.changePngColor(arrow_category_img, ContextCompat.getColor(getActivity(), R.color.white));
                // Categories come from the local database, while colors and styles come from the
                // last server reply.
                ArrayList<PTComboElement> arrayListCategory = appManager.getCategoryDataFromDB();
                for (PTComboElement categoryElement : arrayListCategory) {
                    // With a null root, attachToRoot has no effect, so each row is added to its
                    // section by hand below.
                    LinearLayout themeSelectorLayout = (LinearLayout) inflater.inflate(R.layout.admin_popup_theme_filter_element, null, true);
                    TextView filterText = (TextView) themeSelectorLayout.findViewById(R.id.filterText);
                    filterText.setText(categoryElement.getValue());
                    RadioButton rb = (RadioButton) themeSelectorLayout.findViewById(R.id.radioFilter);
                    // Tag layout read back by the OK button: index 0 is the type code and index 1
                    // is the PTComboElement. "3" marks a category.
                    ArrayList<Object> tags = new ArrayList<>();
                    tags.add("3");
                    tags.add(categoryElement);
                    rb.setTag(tags);
                    gr.addRadioButton(rb);
                    categoryData.addView(themeSelectorLayout);
                }
                filterCtegoryLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Measured on the first tap instead of while the popup is built. For
                        // example, a space top of 900 and a wrapper bottom of 400 give an expand
                        // height of 500.
                        if (animHeight == 0) {
                            oneRect = appHelpers.calculeRectOnScreen(mainWrapper);
                            oneRectSpace = appHelpers.calculeRectOnScreen(space);
                            animHeight = (int) (oneRectSpace.top - oneRect.bottom);
                        }
                        // Tapping an open section collapses it. Tapping a closed one first
                        // collapses any open section, so at most one list is expanded at a time.
                        if (filterCtegoryScroll.getVisibility() == View.VISIBLE) {
                            arrow_category_img.animate().rotation(0).start();
                            appHelpers.collapse(filterCtegoryScroll);
                        } else {
                            closeAllFilters();
                            arrow_category_img.animate().rotation(180).start();
                            appHelpers.expand(filterCtegoryScroll, animHeight);
                        }
                    }
                });

                //Colors//
                LinearLayout colorsData = (LinearLayout) admin_popup.findViewById(R.id.colorsData);
                filterColorsScroll = (ScrollView) admin_popup.findViewById(R.id.filterColorsScroll);
                LinearLayout filterColorsLayout = (LinearLayout) admin_popup.findViewById(R.id.filterColorsLayout);
                arrow_colors_img = (ImageView) admin_popup.findViewById(R.id.arrow_colors_img);
                appHelpers.changePngColor(arrow_colors_img, ContextCompat.getColor(getActivity(), R.color.white));
                ArrayList<PTComboElement> arrayListColors = appManager.getStylesFromJson(colors);
                for (PTComboElement colorElement : arrayListColors) {
                    LinearLayout themeSelectorLayout = (LinearLayout) inflater.inflate(R.layout.admin_popup_theme_filter_element, null, true);
                    TextView filterText = (TextView) themeSelectorLayout.findViewById(R.id.filterText);
                    filterText.setText(colorElement.getValue());
                    RadioButton rb = (RadioButton) themeSelectorLayout.findViewById(R.id.radioFilter);
                    ArrayList<Object> tags = new ArrayList<>();
                    // Type code "1" marks a color filter, matching the switch above.
                    tags.add("1");
                    tags.add(colorElement);
                    rb.setTag(tags);
                    gr.addRadioButton(rb);
                    colorsData.addView(themeSelectorLayout);
                }
                filterColorsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (animHeight == 0) {
                            oneRect = appHelpers.calculeRectOnScreen(mainWrapper);
                            oneRectSpace = appHelpers.calculeRectOnScreen(space);
                            animHeight = (int) (oneRectSpace.top - oneRect.bottom);
                        }
                        if (filterColorsScroll.getVisibility() == View.VISIBLE) {
                            arrow_colors_img.animate().rotation(0).start();
                            appHelpers.collapse(filterColorsScroll);
                        } else {
                            closeAllFilters();
                            arrow_colors_img.animate().rotation(180).start();
                            appHelpers.expand(filterColorsScroll, animHeight);
                        }
                    }
                });

                //Style
                LinearLayout styleData = (LinearLayout) admin_popup.findViewById(R.id.styleData);
                filterStyleScroll = (ScrollView) admin_popup.findViewById(R.id.filterStyleScroll);
                LinearLayout filterStyleLayout = (LinearLayout) admin_popup.findViewById(R.id.filterStyleLayout);
                arrow_style_img = (ImageView) admin_popup.findViewById(R.id.arrow_style_img);
                appHelpers.changePngColor(arrow_style_img, ContextCompat.getColor(getActivity(), R.color.white));
                ArrayList<PTComboElement> arrayListStyles = appManager.getStylesFromJson(styles);
                for (PTComboElement styleElement : arrayListStyles) {
                    LinearLayout themeSelectorLayout = (LinearLayout) inflater.inflate(R.layout.admin_popup_theme_filter_element, null, true);
                    TextView filterText = (TextView) themeSelectorLayout.findViewById(R.id.filterText);
                    filterText.setText(styleElement.getValue());
                    RadioButton rb = (RadioButton) themeSelectorLayout.findViewById(R.id.radioFilter);
                    ArrayList<Object> tags = new ArrayList<>();
                    // Type code "2" marks a style filter.
                    tags.add("2");
                    tags.add(styleElement);
                    rb.setTag(tags);
                    gr.addRadioButton(rb);
                    styleData.addView(themeSelectorLayout);
                }
                filterStyleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (animHeight == 0) {
                            oneRect = appHelpers.calculeRectOnScreen(mainWrapper);
                            oneRectSpace = appHelpers.calculeRectOnScreen(space);
                            animHeight = (int) (oneRectSpace.top - oneRect.bottom);
                        }
                        if (filterStyleScroll.getVisibility() == View.VISIBLE) {
                            arrow_style_img.animate().rotation(0).start();
                            appHelpers.collapse(filterStyleScroll);
                        } else {
                            closeAllFilters();
                            arrow_style_img.animate().rotation(180).start();
                            appHelpers.expand(filterStyleScroll, animHeight);
                        }
                    }
                });


                // Looked up in the activity, not the popup. Setting its listener replaces any
                // earlier one, including the one set by a theme preview popup.
                final ImageView btnOkPopUp = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);
                btnOkPopUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With a selection, a filtered request is sent and the popup stays open
                        // until fillThemesFilter closes it. For example, a style element with id
                        // "7" sends filter_type=2&filter_value=7. Without a selection, the
                        // unfiltered list is requested and the popup closes at once.
                        RadioButton selectedRb = gr.getSelectedRb();
                        if (selectedRb != null) {
                            ArrayList<Object> tags = (ArrayList<Object>) selectedRb.getTag();
                            getThemes(tags.get(0).toString(), ((PTComboElement) tags.get(1)).getId(), GET_THEMES_FILTER);
                            // Stored right after the request is sent, before its reply arrives, so
                            // the next popup shows this filter.
                            selected_type = tags.get(0).toString();
                            selected_id = ((PTComboElement) tags.get(1)).getId();
                            selected_value = ((PTComboElement) tags.get(1)).getValue();
                        } else {
                            getThemes("", "", GET_THEMES);
                            ((MyApp) getActivity()).closePopUp();
                        }
                    }
                });
                // Returning false leaves the menu click unconsumed, so the normal menu handling
                // can still run.
                return false;
            }
        });
        return view;
    }

    /**
     * Resets all four layout images to their plain drawables, then marks one by building resource
     * names from id. For example, "2" puts layout_2_selected on img2. id must match one of img1 to
     * img4.
     */
    private void setSelectedLayout(String id) {
        ((ImageView) view.findViewById(R.id.img1)).setImageResource(R.drawable.layout_1);
        ((ImageView) view.findViewById(R.id.img2)).setImageResource(R.drawable.layout_2);
        ((ImageView) view.findViewById(R.id.img3)).setImageResource(R.drawable.layout_3);
        ((ImageView) view.findViewById(R.id.img4)).setImageResource(R.drawable.layout_4);
        int resDrawble = getResources().getIdentifier(String.format("layout_%s_selected", id), "drawable", getContext().getPackageName());
        int resImgID = getResources().getIdentifier(String.format("img%s", id), "id", getContext().getPackageName());
        ((ImageView) view.findViewById(resImgID)).setImageResource(resDrawble);
    }

    /**
     * Shows a message and sends nothing when offline. Otherwise it shows progress, and getJSON
     * later closes it. resultAction decides which handler the reply reaches.
     */
    private void getThemes(String filterType, String filterValue, int resultAction) {
        if (appHelpers.isOnline(getContext())) {
            ((MyApp) getActivity()).showPB("");
            apiClass api = new apiClass(resultAction, this, getContext());
            // With empty filters, the query ends in filter_type=&filter_value=. The base address
            // is read from the "talnonorUrl" session value.
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&filter_type=%s&filter_value=%s", appHelpers.getSession("talnonorUrl", getContext()), "getThemes", ((MyApp) getActivity()).appData.getAppId(), filterType, filterValue);
            String[] params = new String[2];
            params[0] = apiURL;
            params[1] = null;
            api.execute(params);
        } else {
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Rebuilds the grid from a reply. If jsData is null or lacks "themes", the exception is caught
     * and the grid shows an empty list. If "colors" or "styles" is missing, the earlier saved
     * arrays stay in place.
     */
    private void fillThemes(JSONObject jsData) {
        ArrayList<PTBizThemeObject> responseLavel = new ArrayList<PTBizThemeObject>();
        try {
            // Themes are parsed first, so a failure here also skips updating colors and styles.
            responseLavel = appManager.getThemeData(jsData.getJSONArray("themes"));
            colors = jsData.getJSONArray("colors");
            styles = jsData.getJSONArray("styles");
        } catch (Exception e) {
        }
        RecyclerView grid = (RecyclerView) view.findViewById(R.id.gridview);
        // Each call creates a new adapter, which fillThemesFilter then reuses through update.
        adapter = new ThemeAdapter(getActivity(), responseLavel, R.layout.layout_theme_image, new ThemeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final PTBizThemeObject item) {
                ((MyApp) getActivity()).openBlackPopup("");
                LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);
                LinearLayout admin_popup = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_theme, popupData, true);
                final ViewPager viewPager = (ViewPager) admin_popup.findViewById(R.id.pager);
                // This margin is replaced a few lines later by the dp-based value.
                viewPager.setPageMargin(30);
                // preview images are added in reverse order
                JSONArray circularPagerData = new JSONArray();
                // The loop walks from the last index down to 0. An item with three images puts
                // image 2 first in the pager.
                for (int i = item.getPreviewImages().size() - 1; i >= 0; i--) {
                    try {
                        circularPagerData.put(item.getPreviewImages().get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ViewPagerAdapter categoryAdapter = new ViewPagerAdapter(getActivity(), circularPagerData, R.layout.featuread_category_item, "");
                viewPager.setAdapter(categoryAdapter);
                viewPager.setPageMargin(appHelpers.convertDpToPx(27));//(dp)
                // Lets children draw outside their bounds, so neighbouring pages can show next to
                // the current one.
                viewPager.setClipChildren(false);

                // Points the shared OK button at this item. Pressing it sends setTheme with the
                // item's theme id, and the reply is handled under SET_THEMES.
                ImageView btnOkPopUp = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);
                btnOkPopUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (appHelpers.isOnline(getContext())) {
                            ((MyApp) getActivity()).showPB("");
                            apiClass api = new apiClass(SET_THEMES, SwitchStyleFragment.this, getContext());
                            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&theme_id=%s", appHelpers.getSession("talnonorUrl", getContext()), "setTheme", ((MyApp) getActivity()).appData.getAppId(), item.getBiz_theme_id());
                            String[] params = new String[2];
                            params[0] = apiURL;
                            params[1] = null;
                            api.execute(params);
                        } else {
                            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                        }
                    }
                });

            }
        }, new ThemeAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(PTBizThemeObject item) {

            }
        });
        // Two columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        grid.setLayoutManager(layoutManager);
        grid.setAdapter(adapter);
        grid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // An offset of 0 means the list is at its top, so the shade is hidden. Any
                // downward scroll shows it.
                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    hideShade();
                } else {
                    displayShade();
                }
            }
        });
    }

    /**
     * This needs the adapter that fillThemes created. If a filter result arrives before the first
     * GET_THEMES reply, adapter is still null, so the grid is built from this reply instead. A
     * failed parse gives an empty list, so the grid is cleared.
     */
    private void fillThemesFilter(JSONObject jsData) {
        ArrayList<PTBizThemeObject> responseLavel = new ArrayList<PTBizThemeObject>();
        try {
            responseLavel = appManager.getThemeData(jsData.getJSONArray("themes"));
        } catch (Exception e) {
        }
        // The else branch updates the existing adapter in place.
        if (adapter == null) {
            fillThemes(jsData);
        } else {
            adapter.update(responseLavel);
        }
        ((MyApp) getActivity()).closePopUp();
    }

    /**
     * Reads fields that only the filter popup sets, so it must run after that popup has been
     * built. Each open section is collapsed and its arrow turned back to 0.
     */
    private void closeAllFilters() {
        if (filterCtegoryScroll.getVisibility() == View.VISIBLE) {
            arrow_category_img.animate().rotation(0).start();
            appHelpers.collapse(filterCtegoryScroll);
        }
        if (filterStyleScroll.getVisibility() == View.VISIBLE) {
            arrow_style_img.animate().rotation(0).start();
            appHelpers.collapse(filterStyleScroll);
        }
        if (filterColorsScroll.getVisibility() == View.VISIBLE) {
            arrow_colors_img.animate().rotation(0).start();
            appHelpers.collapse(filterColorsScroll);
        }
    }

    @Override
    public void onDetach() {
        // Undoes the activity changes made in onCreateView: it hides the final label, restores the
        // option menu and hides the filter item.
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).showOptionMenu();
        ((MyApp) getActivity()).mFilter.setVisible(false);
    }

    @Override
    public void onClick(View v) {
        // Leaves click handling to the superclass.
        super.onClick(v);
    }

    @Override
    public void getJSON(int requestCode, String json) {
        // A reply can arrive after the fragment has left its activity. Without an activity there
        // are no views or casts to use, so the reply is dropped.
        if (getActivity() == null) return;
        ((MyApp) getActivity()).closePB();
        // The request-code checks are separate ifs, not an else chain, so each code is tested on
        // its own.
        if (requestCode == SERVER_ERROR) {
            appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }
        if (requestCode == GET_THEMES) {
            JSONObject jsMain = null;
            try {
                // On a parse failure jsMain stays null, and fillThemes then shows an empty grid.
                jsMain = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            fillThemes(jsMain);
        }
        if (requestCode == GET_THEMES_FILTER) {
            JSONObject jsMain = null;
            try {
                jsMain = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A null jsMain gives an empty result list here as well.
            fillThemesFilter(jsMain);
        }
        if (requestCode == SET_THEMES) {
            try {
                // Saves the theme id and name from the reply in appData. If parsing fails, nothing
                // is saved, but the popup still closes and the saved message still shows.
                JSONObject jsMain = new JSONObject(json);
                ((MyApp) getActivity()).appData.setBiz_theme(jsMain.getString("theme_id"));
                ((MyApp) getActivity()).appData.setBiz_theme_name(jsMain.getString("theme_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ((MyApp) getActivity()).closePopUp("afterChangeTheme");
            // Uses this fragment's root view as the snackbar anchor.
            appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved));
        }
    }
}
