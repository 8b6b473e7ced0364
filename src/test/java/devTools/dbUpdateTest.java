/*
 * Runs the database updater on a fresh Robolectric application, then reads the result back through
 * dbUtils with SQL: the stored version, a table and a column the upgrade must leave, and the
 * default language's prefix. Finally a second updater must report nothing left to do.
 */
package devTools;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class dbUpdateTest {

    @Test
    public void firstStartBringsTheNewDatabaseToTheAppVersionOnce() {
        Context context = RuntimeEnvironment.getApplication();
        dbUpdate updater = new dbUpdate();

        // Asked before upgradeDB, so it shows a fresh database counts as outdated.
        assertTrue(updater.needUpdate(context));
        updater.upgradeDB(context);

        dbUtils db = new dbUtils(context);
        assertEquals("170", db.dbGetString("SELECT MYVALUE FROM INFO WHERE MYNAME = 'DBVERSION'"));
        // the last blocks ran on the base schema: their tables and columns are there
        assertEquals(1, db.dbGetInt("SELECT count(*) FROM sqlite_master WHERE name = 'tbl_documents'"));
        assertEquals(1, db.dbGetInt("SELECT count(*) FROM pragma_table_info('tbl_favorites') WHERE name = 'accept_cash'"));
        // Joins the settings row's default language id to the languages table to read its prefix.
        assertEquals("eng", db.dbGetString("SELECT LNG_PREFIX FROM tbl_settings, tbl_languges WHERE LNG_ID = USR_DEFAULT_LNG"));

        // A separate updater, asked after the upgrade, must now answer false.
        assertFalse(new dbUpdate().needUpdate(context));
    }
}
