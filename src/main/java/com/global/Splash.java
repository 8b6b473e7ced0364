package com.global;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lormeDex.AdminPreview;
import com.market.Main;
import com.models.marketManager;
import com.models.pushManager;
import com.pack.PackList;
import com.talnonor.R;

import org.json.JSONException;
import org.json.JSONObject;

import devTools.appHelpers;
import devTools.dbUpdate;
import user.userData;

/**
 * The launcher: readies what every screen expects (the server addresses, the local database at the
 * app's version, the device data) and opens the front end that the manifest's user_id names.
 */
public class Splash extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before anything else, so the screens opened below find these addresses in the
        // session.
        appHelpers.setSession("talnonorUrl", String.format("https://%s", getString(R.string.talnonor_domain)), this);
        appHelpers.setSession("themeUrl", String.format("https://%s/talnonor", getString(R.string.theme_domain)), this);

        dbUpdate updater = new dbUpdate();
        if (updater.needUpdate(this)) {
            updater.upgradeDB(this);
        }
        userData.fillUserData(this);

        Intent i;
        // Read with default 0, so a manifest without user_id gives "0" and opens the market.
        String userId = appHelpers.metaData("user_id", 0, this).toString();
        // The order of these checks decides the front end: an app preview wins over a pack, and a
        // pack wins over user_id.
        if (pushManager.isAppPreview()) {
            i = new Intent(this, AdminPreview.class);
        } else if (appHelpers.metaData("pack", null, this) != null) {
            // a pack of the market's apps: the manifest's meta-data "pack" names it
            i = new Intent(this, PackList.class);
            i.putExtra("layout", "applist");
            i.putExtra("packid", appHelpers.metaData("pack", null, this).toString());
        } else if (userId.equals("0")) {
            // the market of apps, in the look its settings give
            i = new Intent(this, Main.class);
            i.putExtra("layout", "featured");
            try {
                i.putExtra("market_data", marketManager.getMarketFromJson(new JSONObject(getString(R.string.market_data))));
            } catch (JSONException e) {
                // market_data is a bundled resource, so unparsable JSON stops the launch here
                // rather than opening an empty market.
                throw new IllegalStateException(e);
            }
        } else {
            // one business's own app: user_id is its id
            i = new Intent(this, ShortCut.class);
            i.putExtra("biz_id", userId);
            i.putExtra("fromsplash", "1");
        }
        startActivity(i);
        // Finished so that back from the opened screen leaves the app instead of returning to the
        // launcher.
        finish();
    }
}
