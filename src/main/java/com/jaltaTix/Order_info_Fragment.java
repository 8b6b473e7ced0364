/*
 * Shows the full details of one order. onCreateView reads the serialized order, the payment status
 * and the payment-request flag from the fragment arguments, then calls displayOrder. displayOrder
 * fills the inflated layout with the dates, ids, shipping address, one inflated row per product
 * and the totals, and tints each one with the business theme colors. When the payment status is
 * present and not "1", a purchase button in the host activity's coupon bar opens ActionPopUp for a
 * result, and onDetach puts that bar back. On result code 4 with session flag "requestPayd" equal
 * to "1", onActivityResult refreshes the PersonalZone fragment and navigates back.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTOrderObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.HashMap;
import java.util.Locale;

public class Order_info_Fragment extends extendBaseFragment {
    /**
     * Order read from the "order_data" argument and shared by displayOrder and the purchase popup;
     * displayOrder calls its getters without null checks, so it must be set before displayOrder
     * runs.
     */
    public PTOrderObject responseOrder;
    /**
     * Container given to onCreateView; product rows are inflated against it for layout params but
     * attached to productsWrapper by hand.
     */
    public ViewGroup localContainer;
    /**
     * Value of the "payment_status" argument: null or "1" keeps the purchase button hidden, any
     * other value shows it, and onDetach repeats the same test to undo the change.
     */
    private String orderStatus;
    /**
     * True whenever the "payment_request" argument exists with any value, an empty string
     * included; only its presence matters.
     */
    private boolean isPaymentRequest;
    /**
     * Coupon bar found in the host activity's layout, not this fragment's; it is assigned only in
     * the unpaid branch of displayOrder, so onDetach touches it only under that same condition.
     */
    private RelativeLayout cuponCodeLayout;

    /**
     * Stores the container, view, activity and inflater in fields before displayOrder runs,
     * because displayOrder reads mainLayout, activity, myInflater and localContainer; the activity
     * is taken from the inflated view's context.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.order_full, container, false);

        // load local data

        this.localContainer = container;
        this.mainLayout = view;
        this.activity = (Activity) mainLayout.getContext();

        this.myInflater = inflater;


        fillBundele();
        //init data
        Bundle arguments = getArguments();
        // Arguments are read without a null check, so the fragment must be created with a bundle
        // that holds "order_data".
        responseOrder = (PTOrderObject) arguments.getSerializable("order_data");
        orderStatus = arguments.getString("payment_status");
        // Example: a bundle with "payment_request" set to "0" still makes this true, while a
        // bundle without the key makes it false.
        isPaymentRequest = (arguments.getString("payment_request") != null);

        setMainLabel(biz_mod_mod_name);
        showNested(false);


        hideAppBar();

        displayOrder();

        return view;
    }

    /**
     * Binds every field of responseOrder to the views in mainLayout, adds product rows, sets up
     * the purchase button for unpaid orders, and ends by calling closePB on the host activity.
     */
    private void displayOrder() {
        // A "request" order hides both shipping sections and shows the due date; the product loop
        // below also hides images and variations for this type.
        if (responseOrder.getOrderType().equals("request")) {
            mainLayout.findViewById(R.id.shippingWrapper).setVisibility(View.GONE);
            mainLayout.findViewById(R.id.shippingPriceWrapper).setVisibility(View.GONE);
            mainLayout.findViewById(R.id.dueDateWrapper).setVisibility(View.VISIBLE);
        }
        // main label
        TextView txtMainLabel = (TextView) mainLayout.findViewById(R.id.txtMainLabel);
        txtMainLabel.setText(getResources().getString(R.string.menu_label_402));
        // Values use theme color 2 through Color.parseColor, which throws IllegalArgumentException
        // if the theme string cannot be parsed; labels use the transColor form of the same color.
        txtMainLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        TextView txtDateLabel = (TextView) mainLayout.findViewById(R.id.txtDateLabel);
        txtDateLabel.setText(getResources().getString(R.string.menu_label_358));
        txtDateLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        TextView txtDate = (TextView) mainLayout.findViewById(R.id.txtDate);
        txtDate.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        if (responseOrder.getOrderDate() != null) {
            String elementDescription = responseOrder.getOrderDate().trim();
            // The trimmed date string goes to both the date and the time formatter, and the two
            // results are joined with one space.
            txtDate.setText(String.format("%s %s", appHelpers.getFormatedDateSQL(elementDescription), appHelpers.getFormatedTimeSQL(elementDescription)));
        }
        TextView txtDueDateLabel = (TextView) mainLayout.findViewById(R.id.txtDueDateLabel);
        txtDueDateLabel.setText(getResources().getString(R.string.due_date));
        txtDueDateLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        TextView txtDueDate = (TextView) mainLayout.findViewById(R.id.txtDueDate);
        txtDueDate.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        if (responseOrder.getOrderDueDate() != null) {
            String dueDate  = responseOrder.getOrderDueDate().trim();
            // The due date has " 00:00:00" appended so it is passed in the same date-and-time form
            // as the order date; only the date part is shown.
            dueDate = String.format("%s 00:00:00",dueDate);
            txtDueDate.setText(String.format("%s", appHelpers.getFormatedDateSQL(dueDate)));
        }
        TextView txtIDLabel = (TextView) mainLayout.findViewById(R.id.txtIDLabel);
        txtIDLabel.setText(getResources().getString(R.string.menu_label_359));
        txtIDLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        TextView txtID = (TextView) mainLayout.findViewById(R.id.txtID);
        txtID.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // The long id is shown as given, with no formatting.
        txtID.setText(responseOrder.getOrderLongID());
        TextView txtMethodLabel = (TextView) mainLayout.findViewById(R.id.txtMethodLabel);
        txtMethodLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_264)));
        txtMethodLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        TextView txtMethod = (TextView) mainLayout.findViewById(R.id.txtMethod);
        txtMethod.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        txtMethod.setText(responseOrder.getPaymentMethodType());
        TextView txtStatusLabel = (TextView) mainLayout.findViewById(R.id.txtStatusLabel);
        txtStatusLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_403)));
        txtStatusLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        TextView txtStatus = (TextView) mainLayout.findViewById(R.id.txtStatus);
        txtStatus.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        txtStatus.setText(responseOrder.getPaymentStatus());
        LinearLayout saparator1 = (LinearLayout) mainLayout.findViewById(R.id.saparator1);
        // Separators get the theme color through transColor with the extra "99" argument, unlike
        // labels, which use the one-argument form.
        saparator1.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(), "99"));
        TextView txtShippingLabel = (TextView) mainLayout.findViewById(R.id.txtShippingLabel);
        txtShippingLabel.setText(getResources().getString(R.string.menu_label_405));
        txtShippingLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        TextView txtNameLabel = (TextView) mainLayout.findViewById(R.id.txtNameLabel);
        txtNameLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_247)));
        txtNameLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        TextView txtName = (TextView) mainLayout.findViewById(R.id.txtName);
        txtName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        txtName.setText(responseOrder.getShipName());
        TextView commentText = (TextView) mainLayout.findViewById(R.id.commentText);
        commentText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        commentText.setText(responseOrder.getComments());

        TextView txtShipLabel = (TextView) mainLayout.findViewById(R.id.txtShipLabel);
        txtShipLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_308)));
        txtShipLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        TextView txtShip = (TextView) mainLayout.findViewById(R.id.txtShip);
        txtShip.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        txtShip.setText(responseOrder.getShipAddress1());
        // Each address line is hidden when empty; equals is called on the getter's result, so
        // these fields must be non-null strings.
        if (responseOrder.getShipAddress1().equals(""))
            txtShip.setVisibility(View.GONE);

        TextView txtShip2 = (TextView) mainLayout.findViewById(R.id.txtShip2);
        txtShip2.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        txtShip2.setText(responseOrder.getShipAddress2());
        if (responseOrder.getShipAddress2().equals(""))
            txtShip2.setVisibility(View.GONE);

        TextView txtCity = (TextView) mainLayout.findViewById(R.id.txtCity);
        txtCity.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        txtCity.setText(responseOrder.getShipCity());
        if (responseOrder.getShipCity().equals(""))
            txtCity.setVisibility(View.GONE);

        TextView txtCountry = (TextView) mainLayout.findViewById(R.id.txtCountry);
        txtCountry.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // The display text is the country name resolved from the stored value, but the visibility
        // test uses the raw value.
        txtCountry.setText(appHelpers.getCountryName(responseOrder.getShipCountry(), getContext()));
        if (responseOrder.getShipCountry().equals(""))
            txtCountry.setVisibility(View.GONE);


        TextView txtzip = (TextView) mainLayout.findViewById(R.id.txtzip);
        txtzip.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // The zip gets a ", " prefix only when a country is present. Example: country set and zip
        // "123" shows ", 123"; an empty country shows "123"; an empty zip hides the view either
        // way.
        String coma = "";
        if (!responseOrder.getShipCountry().equals(""))
            coma = ", ";
        txtzip.setText(String.format("%s%s", coma, responseOrder.getShipZip()));
        if (responseOrder.getShipZip().equals(""))
            txtzip.setVisibility(View.GONE);
        TextView txtShipStatusLabel = (TextView) mainLayout.findViewById(R.id.txtShipStatusLabel);
        txtShipStatusLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_360)));
        txtShipStatusLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        TextView txtShipStatus = (TextView) mainLayout.findViewById(R.id.txtShipStatus);
        txtShipStatus.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        txtShipStatus.setText(responseOrder.getOrderStatusName());
        LinearLayout saparator2 = (LinearLayout) mainLayout.findViewById(R.id.saparator2);
        saparator2.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(), "99"));
        LinearLayout saparator3 = (LinearLayout) mainLayout.findViewById(R.id.saparator3);
        saparator3.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(), "99"));

        TextView txtSummeryLabel = (TextView) mainLayout.findViewById(R.id.txtSummeryLabel);
        txtSummeryLabel.setText(getResources().getString(R.string.menu_label_406));
        txtSummeryLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView txtCommentLabel = (TextView) mainLayout.findViewById(R.id.txtCommentLabel);
        txtCommentLabel.setText(getResources().getString(R.string.comments));
        txtCommentLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        LinearLayout productsWrapper = (LinearLayout) mainLayout.findViewById(R.id.productsWrapper);
        imageLoader = new myImageLoader(activity);
        // Each product is a map of strings keyed by "tri_name", "tri_variation_values", "md_icon",
        // "tri_quantity" and "tri_price"; each item gets its own inflated row.
        for (int i = 0; i < responseOrder.getProducts().size(); i++) {
            View product_layout = myInflater.inflate(R.layout.layout_order_product, localContainer, false);

            HashMap<String, String> item = (HashMap) responseOrder.getProducts().get(i);

            TextView txtProductName = (TextView) product_layout.findViewById(R.id.txtProductName);
            txtProductName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            txtProductName.setText((String) item.get("tri_name"));
            TextView txtVariations = (TextView) product_layout.findViewById(R.id.txtVariations);
            txtVariations.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            txtVariations.setText((String) item.get("tri_variation_values"));
            ImageView productsImage = (ImageView) product_layout.findViewById(R.id.productsImage);

            // Request orders show no image or variations, so md_icon is not read for them.
            if (responseOrder.getOrderType().equals("request")) {
                productsImage.setVisibility(View.GONE);
                txtVariations.setVisibility(View.GONE);
            } else {
                // An md_icon value starting with "http" is loaded as a remote full image and
                // stored as the view's tag. Any other value is loaded through DisplayImage with
                // the folder "bizImages/<biz id>" and the arguments 43, 27 and true.
                if (item.get("md_icon").startsWith("http")) {
                    productsImage.setTag(item.get("md_icon"));
                    imageLoader.DisplayLiveFullImage(item.get("md_icon"), activity, productsImage);
                } else {
                    imageLoader.DisplayImage((String) item.get("md_icon"), activity, productsImage, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 43, 27, true);
                }
            }


            TextView txtQuantity = (TextView) product_layout.findViewById(R.id.txtQuantity);
            txtQuantity.setText(String.format("%s:", getResources().getString(R.string.menu_label_307)));
            txtQuantity.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            TextView txtQuantityValue = (TextView) product_layout.findViewById(R.id.txtQuantityValue);
            txtQuantityValue.setText((String) item.get("tri_quantity"));
            txtQuantityValue.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            TextView totalUnitLabel = (TextView) product_layout.findViewById(R.id.totalUnitLabel);
            totalUnitLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_241)));
            totalUnitLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            TextView totalUnitPrice = (TextView) product_layout.findViewById(R.id.totalUnitPrice);
            // Line total is quantity times unit price with two decimals in English locale,
            // followed by the currency. Example: quantity "3" and price "2.5" give "7.50" and then
            // the currency. A non-numeric value throws NumberFormatException and a missing key
            // throws NullPointerException.
            totalUnitPrice.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat((String) item.get("tri_quantity")) * Float.parseFloat((String) item.get("tri_price")), responseOrder.getCurrency()));
            totalUnitPrice.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));


            LinearLayout saparatorProduct = (LinearLayout) product_layout.findViewById(R.id.saparatorProduct);
            saparatorProduct.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(), "99"));

            // Rows are attached here because they were inflated with attachToRoot false.
            productsWrapper.addView(product_layout);
        }


        TextView txtSubTotalLabel = (TextView) mainLayout.findViewById(R.id.txtSubTotalLabel);
        txtSubTotalLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_315)));
        txtSubTotalLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        TextView txtSubTotal = (TextView) mainLayout.findViewById(R.id.txtSubTotal);
        txtSubTotal.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // Subtotal, VAT, shipping and total are parsed from the order's own strings, not summed
        // from the product rows; Locale.ENGLISH keeps a dot as the decimal separator.
        txtSubTotal.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(responseOrder.getSubTotal()), responseOrder.getCurrency()));
        TextView txtVatLabel = (TextView) mainLayout.findViewById(R.id.txtVatLabel);
        txtVatLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_242)));
        txtVatLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        TextView txtVat = (TextView) mainLayout.findViewById(R.id.txtVat);
        txtVat.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        txtVat.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(responseOrder.getVat()), responseOrder.getCurrency()));
        TextView txtShippingPriceLabel = (TextView) mainLayout.findViewById(R.id.txtShippingPriceLabel);
        txtShippingPriceLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_364)));
        txtShippingPriceLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        TextView txtShippingPrice = (TextView) mainLayout.findViewById(R.id.txtShippingPrice);
        txtShippingPrice.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        txtShippingPrice.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(responseOrder.getSippingPrice()), responseOrder.getCurrency()));

        TextView txtAmountLabel = (TextView) mainLayout.findViewById(R.id.txtAmountLabel);
        txtAmountLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_243)));
        txtAmountLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        TextView txtAmount = (TextView) mainLayout.findViewById(R.id.txtAmount);
        // Only the final amount uses theme color 3; every other value uses color 2.
        txtAmount.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        txtAmount.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(responseOrder.getTotal()), responseOrder.getCurrency()));

        // unpaid order: show the purchase button instead of the coupon field
        if (orderStatus != null && !orderStatus.equals("1")) {
            // Looked up through getActivity() because the coupon bar belongs to the activity
            // layout. The bar is shown with the purchase button visible and the coupon input
            // hidden.
            cuponCodeLayout = (RelativeLayout) getActivity().findViewById(R.id.cuponCodeLayout);
            cuponCodeLayout.setVisibility(View.VISIBLE);
            cuponCodeLayout.findViewById(R.id.purchaseBtn).setVisibility(View.VISIBLE);
            cuponCodeLayout.findViewById(R.id.couponWrapper).setVisibility(View.GONE);
            mainLayout.findViewById(R.id.spaceOrder).setVisibility(View.VISIBLE);
            // Opens ActionPopUp with layout "purchase", express "1" and the serialized order under
            // request code 1; its result comes back in onActivityResult.
            cuponCodeLayout.findViewById(R.id.purchaseBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity, ActionPopUp.class);
                    Bundle b = new Bundle();
                    b.putString("Label", getResources().getString(R.string.menu_label_240));
                    b.putString("Layout", "purchase");
                    b.putString("express", "1");
                    b.putSerializable("orderData", responseOrder);
                    i.putExtras(b);
                    startActivityForResult(i, 1);
                    // Called right after startActivityForResult, so the popup slides up while the
                    // current screen stays in place.
                    activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                }
            });
        }
        // Runs after the unpaid branch, so both can apply at once; a payment request hides the
        // comments and renames the date and id labels.
        if (isPaymentRequest) {
            mainLayout.findViewById(R.id.commentsWrapper).setVisibility(View.GONE);
            txtDateLabel.setText(getResources().getString(R.string.payment_date));
            txtIDLabel.setText(getResources().getString(R.string.payment_id));
        }
        ((extendLayouts) getActivity()).closePB();
    }

    /**
     * Shows the top menu buttons hidden in onResume and the app bar hidden in onCreateView. It
     * then restores the coupon bar under the same test that displayed it, so cuponCodeLayout is
     * assigned whenever it is used here.
     */
    @Override
    public void onDetach() {
        showTopMenuButtons();
        showAppBar();
        if (orderStatus != null && !orderStatus.equals("1")) {
            cuponCodeLayout.setVisibility(View.GONE);
            cuponCodeLayout.findViewById(R.id.purchaseBtn).setVisibility(View.GONE);
            cuponCodeLayout.findViewById(R.id.couponWrapper).setVisibility(View.VISIBLE);
        }
        super.onDetach();
    }

    /**
     * Hides the top menu buttons on each resume; onDetach shows them again.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideTopMenuButtons();
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * requestCode is not checked, so any result with code 4 and session value "requestPayd" equal
     * to "1" counts as a completed payment; other results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 4 && appHelpers.getSession("requestPayd", getActivity()).equals("1")) {

            // The PersonalZone fragment may be absent, so its list is refreshed only when found;
            // globalGoBack(true) runs in either case.
            PersonalZone_Fragment Obj = (PersonalZone_Fragment) getActivity().getSupportFragmentManager().findFragmentByTag("PersonalZone");
            if (Obj != null) {
                Obj.updateListAfterPurchase();
            }

            ((extendLayouts) getActivity()).globalGoBack(true);
        }
    }
}
