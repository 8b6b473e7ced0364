package devTools;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Access to the app's one local SQLite database. Every instance shares a single
 * SQLiteOpenHelper per application, so any number of dbUtils objects use the same connection.
 * A new database file is built from the SQL script in assets/schema.sql (the base schema at DB
 * version 3); later schema changes are applied by dbUpdate.
 */
public class dbUtils {
    /**
     * Log tag shared by every message of this class.
     */
    private static final String TAG = "dbUtils";
    private static final String DATABASE_NAME = "talnonor.db";
    /** Version of the SQLiteOpenHelper file format only; the app schema version lives in INFO. */
    private static final int DATABASE_VERSION = 1;
    private static final String SCHEMA_ASSET = "schema.sql";

    /**
     * One helper for the whole process. It is read and replaced only inside the synchronized
     * getHelper, and swapped for a new one when the application context changes.
     */
    private static dbHelper sharedHelper;
    private static Context sharedHelperContext;

    private final dbHelper helper;

    public dbUtils(Context context) {
        helper = getHelper(context);
    }

    /**
     * Runs one statement. A statement that fails (for example an index that already exists) is
     * logged and skipped, so a list of statements goes on with the next one. Values may be given as
     * bind arguments for the statement's '?' placeholders.
     */
    public void dbExecuteSQL(String sql, Object... bindArgs) {
        try {
            // The first call to getWritableDatabase may create the file and run dbHelper.onCreate.
            helper.getWritableDatabase().execSQL(sql, bindArgs);
        } catch (SQLException e) {
            Log.e(TAG, String.format("dbExecuteSQL failed: %s :: %s", e.getMessage(), sql));
        }
    }

    /**
     * Runs a query and returns its cursor already moved to the first row, so a single-row result
     * can be read straight away. A failing query is logged and gives an empty cursor.
     */
    public Cursor dbGetRows(String sql, String... selectionArgs) {
        try {
            Cursor cursor = helper.getWritableDatabase().rawQuery(sql, selectionArgs);
            // The result of moveToFirst is ignored. On an empty result the caller must check
            // getCount before reading. The caller owns the cursor and must close it.
            cursor.moveToFirst();
            return cursor;
        } catch (SQLException e) {
            Log.e(TAG, String.format("dbGetRows failed: %s :: %s", e.getMessage(), sql));
            // A cursor with no columns and no rows, so callers never get null back.
            return new MatrixCursor(new String[0]);
        }
    }

    /**
     * First column of the first row as text; "" when there is no row, the value is NULL or the
     * query fails.
     */
    public String dbGetString(String sql, String... selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = helper.getWritableDatabase().rawQuery(sql, selectionArgs);
            // The getColumnCount check makes a statement that returns no columns read as ""
            // instead of throwing.
            if (cursor.moveToFirst() && cursor.getColumnCount() > 0 && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (SQLException e) {
            Log.e(TAG, String.format("dbGetString failed: %s :: %s", e.getMessage(), sql));
        } finally {
            if (cursor != null) cursor.close();
        }
        return "";
    }

    /**
     * First column of the first row as an int; 0 when there is no row, the value is NULL or the
     * query fails.
     */
    public int dbGetInt(String sql, String... selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = helper.getWritableDatabase().rawQuery(sql, selectionArgs);
            // Same guards as dbGetString; a NULL value reads as 0, not as a missing row.
            if (cursor.moveToFirst() && cursor.getColumnCount() > 0 && !cursor.isNull(0)) {
                return cursor.getInt(0);
            }
        } catch (SQLException e) {
            Log.e(TAG, String.format("dbGetInt failed: %s :: %s", e.getMessage(), sql));
        } finally {
            if (cursor != null) cursor.close();
        }
        return 0;
    }

    /**
     * One helper for the running application. A different application context (a new process
     * or test run) gets a new helper, so no connection outlives the context it was opened with.
     */
    private static synchronized dbHelper getHelper(Context context) {
        // Falls back to the given context when it has no application context.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Compared by identity: only the very same application context object reuses the helper.
        if (sharedHelper == null || sharedHelperContext != appContext) {
            sharedHelper = new dbHelper(appContext);
            sharedHelperContext = appContext;
        }
        return sharedHelper;
    }

    /** Splits the schema script into statements: each one ends with ';' at the end of a line. */
    private static ArrayList<String> readSchema(Context context) throws IOException {
        ArrayList<String> statements = new ArrayList<String>();
        InputStream in = context.getAssets().open(SCHEMA_ASSET);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            StringBuilder current = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                // Only whole lines starting with "--" are skipped. A "--" comment after a
                // statement on the same line stays part of that statement.
                if (trimmed.isEmpty() || trimmed.startsWith("--")) continue;
                if (current.length() > 0) current.append('\n');
                current.append(line);
                // A ';' inside a line does not split. For example "CREATE TABLE a (x); CREATE
                // TABLE b (y);" on one line becomes one statement.
                if (trimmed.endsWith(";")) {
                    String statement = current.toString().trim();
                    // Drops the final ';', e.g. "CREATE TABLE a (x);" gives "CREATE TABLE a (x)".
                    statements.add(statement.substring(0, statement.length() - 1));
                    current.setLength(0);
                }
            }
            // A last statement without a closing ';' is still run.
            if (current.toString().trim().length() > 0) {
                statements.add(current.toString().trim());
            }
        } finally {
            in.close();
        }
        return statements;
    }

    private static class dbHelper extends SQLiteOpenHelper {
        private final Context context;

        dbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        /**
         * Builds the base schema. Runs inside the helper's transaction, so a script that cannot
         * be read or a statement that fails leaves no half-built database behind.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            ArrayList<String> statements;
            try {
                statements = readSchema(context);
            } catch (IOException e) {
                // The unchecked exception makes onCreate fail, so the transaction rolls back and
                // creation is tried again on the next open.
                throw new IllegalStateException("Cannot read assets/" + SCHEMA_ASSET, e);
            }
            for (String statement : statements) {
                // SQLiteDatabase.execSQL runs a single statement, which is why the script is split
                // first.
                db.execSQL(statement);
            }
        }

        /** Schema upgrades are done by dbUpdate from the version stored in INFO. */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
