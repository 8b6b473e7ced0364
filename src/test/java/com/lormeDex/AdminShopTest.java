package com.lormeDex;

import com.global.AppStart;
import com.talnonor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

import devTools.appApi;
import standin.StandInServer;
import user.userData;

import static org.junit.Assert.assertTrue;

/** The owner's shop: the orders the business app places. */
@RunWith(RobolectricTestRunner.class)
public class AdminShopTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        AppStart.useFront(AppStart.ADMIN);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Noa's app orders two bags of Harbour Roast, paid in cash on delivery. */
    private static void noaOrders(MyApp app) throws Exception {
        String ownDevice = userData.deviceID;
        userData.deviceID = "noa-phone";
        try {
            HashMap<String, String> fields = new HashMap<>();
            fields.put("name", "Noa");
            fields.put("email", "noa@levi.test");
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
        assertTrue(AppStart.visibleTexts(app).containsAll(List.of("Order 178720-8002", "27.50 USD", "Status: New", "Not paid")));

        assertTrue(AppStart.tap(app, "Status: New"));
        choose(app, "Sent");
        app.findViewById(R.id.btnOkPopUp).performClick();
        AppStart.settle();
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
        assertTrue(AppStart.visibleTexts(app).containsAll(List.of("Status: Sent", "Paid")));
        assertTrue(AppStart.tap(app, "Order 178720-8002"));
        List<String> order = AppStart.visibleTexts(app);
        assertTrue(order.containsAll(List.of("Order details", "Harbour Roast", "25.00 USD", "2.50 USD", "27.50 USD")));
    }

    @Test
    public void productsAreListedAndSearched() {
        MyApp app = AdminAppSettingsTest.openBongo();
        app.openFragment("ProductsFragment", true);
        AppStart.settle();
        List<String> texts = AppStart.visibleTexts(app);
        assertTrue(texts.containsAll(List.of("House blend 250 g", "$ 9.50", "Harbour Roast", "Bongo mug")));

        app.searchView.setQuery("mug", true);
        AppStart.settle();
        texts = AppStart.visibleTexts(app);
        assertTrue(texts.contains("Bongo mug"));
        assertTrue(!texts.contains("Harbour Roast"));
    }

    /** Ticks the popup's radio button that shows the text. */
    private static void choose(MyApp app, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        app.findViewById(R.id.popupData).findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View view : found) {
            if (view instanceof android.widget.RadioButton && ((android.widget.RadioButton) view).getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError(text);
    }
}
