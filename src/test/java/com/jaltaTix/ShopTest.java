/*
 * Exercises the default front's shop through Robolectric. It covers the front page, browsing by
 * category and by search, choosing a product's variants, and the cart through shipping and
 * payment. Each test launches the app after setUp has started a StandInServer and chosen
 * AppStart.BUSINESS. Assertions read the call names in server.calls, the texts page finds in
 * mainLayout, and rows fetched through dbUtils. The checkout tests chain addHarbourRoastToTheCart,
 * which returns the main activity with one item in the cart, into openTheCart. openTheCart turns
 * the cart button's intent into a separate activity, whose views all later checkout steps use.
 * Spinners are driven by select.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.global.AppStart;
import com.talnonor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import devTools.dbUtils;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The business app's shop: the front page, categories and search, a product's variants, the cart and checkout (cash, card, PayPal). */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * Started in each setUp and stopped in tearDown; its calls collection holds the names of the
     * requests the app made.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        AppStart.useFront(AppStart.BUSINESS);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Fragment screen(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.mainLayout);
    }

    /**
     * Returns the texts visible inside mainLayout in the order AppStart.visibleTexts gives them;
     * headers relies on that order.
     */
    private static List<String> page(Activity app) {
        return AppStart.visibleTexts(app.findViewById(R.id.mainLayout));
    }

    /** Opens the shop, then the product, picks its 1 kg ground variant and adds it to the cart. */
    private static Activity addHarbourRoastToTheCart() {
        Activity app = AppStart.launch();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout), "Shop"));
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Harbour Roast"));
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "1 kg"));
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Ground"));
        // The floating button adds the chosen variant to the cart, and settle lets that finish
        // before the activity is returned.
        app.findViewById(R.id.floatingButtonIcon).performClick();
        AppStart.settle();
        return app;
    }

    /**
     * The cart runs in its own activity. Clicking layoutImgChart only records an intent in
     * Robolectric, so the intent is taken from the application and opened with AppStart.open. The
     * returned activity, not app, holds the cart's views.
     */
    private static Activity openTheCart(Activity app) {
        app.findViewById(R.id.layoutImgChart).performClick();
        Intent cart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return AppStart.open(cart);
    }

    @Test
    public void frontPageShowsDealsAndFeaturedAndOpensAProduct() {
        Activity app = AppStart.launch();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout), "Shop"));
        assertTrue(screen(app) instanceof MobileShop_Fragment);
        assertTrue(server.calls.contains("get_shop_display"));
        // a deal shows its old price too
        assertTrue(page(app).containsAll(List.of("Deals of the day:", "Travel cup 350 ml", "18.00 USD", "22.00 USD",
                "Featured:", "Bongo mug", "14.00 USD")));

        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Bongo mug"));
        assertTrue(screen(app) instanceof Info_Fragment);
        assertTrue(page(app).containsAll(List.of("Bongo mug", "14.00 USD")));
    }

    @Test
    public void productsByCategoryFromTheDrawerAndBySearch() {
        Activity app = AppStart.launch();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout), "Shop"));
        // categoriesIcon opens the drawer whose content, rightDrawerContent, lists the categories.
        app.findViewById(R.id.categoriesIcon).performClick();
        AppStart.settle();
        assertTrue(AppStart.tap(app.findViewById(R.id.rightDrawerContent), "Mugs and cups"));
        assertTrue(screen(app) instanceof Products_Fragment);
        // The equals check fixes which products appear and their order: the mug, then the cup.
        assertEquals(List.of("Bongo mug", "Travel cup 350 ml"), headers(app));

        app.findViewById(R.id.imgButtonSearch).performClick();
        EditText search = app.findViewById(R.id.editTextSearch);
        search.setText("roast");
        // onEditorAction with IME_ACTION_SEARCH acts as the keyboard's search key, and the
        // lower-case query must still find Harbour Roast.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppStart.settle();
        assertTrue(screen(app) instanceof Products_Fragment);
        assertEquals(List.of("Harbour Roast"), headers(app));
    }

    /**
     * Keeps, in page order, only the texts that are known product names, so callers can compare
     * both membership and order. A name shown twice is kept twice.
     */
    private static List<String> headers(Activity app) {
        List<String> headers = new java.util.ArrayList<String>();
        for (String text : page(app)) {
            if (List.of("House blend 250 g", "Harbour Roast", "Decaf Colombia 250 g", "Bongo mug", "Travel cup 350 ml",
                    "Coffee gift box", "Bongo gift card").contains(text)) headers.add(text);
        }
        return headers;
    }

    @Test
    public void theChosenVariantSetsThePriceAndGoesToTheCart() {
        Activity app = AppStart.launch();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout), "Shop"));
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Harbour Roast"));
        // Before any variant is chosen, the product shows 12.00 USD.
        assertTrue(page(app).contains("12.00 USD"));
        // with two sizes and two grinds to choose from, nothing goes to the cart yet
        app.findViewById(R.id.floatingButtonIcon).performClick();
        assertEquals("0", ((TextView) app.findViewById(R.id.num_txt)).getText().toString());

        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "1 kg"));
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Ground"));
        // Choosing 1 kg and Ground raises the price to 36.50 USD.
        assertTrue(page(app).contains("36.50 USD"));
        app.findViewById(R.id.floatingButtonIcon).performClick();
        AppStart.settle();
        assertEquals("1", ((TextView) app.findViewById(R.id.num_txt)).getText().toString());
        // The cart row stores both choices as one text, size first, then grind.
        assertEquals("Size: 1 kg, Grind: Ground", new dbUtils(app).dbGetString("SELECT cart_variant_text FROM tbl_cart"));
    }

    @Test
    public void cartQuantityRemoveShippingAndCashCheckout() {
        Activity app = addHarbourRoastToTheCart();
        // Back leaves the product screen so the travel cup can be tapped on the previous page.
        app.onBackPressed();
        AppStart.settle();
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Travel cup 350 ml"));
        app.findViewById(R.id.floatingButtonIcon).performClick();
        AppStart.settle();
        Activity cart = openTheCart(app);
        // Checks the cart totals: 36.50 + 18.00 = 54.50 subtotal, and the added 5.45 is 10% of it,
        // giving 59.95.
        assertTrue(AppStart.visibleTexts(cart).containsAll(List.of("36.50 USD", "18.00 USD", "Subtotal:", "54.50 USD", "+ 5.45 USD", "59.95 USD")));
        // cash is chosen before the cart is changed
        cart.findViewById(R.id.cashButton).performClick();

        // the first row goes, the other is doubled
        assertTrue(AppStart.tap(cart, "Remove"));
        ((Spinner) cart.findViewById(R.id.spinnerQuntity)).setSelection(1);
        AppStart.settle();
        // With the 36.50 row gone and the cup at quantity 2, the subtotal is 2 × 18.00 = 36.00.
        // The addition is again 10%, 3.60, giving 39.60.
        assertTrue(AppStart.visibleTexts(cart).containsAll(List.of("36.00 USD", "+ 3.60 USD", "39.60 USD")));
        assertFalse(AppStart.visibleTexts(cart).contains("36.50 USD"));

        cart.findViewById(R.id.checkoutBtn).performClick();
        AppStart.settle();
        ((EditText) cart.findViewById(R.id.nameShippingEdit)).setText("Dana Reader");
        ((EditText) cart.findViewById(R.id.address1ShippingEdit)).setText("1 Pier Road");
        ((EditText) cart.findViewById(R.id.cityShippingEdit)).setText("Springfield");
        ((EditText) cart.findViewById(R.id.zipShippingEdit)).setText("62701");
        ((EditText) cart.findViewById(R.id.phoneShippingEdit)).setText("5550123");
        // Moves the main looper's clock one second ahead, so tasks posted with a delay of up to a
        // second run before the country is picked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The country is chosen by its tag 1, and the state by the first item after index 0.
        // Together they must lead to a calculate_shipping call and the two listed options.
        select(cart.findViewById(R.id.spinnerCountry), "1");
        select(cart.findViewById(R.id.spinnerState), null);
        assertTrue(server.calls.contains("calculate_shipping"));
        assertTrue(AppStart.visibleTexts(cart).containsAll(List.of("Pick-up at the café: 0.00 USD (0 days)", "Courier: 4.90 USD (1-2 days)")));

        cart.findViewById(R.id.payment_button).performClick();
        AppStart.settle();
        ((EditText) cart.findViewById(R.id.nameEdit)).setText("Dana Reader");
        ((EditText) cart.findViewById(R.id.emailEdit)).setText("dana@reader.test");
        ((EditText) cart.findViewById(R.id.phoneEdit)).setText("5550123");
        ((CheckBox) cart.findViewById(R.id.termsCheckBox)).setChecked(true);
        cart.findViewById(R.id.btn_ok_buy).performClick();
        AppStart.settle();
        // Cash checkout must send both the customer and the order. It must then empty the local
        // cart and store 39.60, the changed cart's total.
        assertTrue(server.calls.containsAll(List.of("set_customer", "set_customer_order")));
        assertTrue(AppStart.visibleTexts(cart).contains("Your order is placed."));
        dbUtils db = new dbUtils(cart);
        assertEquals("0", db.dbGetString("SELECT count(*) FROM tbl_cart"));
        assertEquals("39.60", db.dbGetString("SELECT ord_total FROM tbl_orders"));

        // My orders opens it with its items, as the stand-in keeps it
        cart.findViewById(R.id.close_congratulation).performClick();
        // Back is pressed on the main activity, not the cart, to reach the menu; Not now then
        // skips the phone check on the way to My orders.
        app.onBackPressed();
        AppStart.settle();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout), "My zone"));
        assertTrue(AppStart.tap(app, "Not now"));
        assertTrue(AppStart.tap(app.findViewById(R.id.tabHost), "My orders"));
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "178720-8002"));
        assertTrue(screen(app) instanceof Order_info_Fragment);
        // The order's screen must show the item, its quantity 2, its price and the shipping
        // address.
        assertTrue(page(app).containsAll(List.of("Travel cup 350 ml", "2", "36.00 USD", "1 Pier Road")));
    }

    @Test
    public void cardAndPayPalAreOfferedAndEndUnpaidWhileTheCartStays() {
        // The cart holds only the 1 kg ground Harbour Roast.
        Activity cart = openTheCart(addHarbourRoastToTheCart());
        cart.findViewById(R.id.checkoutBtn).performClick();
        AppStart.settle();
        // Entering checkout must fetch zoozMerchant before any payment is tried.
        assertTrue(server.calls.contains("zoozMerchant"));
        ((EditText) cart.findViewById(R.id.address1ShippingEdit)).setText("1 Pier Road");
        ((EditText) cart.findViewById(R.id.cityShippingEdit)).setText("Springfield");
        select(cart.findViewById(R.id.spinnerCountry), "1");
        select(cart.findViewById(R.id.spinnerState), null);
        cart.findViewById(R.id.payment_button).performClick();
        AppStart.settle();
        // This cart is offered all three payment options.
        assertTrue(AppStart.visibleTexts(cart).containsAll(List.of("Credit card", "PayPal", "Cash on delivery")));
        ((EditText) cart.findViewById(R.id.nameEdit)).setText("Dana Reader");
        ((EditText) cart.findViewById(R.id.emailEdit)).setText("dana@reader.test");
        ((CheckBox) cart.findViewById(R.id.termsCheckBox)).setChecked(true);
        ((EditText) cart.findViewById(R.id.creditEdit)).setText("4111 1111 1111 1111");
        ((EditText) cart.findViewById(R.id.dateEdit)).setText("12/30");
        ((EditText) cart.findViewById(R.id.cvvEdit)).setText("123");
        cart.findViewById(R.id.btn_ok_buy).performClick();
        AppStart.settle();
        assertTrue(server.calls.contains("ZooZPaymentAPI"));
        assertEquals("Payment method declined", AppStart.lastMessage());

        // After the declined card, PayPal is chosen on the same form and is declined too.
        assertTrue(AppStart.tap(cart, "PayPal"));
        cart.findViewById(R.id.btn_ok_buy).performClick();
        AppStart.settle();
        assertEquals("Payment declined", AppStart.lastMessage());
        // Neither failed payment sends the order, and the cart keeps its single row.
        assertFalse(server.calls.contains("set_customer_order"));
        assertEquals("1", new dbUtils(cart).dbGetString("SELECT count(*) FROM tbl_cart"));
    }

    /** Picks the item whose view is tagged tag (the first real one for null), as a person would. */
    private static void select(Spinner spinner, String tag) {
        // Starts at index 1, so the first item is never chosen; a tag matching nothing leaves the
        // selection as it was. Each item's view is built with getView to read its tag.
        // String.valueOf turns a missing tag into the text null, so the equals test cannot throw.
        for (int i = 1; i < spinner.getAdapter().getCount(); i++) {
            if (tag == null || tag.equals(String.valueOf(spinner.getAdapter().getView(i, null, spinner).getTag()))) {
                spinner.setSelection(i);
                break;
            }
        }
        // Settles whether or not an item was selected.
        AppStart.settle();
    }
}
