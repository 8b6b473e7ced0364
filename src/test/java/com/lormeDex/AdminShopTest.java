/*
 * Robolectric tests of MyApp's shop pages, run against a server that is started in setUp and
 * stopped in tearDown. Each test opens the seeded app through AdminAppSettingsTest.openBongo,
 * works one fragment, and checks both the admin screen and what comes back when the list or the
 * business app is loaded again. noaOrders places an order through appApi as a customer device, so
 * the orders page has a row to show. The helpers row, rowMenu, findList and choose locate list
 * rows, row option menus and popup radio buttons by the text they show, and throw AssertionError
 * when the text is not there.
 */
package com.lormeDex;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.global.AppStart;
import com.jaltaTix.PersonalZoneTest;
import com.jaltaTix.ShopTest;
import com.rarepebble.colorpicker.ColorPickerView;
import com.talnonor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;

import devTools.appApi;
import standin.StandInServer;
import user.userData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The owner's shop: products and their variations, categories, and the orders the business app places. */
@RunWith(RobolectricTestRunner.class)
public class AdminShopTest {
    /**
     * Each test gets a new server, so the calls list holds only that test's requests.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        // Makes AppStart open the admin front, which AdminAppSettingsTest.signIn expects.
        AppStart.useFront(AppStart.ADMIN);
    }

    @After
    public void tearDown() {
        // Stopping the server here lets the next test's setUp start a fresh one.
        server.stop();
    }

    /** Noa's app orders two bags of Harbour Roast, paid in cash on delivery. */
    private static void noaOrders(MyApp app) throws Exception {
        String ownDevice = userData.deviceID;
        // The static device id is swapped so the purchase is sent as another device, and the
        // finally block restores it even when the call throws.
        userData.deviceID = "noa-phone";
        try {
            HashMap<String, String> fields = new HashMap<>();
            fields.put("name", "Noa");
            fields.put("email", "noa@levi.test");
            // Two items at 12.50 give the subTotal of 25.00; adding the tax of 2.50 gives an
            // amount of 27.50.
            fields.put("items", "[{\"recordId\":\"2002\",\"name\":\"Harbour Roast\",\"quantity\":\"2\",\"price\":\"12.50\",\"variationValues\":\"\"}]");
            fields.put("subTotal", "25.00");
            fields.put("tax", "2.50");
            fields.put("amount", "27.50");
            fields.put("currency", "USD");
            fields.put("paymentMethodType", "cash");
            appApi.set_customer_purchase("178720", "noa-phone", "1", fields, app);
        } finally {
            userData.deviceID = ownDevice;
        }
    }

    @Test
    public void anOrderFromTheBusinessAppIsListedOpensAndItsStatusChanges() throws Exception {
        MyApp app = AdminAppSettingsTest.openBongo();
        noaOrders(app);
        app.openFragment("ShopOrdersFragment", true);
        AppStart.settle();
        // The new row shows the order number, amount and currency, and its status and payment
        // state.
        assertTrue(AppStart.visibleTexts(app).containsAll(List.of("Order 178720-8002", "27.50 USD", "Status: New", "Not paid")));

        // Tapping the status opens a popup; choose ticks the new value and OK confirms it.
        assertTrue(AppStart.tap(app, "Status: New"));
        choose(app, "Sent");
        app.findViewById(R.id.btnOkPopUp).performClick();
        AppStart.settle();
        // The payment state is changed the same way, through its own popup.
        assertTrue(AppStart.tap(app, "Not paid"));
        choose(app, "Paid");
        app.findViewById(R.id.btnOkPopUp).performClick();
        AppStart.settle();
        assertTrue(AppStart.visibleTexts(app).containsAll(List.of("Status: Sent", "Paid")));

        // the server keeps both: the list, loaded again
        app.onBackPressed();
        AppStart.settle();
        app.openFragment("ShopOrdersFragment", true);
        AppStart.settle();
        // The list is reloaded from the server, so the new status and payment state were stored
        // there.
        assertTrue(AppStart.visibleTexts(app).containsAll(List.of("Status: Sent", "Paid")));
        assertTrue(AppStart.tap(app, "Order 178720-8002"));
        List<String> order = AppStart.visibleTexts(app);
        // The details repeat the sent figures: subtotal 25.00, tax 2.50 and total 27.50.
        assertTrue(order.containsAll(List.of("Order details", "Harbour Roast", "25.00 USD", "2.50 USD", "27.50 USD")));
    }

    @Test
    public void productsAreListedSearchedAndFilteredByCategory() {
        MyApp app = AdminAppSettingsTest.openBongo();
        app.openFragment("ProductsFragment", true);
        AppStart.settle();
        List<String> texts = AppStart.visibleTexts(app);
        // The seeded prices are shown with a currency sign, as in "$ 9.50".
        assertTrue(texts.containsAll(List.of("House blend 250 g", "$ 9.50", "Harbour Roast", "Bongo mug")));

        ((Toolbar) app.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        // Passing true submits the query, so the list is asked for again with the search text.
        app.searchView.setQuery("mug", true);
        AppStart.settle();
        // the open bar leaves the first result's name below it
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        app.findViewById(R.id.listBtnList).findViewsWithText(found, "Bongo mug", View.FIND_VIEWS_WITH_TEXT);
        int[] bar = new int[2], row = new int[2];
        app.searchView.getLocationInWindow(bar);
        found.get(0).getLocationInWindow(row);
        // Compares window positions: the row must start at or below the bar's bottom edge. For
        // example, a bar at y 100 with height 56 needs the row at y 156 or lower.
        assertTrue(app.searchView.isShown() && row[1] >= bar[1] + app.searchView.getHeight());
        texts = AppStart.visibleTexts(app);
        assertTrue(texts.contains("Bongo mug"));
        assertTrue(!texts.contains("Harbour Roast"));
        // both words are sent: the gift card isn't found
        app.searchView.setQuery("gift box", true);
        AppStart.settle();
        texts = AppStart.visibleTexts(app.findViewById(R.id.listBtnList));
        assertTrue(texts.contains("Coffee gift box"));
        // Only the list's own rows are read here, leaving out the search bar's text.
        assertTrue(!texts.contains("Bongo gift card"));

        // filtered by a category
        app.searchView.setQuery("", true);
        ((Toolbar) app.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_filter, 0);
        AppStart.settle();
        ViewGroup choices = app.findViewById(R.id.categoryData);
        for (int i = 0; i < choices.getChildCount(); i++) {
            TextView name = choices.getChildAt(i).findViewById(R.id.filterText);
            // Ticks the radio button of the row named "Gift boxes" in the category filter popup.
            if (name.getText().toString().equals("Gift boxes")) choices.getChildAt(i).findViewById(R.id.radioFilter).performClick();
        }
        app.findViewById(R.id.btnOkPopUp).performClick();
        AppStart.settle();
        texts = AppStart.visibleTexts(app.findViewById(R.id.listBtnList));
        assertTrue(texts.containsAll(List.of("Coffee gift box", "Bongo gift card")));
        // The filter shows both gift items and hides the mug.
        assertTrue(!texts.contains("Bongo mug"));
    }

    /** Ticks the popup's radio button that shows the text. */
    private static void choose(MyApp app, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // findViewsWithText matches text that contains the string, ignoring case. For example,
        // "Paid" also finds "Not paid", so the loop keeps only a radio button whose whole text is
        // equal.
        app.findViewById(R.id.popupData).findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View view : found) {
            if (view instanceof android.widget.RadioButton && ((android.widget.RadioButton) view).getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        }
        // No radio button with that exact text was found in the popup.
        throw new AssertionError(text);
    }

    /** Adds a product: its name is required; then a text and a colour variation; the business app's page offers them. */
    @Test
    public void aProductIsAddedWithVariationsAndTheBusinessAppOffersThem() {
        MyApp app = AdminAppSettingsTest.openBongo();
        app.openFragment("ProductsFragment", true);
        AppStart.settle();
        ((Toolbar) app.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add, 0);
        AppStart.settle();
        app.findViewById(R.id.btn_save_form).performClick();
        // With no name filled in, the save is refused with the required-fields message.
        assertEquals(app.getString(R.string.fill_required_fields), AppStart.lastMessage());
        ((EditText) app.findViewById(R.id.tabHomeContent).findViewWithTag("md_head")).setText("Harbour tote");
        ((EditText) app.findViewById(R.id.tabHomeContent).findViewWithTag("md_original_price")).setText("16");
        // Saving with a name and a price lets the variation section be used.
        app.findViewById(R.id.btn_save_form).performClick();
        AppStart.settle();

        // a text variation with two values
        app.findViewById(R.id.addNewInnerLayout).performClick();
        ((EditText) app.findViewById(R.id.attributeName)).setText("Size");
        app.findViewById(R.id.addNewAttribute).performClick();
        // Each press adds an option row; the two rows are tagged property_1 and property_2.
        app.findViewById(R.id.addNewAttribute).performClick();
        ((EditText) app.findViewById(R.id.optionsList).findViewWithTag("property_1").findViewById(R.id.propertyName)).setText("Small");
        ((EditText) app.findViewById(R.id.optionsList).findViewWithTag("property_2").findViewById(R.id.propertyName)).setText("Large");
        app.findViewById(R.id.btnOkPopUp).performClick();
        AppStart.settle();

        // an edit refused for an option left without a name keeps the variation's values
        assertTrue(AppStart.tap(app.findViewById(R.id.listDates), "Size"));
        ((EditText) ((android.view.ViewGroup) app.findViewById(R.id.optionsList)).getChildAt(0).findViewById(R.id.propertyName)).setText("");
        app.findViewById(R.id.btnOkPopUp).performClick();
        // The edit is refused while an option has no name.
        assertEquals(app.getString(R.string.fill_required_fields), AppStart.lastMessage());
        app.onBackPressed();
        AppStart.settle();
        assertTrue(AppStart.tap(app.findViewById(R.id.listDates), "Size"));
        // Going back from the refused edit leaves both stored options.
        assertEquals(2, ((android.view.ViewGroup) app.findViewById(R.id.optionsList)).getChildCount());
        app.onBackPressed();
        AppStart.settle();

        // a colour variation: its value's colour is picked
        app.findViewById(R.id.addNewInnerLayout).performClick();
        AppStart.settle();
        ((EditText) app.findViewById(R.id.attributeName)).setText("Colour");
        ((Spinner) app.findViewById(R.id.spinnerBox)).setSelection(0);
        // Position 0 selects the kind whose new options open the colour picker used below.
        AppStart.settle();
        app.findViewById(R.id.addNewAttribute).performClick();
        ((ColorPickerView) app.findViewById(R.id.colorPicker)).setColor(0xFFC0392B);
        // Confirms the picked colour for the option that addNewAttribute just created.
        app.findViewById(R.id.btnOkColor).performClick();
        ((EditText) app.findViewById(R.id.optionsList).findViewWithTag("property_1").findViewById(R.id.propertyName)).setText("Red");
        app.findViewById(R.id.btnOkPopUp).performClick();
        AppStart.settle();
        // Both variations are now listed for the product.
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.listDates)).containsAll(List.of("Size", "Colour")));

        // into a category, from the product's row menu
        app.onBackPressed();
        AppStart.settle();
        // The search brings the new product's row into the list before its menu is opened.
        app.searchView.setQuery("tote", true);
        AppStart.settle();
        rowMenu(app, "Harbour tote", app.getString(R.string.product_categories));
        assertTrue(AppStart.tap(app.findViewById(R.id.listBtnList), "Mugs and cups"));
        app.findViewById(R.id.btn_save_form).performClick();
        AppStart.settle();
        // Checks that the category choice was sent to the server.
        assertTrue(server.calls.contains("app_admin:saveProductCategory"));

        // the business app: the category lists it, its page offers both variations
        app.onMenuItemClick(((Toolbar) app.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_preview));
        Activity business = AppStart.follow(app);
        assertTrue(AppStart.tap(business.findViewById(R.id.menuLayout), "Shop"));
        // Opens the categories drawer, where the category is tapped next.
        business.findViewById(R.id.categoriesIcon).performClick();
        AppStart.settle();
        assertTrue(AppStart.tap(business.findViewById(R.id.rightDrawerContent), "Mugs and cups"));
        assertTrue(AppStart.tap(business.findViewById(R.id.mainLayout), "Harbour tote"));
        // The price entered as 16 is shown as 16.00 USD, together with both variations and the
        // Size values.
        assertTrue(AppStart.visibleTexts(business.findViewById(R.id.mainLayout))
                .containsAll(List.of("Harbour tote", "16.00 USD", "Size", "Small", "Large", "Colour")));
    }

    /** A category is added (its name required), gets a product, is switched off, renamed and deleted. */
    @Test
    public void categoriesAreAddedConnectedSwitchedOffRenamedAndDeleted() {
        MyApp app = AdminAppSettingsTest.openBongo();
        app.openFragment("CategoryProductFragment", true);
        AppStart.settle();
        // Seeded categories show their product counts, such as "3 products".
        assertTrue(AppStart.visibleTexts(app).containsAll(List.of("Coffee beans", "3 products", "Mugs and cups", "Gift boxes")));
        ((Toolbar) app.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add, 0);
        AppStart.settle();
        app.findViewById(R.id.btn_save_form).performClick();
        // A category with no name is refused with the required-fields message.
        assertEquals(app.getString(R.string.fill_required_fields), AppStart.lastMessage());
        ((EditText) app.findViewById(R.id.dataLayout).findViewWithTag("name")).setText("Tea");
        app.findViewById(R.id.btn_save_form).performClick();
        AppStart.settle();
        // The new category starts with a count of zero.
        assertTrue(AppStart.visibleTexts(app).containsAll(List.of("Tea", "0 products")));

        // connect the mug to it
        rowMenu(app, "Tea", app.getString(R.string.connect_products));
        assertTrue(AppStart.tap(app.findViewById(R.id.listBtnList), "Bongo mug"));
        app.findViewById(R.id.btn_save_form).performClick();
        AppStart.settle();
        app.onBackPressed();
        AppStart.settle();
        // After the mug is connected, the count goes from 0 to 1.
        assertTrue(AppStart.visibleTexts(row(app, "Tea")).contains("1 products"));

        // switched off, then renamed: the server keeps both
        row(app, "Tea").findViewById(R.id.ic_active).performClick();
        AppStart.settle();
        // Tapping the row opens its edit form, where it is renamed.
        assertTrue(AppStart.tap(app.findViewById(R.id.listBtnList), "Tea"));
        ((EditText) app.findViewById(R.id.dataLayout).findViewWithTag("name")).setText("Teas");
        app.findViewById(R.id.btn_save_form).performClick();
        AppStart.settle();
        // A switched-off row's content is drawn at alpha 0.3; the check allows a difference of
        // 0.01.
        assertEquals(0.3f, row(app, "Teas").findViewById(R.id.contentLayout).getAlpha(), 0.01f);

        rowMenu(app, "Teas", app.getString(R.string.delete_category));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        app.onBackPressed();
        AppStart.settle();
        app.openFragment("CategoryProductFragment", true);
        AppStart.settle();
        // Reloading the fragment shows the server no longer lists the category.
        assertTrue(!AppStart.visibleTexts(app).contains("Teas"));
        // The mug's original category still counts two products after the deletion.
        assertTrue(AppStart.visibleTexts(row(app, "Mugs and cups")).contains("2 products"));
    }

    /** The row of the list that shows the text (the list scrolled to its end when it isn't on the screen). */
    static View row(MyApp app, String text) {
        // Only the children attached to the RecyclerView can be searched, which is why the loop
        // scrolls.
        RecyclerView list = app.findViewById(R.id.listBtnList);
        // The first pass searches the rows on screen; the second searches again after scrolling to
        // the last item and settling.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppStart.visibleTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
            }
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            AppStart.settle();
        }
        // The text was in neither the first rows nor the last ones.
        throw new AssertionError(text);
    }

    /** Opens the options of the list row that shows rowText and chooses the item. */
    static void rowMenu(MyApp app, String rowText, String item) {
        row(app, rowText).findViewById(R.id.textViewOptions).performClick();
        // The options open in a popup window; the shadow application gives the most recent one,
        // and its ListView is found inside.
        ListView items = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int j = 0; j < items.getAdapter().getCount(); j++) {
            // Items are matched by their toString text.
            if (items.getAdapter().getItem(j).toString().equals(item)) {
                // performItemClick is given a null view, with j as both position and id.
                items.performItemClick(null, j, j);
                AppStart.settle();
                return;
            }
        }
        // The row's menu has no item with that text.
        throw new AssertionError(rowText + " / " + item);
    }

    private static ListView findList(View view) {
        // Searches the view tree depth-first and returns the first ListView found, or null if
        // there is none.
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
