/*
 * Drives an admin screen for one product with two tabs: a details form filled by fillFormUi, and
 * an options tab that lists the product's attributes in a RecyclerView. Adding or editing an
 * attribute builds a popup inside the activity. The popup keeps its value rows in optionsList and
 * tags each one, so saveAttribute can turn them into JSON and send it through shopManager. The
 * reply reaches getResponse, and fillList then updates attrebutesData using attributeIsUpdate and
 * lastPosition, which saveAttribute and the adapter callback set beforehand. getJSON reads the
 * JSON reply for the details form and, for a product with record id "0", stores the new id and
 * unlocks the options tab.
 */
package com.lormeDex;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.meldeto.AttributesAdapter;
import com.meldeto.formSpinnerAdapter;
import com.biz.dataManagement.AttributeObject;
import com.biz.dataManagement.PTComboElement;
import com.biz.dataManagement.PTCustomer;
import com.biz.dataManagement.PTField;
import com.biz.dataManagement.PTProductObject;
import com.biz.dataManagement.ValueObject;
import com.global.TalnonorApplication;
import com.global.ScrollViewListener;
import com.models.appManager;
import com.models.shopManager;
import com.talnonor.R;
import com.rarepebble.colorpicker.ColorPickerView;

import devTools.appHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

import user.userData;

/**
 * Listens for clicks on the add-attribute row and the save button, and for scroll changes on the
 * details scroll view. As shopManager.OnTaskComplete it also receives the attribute save reply in
 * getResponse.
 */
public class ProductFragment extends extendAdminFragment implements View.OnClickListener,
        ScrollViewListener,
        shopManager.OnTaskComplete {
    /**
     * Read from the "product_data" argument. A record id of "0" marks a product not yet created on
     * the server, and getJSON replaces it with the id from a successful details save.
     */
    PTProductObject product;
    /**
     * Set in addEditAttribute. saveAttribute and openColorPiker look up views through it, so they
     * depend on a popup having been opened first.
     */
    LinearLayout admin_popup_text;
    /**
     * Holds one row per attribute value in the open popup. Each row is tagged "property_<id>" so
     * deleteProperty can find it, and saveAttribute reads the rows in display order.
     */
    LinearLayout optionsList;
    /**
     * Attribute type chooser. Position 0 carries id "21" (colour) and position 1 carries id "22"
     * (text); saveAttribute sends the selected id.
     */
    Spinner spinnerBox;
    ScrollView attributeScroll;

    private ViewFlipper viewFlipper;
    private float lastX;
    /**
     * Request code that getResponse treats as an attribute save reply, to be parsed and passed to
     * fillList.
     */
    private final static int SAVE_ATTRIBUTES = 7;

    private String mainLabel;
    TabHost host;
    private ImageView appIcon;
    private ImageView dot0, dot1;
    String lastDateID;
    /**
     * Set together with lastPosition from the adapter callback whenever it reports a real
     * position, before an edit popup opens.
     */
    private AttributeObject lastItem;
    private boolean statsLoaded;
    /**
     * Index into attrebutesData that fillList overwrites when attributeIsUpdate is true. The add
     * path leaves it unchanged because that branch appends instead.
     */
    private int lastPosition;

    AttributesAdapter adapterAttributes = null;
    RecyclerView list;
    /**
     * The adapter and fillList work on this one list instance, so fillList changes it and then
     * calls notifyDataSetChanged rather than building a new adapter.
     */
    ArrayList<AttributeObject> attrebutesData;
    /**
     * Index of the selected tab. Index 1 is the options tab, on which the save button is hidden.
     */
    int lastTab = 0;

    private TextView prevDate;
    private TextView prevTime;
    private String workingOn = "";

    /**
     * Set in saveAttribute before the request is sent and read in fillList when the reply arrives.
     * It is true when the attribute already had a nonzero id.
     */
    boolean attributeIsUpdate;
    boolean expandable = false;
    /**
     * Numbers the rows added in the popup: it forms the row tag "property_<n>" and the delete tag
     * {"1", n}. It goes up by one per added row and returns to 1 when the attribute type changes.
     */
    int newPropertyId = 1;


    /**
     * Builds the screen in a fixed order: it reads the product, sets up both tabs, applies the
     * save button state, then fills the form and the attribute list. The tabs must exist first
     * because fillDetails may disable tab 1.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_product_fragment, container, false);
        // myViewGroup must be set before the tabs are built, since getTabIndicator inflates each
        // tab label against it.
        myViewGroup = container;
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = this.getArguments();
        // The arguments must carry a serialized product. A new product (record id "0") shows the
        // "title" argument as its label; an existing one shows its product name.
        product = (PTProductObject) bundle.getSerializable("product_data");
        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(product.getRecordId().equals("0") ?
                bundle.getString("title")
                : product.getProductName());

        setSpaceHeight();
        ((MyApp) getActivity()).mAdd.setVisible(false);
        ((MyApp) getActivity()).hideFAB();


        //Set tabs
        host = (TabHost) view.findViewById(R.id.tabHost);
        // A TabHost found with findViewById needs setup() before any addTab call.
        host.setup();

        // Tab order fixes the indices used elsewhere: 0 is the details form and 1 is the attribute
        // options.
        TabHost.TabSpec spec = host.newTabSpec("details");
        spec.setContent(R.id.tabDetails);
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.menu_label_397)));
        host.addTab(spec);

        spec = host.newTabSpec("options");
        spec.setContent(R.id.tabOptions);
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.more_options)));
        host.addTab(spec);

        // Each tab switch records the new index, marks the local state unsaved, and re-applies the
        // save button and tab colours.
        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                lastTab = host.getCurrentTab();
                savedLocal = false;
                saveButtonStatus();
            }
        });

        host.setCurrentTab(lastTab);

        // Called directly as well, because the change listener is not guaranteed to run when
        // lastTab is already the current tab, as on first creation.
        saveButtonStatus();

        // Scroll changes of this view arrive in onScrollChanged.
        ScrollViewExt statsScroll = (ScrollViewExt) view.findViewById(R.id.statsScroll);
        statsScroll.setScrollViewListener(this);

        //set the product data
        ((MyApp) getActivity()).formeSaved = false;
        // fillData wires the save button and fills both tabs. formeSaved on the activity was just
        // cleared, and fillList sets it again after an attribute save.
        fillData();
        ((MyApp) getActivity()).displayIconAndLabel(false);

        // Clicks here reach onClick, which opens the popup for a new, empty attribute.
        LinearLayout addNewInnerLayout = (LinearLayout) view.findViewById(R.id.addNewInnerLayout);
        addNewInnerLayout.setOnClickListener(this);

        return view;
    }


    /**
     * Only the options tab (index 1) hides the save button; every other tab shows it. The tab
     * colours are refreshed in both cases.
     */
    private void saveButtonStatus() {
        if (lastTab == 1) {
            hideSaveButton();
        } else {
            showSaveButton();
        }
        SetTabColors();
    }

    /**
     * Dims every tab label and clears every indicator first, then highlights the current tab.
     * Without the reset pass, a previously selected tab would keep its highlight.
     */
    private void SetTabColors(){
        for (int i = 0; i < host.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) host.getTabWidget().getChildAt(i).findViewById(R.id.textView);
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
            tv.setAlpha((float) 0.4);
            LinearLayout indicator = (LinearLayout) host.getTabWidget().getChildAt(i).findViewById(R.id.indicator);
            // Colour 0 is fully transparent, which hides the indicator bar.
            indicator.setBackgroundColor(0);
        }

        TextView tv = (TextView) host.getCurrentTabView().findViewById(R.id.textView);
        tv.setAlpha((float) 1);
        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));
        LinearLayout indicator = (LinearLayout) host.getCurrentTabView().findViewById(R.id.indicator);
        indicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));
    }

    private View getTabIndicator(String title) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_layout_no_img, myViewGroup, false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();

        // The two tabs share the screen width equally; for example, a screenWidth of 1080 gives
        // each tab 540 pixels.
        params.width = userData.screenWidth / 2;

        TextView tv = (TextView) view.findViewById(R.id.textView);
        tv.setTypeface(this.fontOpenSansSemiBold);
        tv.setText(title);
        return view;
    }

    private void fillData() {
        LinearLayout btn_save_form = (LinearLayout) view.findViewById(R.id.btn_save_form);
        btn_save_form.setOnClickListener(this);
        // When the finger lifts, a button without focus gets performClick called directly.
        // Returning false still lets the view run its own touch handling.
        btn_save_form.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP){
                    if (!view.hasFocus())
                        view.performClick();
                }
                return false;
            }
        });

        fillDetails();
        fillAttributes();
    }
    private void fillDetails(){
        // workingOnForm chooses the branch getJSON takes on a reply; saveAction is set alongside
        // it for the details form.
        workingOnForm = "productDetails";
        saveAction = "setProductDetails";

        LinearLayout tabHomeContent = (LinearLayout) view.findViewById(R.id.tabHomeContent);
        fillFormUi(product, tabHomeContent);

        // Until a new product is saved, the button reads "next" and the options tab is disabled.
        // getJSON re-enables the tab once the server returns the new id.
        if (product.getRecordId().equals("0")){
            ((TextView)view.findViewById(R.id.saveText)).setText(getResources().getString(R.string.next));
            host.getTabWidget().getChildTabViewAt(1).setEnabled(false);
        }
    }
    private void fillAttributes(){
        attrebutesData = product.getAttrebutes();
        adapterAttributes = new AttributesAdapter(getActivity(),
                attrebutesData,
                R.layout.attributes_admin_selector,
                new AttributesAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(AttributeObject item, int position, String message) {
                        // Position -1 marks an error from the adapter. Its message is looked up as
                        // a string resource name, and shown as-is when getIdentifier returns 0
                        // because no such resource exists.
                        if (position == -1) {
                            int resId = getActivity().getResources().getIdentifier(message, "string", getActivity().getPackageName());
                            appHelpers.mess(getActivity(), (ViewGroup)view.findViewById(R.id.custom_toast_layout_id), resId != 0 ? getResources().getString(resId) : message, "error", false);
                        } else {
                            // Any other position records the item and its index so fillList can
                            // later update that element. The message "deleted" shows a snackbar
                            // and "editAttribute" opens the edit popup.
                            lastItem = item;
                            lastPosition = position;

                            if (message.equals("deleted"))
                                appHelpers.showSnackBar(view, getResources().getString(R.string.attribute_deleted));

                            if (message.equals("editAttribute"))
                                addEditAttribute(item);
                        }

                    }
                });


        list = (RecyclerView) view.findViewById(R.id.listDates);
        list.setLayoutManager(new LinearLayoutManager(this.getContext()));
        list.setAdapter(adapterAttributes);

        list.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // At scroll offset 0 the shade is hidden and expendCustData runs. Any other offset
                // shows the shade and passes the offset to collapseCustData, matching
                // onScrollChanged for the details scroll view.
                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    hideShade();
                    expendCustData();
                } else {
                    displayShade();
                    collapseCustData(recyclerView.computeVerticalScrollOffset());
                }
            }
        });

        // With no attributes, the list is hidden and the noDates placeholder is shown. fillList
        // swaps them back after the first save.
        if (attrebutesData.size() == 0) {
            view.findViewById(R.id.listDates).setVisibility(View.GONE);
            view.findViewById(R.id.noDates).setVisibility(View.VISIBLE);
        }

        appHelpers.changePngColor((ImageView)view.findViewById(R.id.addImage), ContextCompat.getColor(getContext(), R.color.adminBlueDark));

    }

    private void hideSaveButton() {
        // Passes 1 to setSpaceHeight while the button is hidden; showSaveButton goes back to the
        // no-argument call used in onCreateView.
        setSpaceHeight(1);
        view.findViewById(R.id.bottom_shade).setVisibility(View.GONE);
        view.findViewById(R.id.saveButtonLayout).setVisibility(View.GONE);
    }

    private void showSaveButton() {
        setSpaceHeight();
        view.findViewById(R.id.bottom_shade).setVisibility(View.VISIBLE);
        view.findViewById(R.id.saveButtonLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Opens the activity's popup for one attribute; an item id of 0 means the attribute is new.
     * Everything in the popup works on the passed item, and the OK button hands that same item to
     * saveAttribute.
     */
    private void addEditAttribute(final AttributeObject item) {
        ((MyApp) getActivity()).openPopUp("", false);
        ((MyApp) getActivity()).showFloatingButton = false;

        LinearLayout popupData = (LinearLayout) (getActivity().findViewById(R.id.popupData));

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true, inflate returns popupData itself. So admin_popup_text is the
        // popup container, and later lookups search everything in it.
        admin_popup_text = (LinearLayout) inflater.inflate(R.layout.admin_popup_attribute, popupData, true);
        if (item.getId() == 0) {
            ((TextView) admin_popup_text.findViewById(R.id.header)).setText(getResources().getString(R.string.add_attribute));
        } else {
            ((TextView) admin_popup_text.findViewById(R.id.header)).setText(getResources().getString(R.string.edit_attribute));
        }

        attributeScroll = (ScrollView) admin_popup_text.findViewById(R.id.attributeScroll);

        spinnerBox = (Spinner) admin_popup_text.findViewById(R.id.spinnerBox);

        // Same touch handling as the save button: the spinner is focusable in touch mode, and a
        // tap on it while unfocused calls performClick directly.
        spinnerBox.setFocusableInTouchMode(true);
        spinnerBox.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP){
                    if (!view.hasFocus())
                    view.performClick();
                }
                return false;
            }
        });

        spinnerBox.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {

            }
        });

        try {
            // Reads Spinner's private mPopup to fix the dropdown height at 800 pixels. If the
            // field is missing or is not a ListPopupWindow, the exception is ignored and the
            // spinner keeps its default height.
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);

            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinnerBox);

            popupWindow.setHeight(800);
        }
        catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...
        }

        // The spinner background is tinted dark blue, and its dropdown gets a white-tinted
        // spinner_background drawable.
        spinnerBox.getBackground().setColorFilter(ContextCompat.getColor(TalnonorApplication.getAppContext(), R.color.adminBlueDark), PorterDuff.Mode.SRC_ATOP);
        Drawable spinnerBackground = ContextCompat.getDrawable(TalnonorApplication.getAppContext(), R.drawable.spinner_background);
        spinnerBackground.setColorFilter(ContextCompat.getColor(TalnonorApplication.getAppContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
        spinnerBox.setPopupBackgroundDrawable(spinnerBackground);

        int spinnerPosition;
        // Type "21" selects position 0 (colour); any other type string, "22" included, selects
        // position 1 (text).
        if (item.getType().equals("21")) {
            spinnerPosition = 0;
        } else {
            spinnerPosition = 1;
        }

        // The order here must match the mapping above: index 0 holds id "21" and index 1 holds id
        // "22".
        final ArrayList<PTComboElement> comboData = new ArrayList<>();
        PTComboElement c_element = new PTComboElement();
        c_element.setId("21");
        c_element.setValue(getResources().getString(R.string.color));
        comboData.add(c_element);

        PTComboElement c_element1 = new PTComboElement();
        c_element1.setId("22");
        c_element1.setValue(getResources().getString(R.string.textual));
        comboData.add(c_element1);

        final formSpinnerAdapter adapter = new formSpinnerAdapter(getActivity(), comboData, spinnerPosition);
        spinnerBox.setAdapter(adapter);
        spinnerBox.setSelection(spinnerPosition);

        spinnerBox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The spinner reports the initial selection once after setSelection, so the first call
            // only clears loading. A later change of type clears the rows and the item's values,
            // stores the new type id, and restarts newPropertyId at 1.
            boolean loading = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long pID) {

                if (!loading) {
                    adapter.selID = position;
                    optionsList.removeAllViews();
                    item.cleareValues();
                    item.setType(((PTComboElement) parent.getItemAtPosition(position)).getId());

                    newPropertyId = 1;
                }

                loading = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing, just another required interface callback
            }
        });

        EditText attributeName = (EditText) admin_popup_text.findViewById(R.id.attributeName);
        attributeName.setText(item.getName());

        appHelpers.changePngColor((ImageView)admin_popup_text.findViewById(R.id.addImage), ContextCompat.getColor(getContext(), R.color.adminBlueDark));


        optionsList = (LinearLayout) admin_popup_text.findViewById(R.id.optionsList);
        // One row per existing value: the row tag uses the value id, and the delete tag {"0", id}
        // marks the row as already on the server.
        for (final ValueObject property : item.getValues()) {
            final RelativeLayout admin_color_element = (RelativeLayout) inflater.inflate(R.layout.admin_propert_color_element, optionsList, false);
            admin_color_element.setTag("property_" + property.getValId());

            final LinearLayout color = (LinearLayout) admin_color_element.findViewById(R.id.color);

            // Colour attributes show the stored value as the swatch background and open the picker
            // on tap; Color.parseColor throws IllegalArgumentException for a string it cannot
            // parse. Text attributes hide the swatch border.
            if (item.getType().equals("21")) {
                color.setBackgroundColor(Color.parseColor(property.getValData()));
                color.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        openColorPiker(property, color);

                    }
                });
            } else {
                admin_color_element.findViewById(R.id.border).setVisibility(View.GONE);
            }
            // The swatch tag carries the value string that saveAttribute sends as property_color;
            // openColorPiker replaces it with the picked hex.
            color.setTag(property.getValData());

            EditText propertyName = (EditText) admin_color_element.findViewById(R.id.propertyName);
            propertyName.setText(property.getValName());

            ImageView deleteProperty = (ImageView) admin_color_element.findViewById(R.id.deleteProperty);
            String[] delTag = {"0", String.valueOf(property.getValId())};
            deleteProperty.setTag(delTag);
            appHelpers.changePngColor(deleteProperty, ContextCompat.getColor(getContext(), R.color.red));
            deleteProperty.setOnClickListener(v -> deleteProperty(v));

            optionsList.addView(admin_color_element);
        }

        final LinearLayout addNewAttribute = (LinearLayout) admin_popup_text.findViewById(R.id.addNewAttribute);
        addNewAttribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds a row that exists only in the popup. The ValueObject is held by the row's
                // listeners rather than added to item, and saveAttribute picks the row up from
                // optionsList. The delete tag {"1", n} marks it as new.
                final ValueObject property = new ValueObject();
                final RelativeLayout admin_color_element = (RelativeLayout) inflater.inflate(R.layout.admin_propert_color_element, optionsList, false);
                admin_color_element.setTag("property_" + newPropertyId);

                ImageView deleteProperty = (ImageView) admin_color_element.findViewById(R.id.deleteProperty);

                String[] delTag = {"1", String.valueOf(newPropertyId)};
                deleteProperty.setTag(delTag);
                appHelpers.changePngColor(deleteProperty, ContextCompat.getColor(getContext(), R.color.red));
                deleteProperty.setOnClickListener(v -> deleteProperty(v));

                final LinearLayout color = (LinearLayout) admin_color_element.findViewById(R.id.color);
                color.setTag(property.getValData());

                // For a colour attribute the picker opens at once, so the new row gets a colour
                // straight away.
                if (item.getType().equals("21")) {
                    openColorPiker(property, color);
                    color.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            openColorPiker(property, color);

                        }
                    });
                } else {
                    admin_color_element.findViewById(R.id.border).setVisibility(View.GONE);
                }

                optionsList.addView(admin_color_element);
                // Scrolls past the content so the new row comes into view; ScrollView clamps the
                // target to its maximum scroll.
                attributeScroll.smoothScrollTo(0, attributeScroll.getBottom() + appHelpers.convertDpToPx(100));
                // Incremented after the tags are set, so the first added row gets 1, the next gets
                // 2, and so on.
                newPropertyId ++;
            }
        });

        // The popup's OK button belongs to the activity. Its listener is replaced on each opening,
        // so it saves the item shown now.
        ImageView btnOkPopUp = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);
        btnOkPopUp.setVisibility(View.VISIBLE);
        appHelpers.changePngColor(btnOkPopUp, ContextCompat.getColor(getContext(), R.color.adminBlueDark));
        appHelpers.changePngColor((ImageView) getActivity().findViewById(R.id.btnClosePopUp), ContextCompat.getColor(getContext(), R.color.adminBlueDark));
        btnOkPopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                saveAttribute(item);

            }
        });
    }

    /**
     * Validates the popup and, if it passes, sends the attribute with all its rows in one request.
     * Nothing is sent when the name or any row name is empty, and the failing fields get a red
     * background.
     */
    private void saveAttribute(AttributeObject item) {
        final JSONArray dataToSave = new JSONArray();
        boolean canSave = true;

        EditText attributeName = (EditText) admin_popup_text.findViewById(R.id.attributeName);
        // The name is trimmed before the check, so a name made only of spaces fails.
        if (attributeName.getText().toString().trim().isEmpty()) {
            canSave = false;
            ((LinearLayout) attributeName.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
        } else {
            ((LinearLayout) attributeName.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
        }

        final int childCount = optionsList.getChildCount();
        // Each row becomes one JSON object whether or not it passes the check. The error
        // background is set or cleared per field, so a second attempt shows only the remaining
        // problems.
        for (int i = 0; i < childCount; i++) {
            View v = optionsList.getChildAt(i);

            ImageView deleteProperty = (ImageView) v.findViewById(R.id.deleteProperty);
            String[] tag = (String[]) deleteProperty.getTag();

            LinearLayout color = (LinearLayout) v.findViewById(R.id.color);
            EditText propertyName = (EditText) v.findViewById(R.id.propertyName);

            JSONObject oneProperty = new JSONObject();
            try {
                // New rows (not yet on the server) are sent with id "0"
                oneProperty.put("property_id", tag[0].equals("1") ? "0" : tag[1]);
                oneProperty.put("property_color", color.getTag().toString());
                oneProperty.put("property_name", propertyName.getText().toString());

                dataToSave.put(oneProperty);
            } catch (Exception e) {
                // Process Error
                e.printStackTrace();
            }

            if (propertyName.getText().toString().isEmpty()) {
                canSave = false;
                ((LinearLayout) propertyName.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
            } else {
                ((LinearLayout) propertyName.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
            }
        }

        // Any failed field stops the save and shows one error message; the popup stays open for
        // correction.
        if (!canSave) {
            appHelpers.mess(getActivity(), (ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.fill_required_fields), "error", false);
        } else {
            // The item's values are cleared only once the popup passes the checks, and rebuilt
            // from the server reply in fillList. They are not rebuilt from the popup rows.
            item.cleareValues();
            final JSONObject jData = new JSONObject();
            try {
                // Computed now because the reply arrives later in fillList, which uses it to
                // choose between updating the element at lastPosition and appending a new one.
                attributeIsUpdate = !(item.getId() == 0);

                jData.put("product_id", product.getRecordId());
                jData.put("attribute_id", item.getId());
                jData.put("attribute_name", attributeName.getText().toString());
                // The item's name and type are also updated locally, before the server answers.
                item.setName(attributeName.getText().toString());
                jData.put("attribute_type", ((PTComboElement) spinnerBox.getItemAtPosition(spinnerBox.getSelectedItemPosition())).getId());
                item.setType(((PTComboElement) spinnerBox.getItemAtPosition(spinnerBox.getSelectedItemPosition())).getId());
                jData.put("data", dataToSave);
            } catch (Exception e) {
            }

            ((MyApp) getActivity()).showPB("");
            // shopManager reports back to this fragment through getResponse, which also closes the
            // progress bar shown just above.
            shopManager gm = new shopManager(getActivity(), this);
            gm.seveAttributesServer(((MyApp) getActivity()).appData.getAppId(), userData.getPostStringJson(jData, true));
        }
    }


    final void deleteProperty(View view) {
        // Delete tags are {"1", n} for rows added in this popup and {"0", valueId} for rows loaded
        // from the attribute.
        final String[] tag = (String[]) view.getTag();
        if (tag[0].equals("1")) {
            //A new row, not yet saved on server
            final View vToDelete = optionsList.findViewWithTag("property_" + tag[1]);
            // The row is found by its "property_" tag and removed from optionsList only, which
            // leaves it out of the data the next saveAttribute sends.
            optionsList.removeView(vToDelete);
        } else {
            //An existing row, ask for confirmation first
            new AlertDialog.Builder(getActivity())
                    .setTitle(getActivity().getResources().getString(R.string.delete_variation))
                    .setMessage(getActivity().getResources().getString(R.string.confirm_delete_variation))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        // Confirming removes the row the same way as for a new row; cancelling
                        // leaves it in place.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            final View vToDelete = optionsList.findViewWithTag("property_" + tag[1]);
                            optionsList.removeView(vToDelete);
                        }})
                    .setNegativeButton(android.R.string.no, null).show();
        }
    }


    /**
     * Shows the colour picker over the popup, starting from the value's current colour. Cancel
     * only hides it; OK writes the chosen colour to the swatch background, the swatch tag and the
     * value. Both buttons get new listeners on each call, so they act on the value and swatch of
     * the latest call.
     */
    final void openColorPiker(final ValueObject property, final LinearLayout color) {
        final RelativeLayout colorWrapper = (RelativeLayout) admin_popup_text.findViewById(R.id.colorWrapper);
        getActivity().findViewById(R.id.popupHeader).setVisibility(View.GONE);
        colorWrapper.setVisibility(View.VISIBLE);

        final ImageView btnCloseColor = (ImageView) admin_popup_text.findViewById(R.id.btnCloseColor);
        final ImageView btnOkColor = (ImageView) admin_popup_text.findViewById(R.id.btnOkColor);

        appHelpers.changePngColor(btnCloseColor, ContextCompat.getColor(getContext(), R.color.adminBlueDark));
        appHelpers.changePngColor(btnOkColor, ContextCompat.getColor(getContext(), R.color.adminBlueDark));

        final ColorPickerView picker = (ColorPickerView) admin_popup_text.findViewById(R.id.colorPicker);
        picker.setColor(Color.parseColor(property.getValData()));

        btnCloseColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().findViewById(R.id.popupHeader).setVisibility(View.VISIBLE);
                colorWrapper.setVisibility(View.GONE);
            }
        });

        btnOkColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().findViewById(R.id.popupHeader).setVisibility(View.VISIBLE);
                colorWrapper.setVisibility(View.GONE);

                color.setBackgroundColor(picker.getColor());
                // Masking with 0xFFFFFF drops the alpha: a picked colour of 0xFF3366CC becomes
                // "#3366CC".
                String hexColor = String.format("#%06X", (0xFFFFFF & picker.getColor()));
                color.setTag(hexColor);
                property.setValData(hexColor);
            }
        });
    }



    /**
     * Applies a save reply. Code "1" updates or appends in attrebutesData from the reply's name,
     * type and values, then closes the popup and refreshes the list; any other code shows the
     * message. A JSONException, such as a missing key, is only printed.
     */
    private void fillList(JSONObject data) {
        try {
            if (data.getString("code").equals("1")) {
                // Successfully Saved on Server

                if (attributeIsUpdate) {
                    //Editing an existing attribute
                    attrebutesData.get(lastPosition).cleareValues();
                    attrebutesData.get(lastPosition).setName(data.getString("name"));
                    attrebutesData.get(lastPosition).setType(data.getString("type"));
                    attrebutesData.get(lastPosition).setValues(data.getJSONArray("values"));
                } else {
                    AttributeObject newItem = new AttributeObject();
                    // A new attribute takes the id the server assigned; until now it had id 0.
                    newItem.setId(data.getInt("id"));
                    newItem.setName(data.getString("name"));
                    newItem.setType(data.getString("type"));
                    newItem.setValues(data.getJSONArray("values"));
                    attrebutesData.add(newItem);
                }

                ((MyApp) getActivity()).formeSaved = true;
                ((MyApp) getActivity()).closePopUp();
                // the list was hidden while the product had no attributes
                view.findViewById(R.id.listDates).setVisibility(View.VISIBLE);
                view.findViewById(R.id.noDates).setVisibility(View.GONE);

                appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved));
                // The adapter works on attrebutesData, so this redraw shows the edited or appended
                // item.
                adapterAttributes.notifyDataSetChanged();

            } else {
                // Failed Saving on server

                int resId = getActivity().getResources().getIdentifier(data.getString("message"), "string", getActivity().getPackageName());
                // The failure message is treated as a string resource name when such a resource
                // exists; otherwise it is shown as sent.
                appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), resId != 0 ? getResources().getString(resId) : data.getString("message"), "error", false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateConnectedCustomers(ArrayList<PTCustomer> customers) {

    }

    @Override
    public void onDetach() {
        // Removes the label shown by onCreateView and getJSON when the fragment leaves its
        // activity.
        super.onDetach();
        ((MyApp)getActivity()).hideFinalLabel();
    }

    //View listener methods
    @Override
    public void onClick(View v) {
        //Add new attribute
        if (v.getId() == R.id.addNewInnerLayout) {

            // addEditAttribute shows the add header for this item, since a fresh object's id is
            // checked against 0.
            AttributeObject item = new AttributeObject();
            addEditAttribute(item);

        }

        if (v.getId() == R.id.btn_save_form) {
            // A price field whose trimmed text is exactly "0" is emptied before the click goes on
            // to super.onClick; any other value is left as it is.
            final TextView formField = (TextView) view.findViewWithTag("md_original_price");
            if (formField.getText().toString().trim().equals("0"))
                formField.setText("");

        }

        // Every click, the two handled above included, is also passed on to super.onClick.
        super.onClick(v);
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
        // Same offset rule as the attribute list: at the top the shade is hidden; anything else
        // shows it and collapses by y.
        if (y == 0) {
            hideShade();
            expendCustData();
        } else {
            displayShade();
            collapseCustData(y);
        }
        // We take the last son in the scrollview
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
    }

    @Override
    public void getResponse(int requestCode, Object ob) {
        // Ignored when the fragment is no longer attached. Request code 0 carries an error text in
        // ob and makes the save button clickable again. SAVE_ATTRIBUTES carries JSON text, and a
        // parse failure there is only printed.
        if (getActivity() != null) {
            ((MyApp) getActivity()).closePB();
            if (requestCode == 0) {
                appHelpers.mess(getActivity(), (ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id), (String) ob, "error", false);
                view.findViewById(R.id.btn_save_form).setClickable(true);
            }
            if (requestCode == SAVE_ATTRIBUTES) {
                try {
                    JSONObject jsMain = new JSONObject(ob.toString());
                    fillList(jsMain);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void getJSON(int requestCode, String json) {
        // super.getJSON runs first; this method then only acts when workingOnForm is
        // "productDetails".
        super.getJSON(requestCode, json);
        try {
            final JSONObject jsMain = new JSONObject(json);
            int resId = 0;

            switch (workingOnForm) {
                case "productDetails":
                    // Code "1" means success, "0" means a failure with a message key, and anything
                    // else is treated as a communication error. For example,
                    // {"code":"0","message":"x"} shows the string resource named x if there is
                    // one, otherwise the text x.
                    if (!jsMain.getString("code").equals("1") && !jsMain.getString("code").equals("0")) {
                        appHelpers.mess(getActivity(), (ViewGroup)view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error", false);
                    } else if (!jsMain.getString("code").equals("1")) {
                        resId = getActivity().getResources().getIdentifier(jsMain.getString("message"), "string", getActivity().getPackageName());
                        appHelpers.mess(getActivity(), (ViewGroup)view.findViewById(R.id.custom_toast_layout_id), resId != 0 ? getResources().getString(resId) : jsMain.getString("message"), "error", false);
                    } else {
                        ((TextView) view.findViewById(R.id.saveText)).setText(getResources().getString(R.string.forms_update));
                        // Only a product with record id "0" takes the new id from "data". Each
                        // field of type "value" in appManager.masterFieldsArray gets that id too,
                        // and the field named "md_head" supplies the label. For example, data
                        // "245" makes the record id "245" and selects tab 1, which hides the save
                        // button through the tab listener.
                        if (product.getRecordId().equals("0")) {
                            //Storing Id of created product
                            product.setRecordId(jsMain.getString("data"));
                            for (PTField field : appManager.masterFieldsArray) {
                                if (field.getType().equals("value"))
                                    field.setValue(jsMain.getString("data"));

                                if (field.getServerName().equals("md_head"))
                                    ((MyApp) getActivity()).showFinalLabel(field.getValue());
                            }
                            host.getTabWidget().getChildTabViewAt(1).setEnabled(true);
                            lastTab = 1;
                            host.setCurrentTab(lastTab);
                        }
                        appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved));
                    }
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
