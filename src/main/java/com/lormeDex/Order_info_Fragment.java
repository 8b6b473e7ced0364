/*
 * Shows one order read-only on an admin screen. onCreateView inflates the full-order layout, reads
 * the order passed under "order_data" and calls displayOrder to fill every label and value from
 * it. displayOrder colours labels and values, hides empty address lines and adds one inflated row
 * per product, with its variation attributes and line total. It then writes the subtotal, VAT,
 * shipping and total. The fragment also listens to its scroll view, hiding the inherited shade at
 * the top and showing it once the content is scrolled.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTOrderObject;
import com.global.ScrollViewListener;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.HashMap;
import java.util.Locale;

import ui.objects.ScrollViewExt;

public class Order_info_Fragment extends extendAdminFragment implements ScrollViewListener {
    /**
     * Holds the same inflated root as view; displayOrder finds every child through it, so it must
     * be assigned before displayOrder runs.
     */
    View mainLayout;
    /**
     * Passed as the parent when inflating product and attribute rows with attachToRoot false, so
     * rows appear only through the explicit addView calls.
     */
    public ViewGroup localContainer;
    /**
     * The order being shown, taken from the fragment arguments in onCreateView and read by
     * displayOrder.
     */
    public PTOrderObject responseOrder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class runs first; its return value is ignored because this fragment inflates
        // and returns its own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.admin_order_full, container, false);
        myViewGroup = container;
        mainLayout=view;
        myInflater = inflater;

        // The arguments must carry a serialized PTOrderObject under "order_data"; it has to be
        // read before displayOrder, which dereferences responseOrder at once.
        responseOrder =(PTOrderObject)getArguments().getSerializable("order_data");
        // Relies on mainLayout and myInflater set just above, since it looks up views in the first
        // and inflates product rows with the second.
        displayOrder();
        ScrollViewExt statsScroll = (ScrollViewExt) view.findViewById(R.id.mainScroll);
        // Routes scroll events to onScrollChanged, which toggles the shade.
        statsScroll.setScrollViewListener(this);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void displayOrder() {

        TextView txtMainLabel = (TextView) mainLayout.findViewById(R.id.txtMainLabel);
        txtMainLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));

        TextView txtDateLabel = (TextView) mainLayout.findViewById(R.id.txtDateLabel);
        txtDateLabel.setText(getResources().getString(R.string.menu_label_358));
        txtDateLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminFormLabel));

        TextView txtDate = (TextView) mainLayout.findViewById(R.id.txtDate);
        txtDate.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        // With no order date the date field keeps its layout text; otherwise the trimmed value is
        // formatted separately as a date and a time, joined by a space.
        if (responseOrder.getOrderDate() != null) {
            String elementDescription = responseOrder.getOrderDate().trim();

            txtDate.setText(
                    String.format("%s %s",
                            appHelpers.getFormatedDateSQL(elementDescription),
                            appHelpers.getFormatedTimeSQL(elementDescription)
                    )
            );
        }

        TextView txtIDLabel = (TextView) mainLayout.findViewById(R.id.txtIDLabel);
        txtIDLabel.setText(getResources().getString(R.string.menu_label_359));
        txtIDLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminFormLabel));

        TextView txtID = (TextView) mainLayout.findViewById(R.id.txtID);
        txtID.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        txtID.setText(responseOrder.getOrderLongID());

        TextView txtMethodLabel = (TextView) mainLayout.findViewById(R.id.txtMethodLabel);
        txtMethodLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_264)));
        txtMethodLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminFormLabel));

        TextView txtMethod = (TextView) mainLayout.findViewById(R.id.txtMethod);
        txtMethod.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        txtMethod.setText(responseOrder.getPaymentMethodType());

        TextView txtStatusLabel = (TextView) mainLayout.findViewById(R.id.txtStatusLabel);
        txtStatusLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_403)));
        txtStatusLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminFormLabel));

        TextView txtStatus = (TextView) mainLayout.findViewById(R.id.txtStatus);
        txtStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        txtStatus.setText(responseOrder.getPaymentStatus());

        TextView txtShippingLabel = (TextView) mainLayout.findViewById(R.id.txtShippingLabel);
        txtShippingLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));

        TextView txtNameLabel = (TextView) mainLayout.findViewById(R.id.txtNameLabel);
        txtNameLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_247)));
        txtNameLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminFormLabel));

        TextView txtName = (TextView) mainLayout.findViewById(R.id.txtName);
        txtName.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        txtName.setText(responseOrder.getShipName());

        TextView txtShipLabel = (TextView) mainLayout.findViewById(R.id.txtShipLabel);
        txtShipLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_308)));
        txtShipLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminFormLabel));

        TextView txtShip1 = (TextView) mainLayout.findViewById(R.id.txtShip);
        txtShip1.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        txtShip1.setText(responseOrder.getShipAddress1());
        // The text is always set, but an empty address line is hidden so it leaves no blank row;
        // the same rule applies to address 2, city, country and zip below.
        if (responseOrder.getShipAddress1().equals(""))
            txtShip1.setVisibility(View.GONE);

        TextView txtShip2 = (TextView) mainLayout.findViewById(R.id.txtShip2);
        txtShip2.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        txtShip2.setText(responseOrder.getShipAddress2());
        if (responseOrder.getShipAddress2().equals(""))
            txtShip2.setVisibility(View.GONE);

        TextView txtCity = (TextView) mainLayout.findViewById(R.id.txtCity);
        txtCity.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        txtCity.setText(responseOrder.getShipCity());
        if (responseOrder.getShipCity().equals(""))
            txtCity.setVisibility(View.GONE);

        TextView txtCountry = (TextView) mainLayout.findViewById(R.id.txtCountry);
        txtCountry.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        // The stored country value is turned into a display name through appHelpers, while the
        // empty check below uses the raw stored value.
        txtCountry.setText(appHelpers.getCountryName(responseOrder.getShipCountry(), getContext()));
        if (responseOrder.getShipCountry().equals(""))
            txtCountry.setVisibility(View.GONE);

        TextView txtzip = (TextView) mainLayout.findViewById(R.id.txtzip);
        txtzip.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));

        // Separate the zip from the country when a country is shown
        String coma = "";
        if (!responseOrder.getShipCountry().equals(""))
            coma = ", ";
        // For example, country "FR" and zip "75001" give ", 75001", shown after the country; with
        // an empty country the text is just "75001".
        txtzip.setText(String.format("%s%s", coma, responseOrder.getShipZip()));
        if (responseOrder.getShipZip().equals(""))
            txtzip.setVisibility(View.GONE);


        TextView txtShipStatusLabel = (TextView) mainLayout.findViewById(R.id.txtShipStatusLabel);
        txtShipStatusLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_360)));
        txtShipStatusLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminFormLabel));

        TextView txtShipStatus = (TextView) mainLayout.findViewById(R.id.txtShipStatus);
        txtShipStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        txtShipStatus.setText(responseOrder.getOrderStatusName());

        TextView txtNotes = (TextView) mainLayout.findViewById(R.id.txtNotes);
        txtNotes.setText(responseOrder.getComments());

        TextView txtSummeryLabel = (TextView) mainLayout.findViewById(R.id.txtSummeryLabel);
        txtSummeryLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));

        //Populate products
        LinearLayout productsWrapper = (LinearLayout) mainLayout.findViewById(R.id.productsWrapper);
        // A new loader is created on every displayOrder call and kept in the inherited imageLoader
        // field for the product icons below.
        imageLoader = new myImageLoader(getActivity());

        // Each product entry is a string map read by key: md_icon, tri_name, tri_variation_values,
        // tri_quantity and tri_price.
        for (int i = 0; i < responseOrder.getProducts().size(); i++) {
            View product = myInflater.inflate(R.layout.admin_layout_order_product, (ViewGroup) localContainer, false);
            HashMap<String, String> item = (HashMap<String, String>) responseOrder.getProducts().get(i);

            ImageView productsImage = (ImageView) product.findViewById(R.id.productsImage);
            // An icon starting with "http" is loaded as a full URL, with the URL stored as the
            // view tag; any other value is resolved through DisplayImage under the business's
            // bizImages folder, named by its biz id.
            if (item.get("md_icon").startsWith("http")) {
                productsImage.setTag(item.get("md_icon"));
                imageLoader.DisplayLiveFullImage(item.get("md_icon"), getActivity(), productsImage);
            } else
                imageLoader.DisplayImage(item.get("md_icon"), getActivity()
                        , productsImage,
                            String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 43, 27, true);

            TextView txtProductName = (TextView) product.findViewById(R.id.txtProductName);
            txtProductName.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
            txtProductName.setText(item.get("tri_name"));

            // Variation values come as "label:value" pairs separated by commas
            LinearLayout attributeLayout = (LinearLayout) product.findViewById(R.id.attributeLayout);
            // For example, "color:red, size: L" yields two rows, "Color:" "red" and "Size:" "L"; a
            // piece without exactly one colon, such as "note" or "a:b:c", adds no row.
            String[] attributes = item.get("tri_variation_values").split(",");
            for (String val : attributes) {
                String[] arr = val.split(":");
                if (arr.length == 2) {

                    View attribute_layout = myInflater.inflate(R.layout.admin_attribute_element, (ViewGroup) localContainer, false);
                    TextView txtLabel = (TextView) attribute_layout.findViewById(R.id.txtLabel);
                    TextView txtValue = (TextView) attribute_layout.findViewById(R.id.txtValue);

                    // Only the first letter of the trimmed label is upper-cased; the rest is kept
                    // as sent.
                    String upperString = arr[0].trim().substring(0, 1).toUpperCase() + arr[0].trim().substring(1);
                    txtLabel.setText(String.format("%s:", upperString));
                    txtValue.setText(arr[1].trim());

                    attributeLayout.addView(attribute_layout);
                }
            }

            TextView txtQuantity = (TextView) product.findViewById(R.id.txtQuantity);

            TextView txtQuantityValue = (TextView) product.findViewById(R.id.txtQuantityValue);
            txtQuantityValue.setText(item.get("tri_quantity"));

            TextView totalUnitLabel = (TextView) product.findViewById(R.id.totalUnitLabel);
            totalUnitLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_241)));

            TextView totalUnitPrice = (TextView) product.findViewById(R.id.totalUnitPrice);
            // The line total is quantity times unit price, to two decimals, with Locale.ENGLISH so
            // the separator is a dot. For example, "3" and "4.5" give "13.50" followed by the
            // currency. Both strings must be numeric, or parseFloat throws.
            totalUnitPrice.setText(String.format(Locale.ENGLISH, "%.2f %s",
                    (Float.parseFloat(item.get("tri_quantity")) * Float.parseFloat(item.get("tri_price"))),
                    responseOrder.getCurrency()));

            LinearLayout saparatorProduct = (LinearLayout) product.findViewById(R.id.saparatorProduct);
            saparatorProduct.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.adminFormBorder));


            // Rows are added in the order of the product list.
            productsWrapper.addView(product);
        }


        //Populate order totals
        TextView txtSubTotalLabel = (TextView) mainLayout.findViewById(R.id.txtSubTotalLabel);
        txtSubTotalLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_315)));
        txtSubTotalLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));

        TextView txtSubTotal = (TextView) mainLayout.findViewById(R.id.txtSubTotal);
        txtSubTotal.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        // The order totals arrive as strings and are parsed and shown the same way as line totals,
        // so each must be numeric.
        txtSubTotal.setText(String.format(Locale.ENGLISH, "%.2f %s",
                Float.parseFloat(responseOrder.getSubTotal()), responseOrder.getCurrency()));


        TextView txtVatLabel = (TextView) mainLayout.findViewById(R.id.txtVatLabel);
        txtVatLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_242)));
        txtVatLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));

        TextView txtVat = (TextView) mainLayout.findViewById(R.id.txtVat);
        txtVat.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        txtVat.setText(String.format(Locale.ENGLISH, "%.2f %s",
                Float.parseFloat(responseOrder.getVat()), responseOrder.getCurrency()));

        TextView txtShippingPriceLabel = (TextView) mainLayout.findViewById(R.id.txtShippingPriceLabel);
        txtShippingPriceLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_364)));
        txtShippingPriceLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));

        TextView txtShippingPrice = (TextView) mainLayout.findViewById(R.id.txtShippingPrice);
        txtShippingPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        txtShippingPrice.setText(String.format(Locale.ENGLISH, "%.2f %s",
                Float.parseFloat(responseOrder.getSippingPrice()), responseOrder.getCurrency()));

        TextView txtAmountLabel = (TextView) mainLayout.findViewById(R.id.txtAmountLabel);
        txtAmountLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_243)));
        txtAmountLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));

        TextView txtAmount = (TextView) mainLayout.findViewById(R.id.txtAmount);
        txtAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        txtAmount.setText(String.format(Locale.ENGLISH, "%.2f %s",
                Float.parseFloat(responseOrder.getTotal()), responseOrder.getCurrency()));
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {

        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
        if (y == 0) {
            hideShade();
        } else
            displayShade();

        View view = (View) scrollView.getChildAt(scrollView.getChildCount() - 1);

        // Diff is (ScrollView height + Scroll Y) and Total height of ScrollView
        int i1 = view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
    }
}
