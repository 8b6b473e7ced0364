/*
 * Keeps a local tbl_documents table in step with a business's document list from the server, reads
 * those rows back as PTDocumentObject instances, and handles device files for upload and viewing.
 * fillDataDocuments turns each JSON record into an object through getDocumentFromJson, upserts it
 * with saveDocumentToDB, then deletes rows the server no longer lists. get_documents reads rows
 * back, newest first. For uploads, getFileDataFromUri and getFileBinary resolve and Base64-encode
 * a file, and sendDocument posts it, with the server reply passed to the OnTaskComplete listener
 * through getJSON. Every query is scoped to the current business id in BizInfo.
 */
package com.models;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewGroup;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTDocumentObject;
import com.global.TalnonorApplication;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

public class documentsManager implements apiClass.OnJsonComplete {

    /**
     * Request code passed to apiClass for uploads; it comes back unchanged as the requestCode in
     * getJSON and the listener.
     */
    private static final int SEND_FILE = 87;
    private static final int SERVER_ERROR = 0;

    private OnTaskComplete listener;
    private Activity activity;

    public documentsManager() {
    }

    /**
     * Only this constructor sets the listener and activity, which the instance methods
     * sendDocument and getJSON use.
     */
    public documentsManager(Activity activity, OnTaskComplete listener) {
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * Syncs local rows for the current business with the server list: each record is inserted or
     * updated, then rows whose server id is absent from the list are deleted.
     */
    public static void fillDataDocuments(JSONArray bizData) {
        try {
            // A first record whose recordID is "0" means the server has no documents, so the else
            // branch clears every row for this business.
            if (!bizData.getJSONObject(0).getString("recordID").equals("0")) {
                ArrayList<String> tempArray = new ArrayList<String>();
                for (int i = 0; i < bizData.length(); i++) {
                    JSONObject jsDocument = bizData.getJSONObject(i);
                    PTDocumentObject oneOrder = getDocumentFromJson(jsDocument);
                    saveDocumentToDB(oneOrder);
                    // Ids are collected already quoted, e.g. '12' and '15' join to '12','15' for
                    // the NOT IN list below.
                    tempArray.add(sqlValue(oneOrder.getServerId()));
                }

                if (tempArray.size() > 0) {
                    String existingIds = TextUtils.join(",", tempArray);
                    String SQL = String.format("delete from tbl_documents where do_biz_id=%s and do_server_id not in (%s)", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), existingIds);
                    dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
                    db.dbExecuteSQL(SQL);
                }

            } else {
                String SQL = String.format("delete from tbl_documents where do_biz_id=%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
                db.dbExecuteSQL(SQL);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Upserts by (business id, server id): a new pair is inserted with every field, while an
     * existing row has only its send and receive dates, title and url updated.
     */
    public static void saveDocumentToDB(PTDocumentObject document) {
        String SQL;

        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        String doId = db.dbGetString(String.format("select do_id from tbl_documents where do_biz_id=%s and do_server_id=%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), sqlValue(document.getServerId())));

        if (doId.equals("")) {
            Object[] os = new Object[14];

            // Within this branch doId is always empty, so do_id is written as the SQL literal
            // NULL.
            if (doId.equals("")) doId = "NULL";

            os[0] = doId;
            os[1] = BizInfo.BizProperty.bizGeneralInfoData.getBiz_id();
            os[2] = userData.getDeviceId();
            // sqlValue output already carries its quotes or is NULL, so these slots are bare %s in
            // the statement; slots 2, 8, 9 and 10 are wrapped in quotes by the format string
            // itself.
            os[3] = sqlValue(document.getServerId());
            os[4] = sqlValue(document.getCreate_date());
            os[5] = sqlValue(document.getSend_date());
            os[6] = sqlValue(document.getReceive_date());
            os[7] = sqlValue(document.getType());
            os[8] = appHelpers.dbEscapeString(document.getTitle());
            os[9] = appHelpers.dbEscapeString(document.getUrl());
            os[10] = appHelpers.dbEscapeString(document.getUploaded_by());
            os[11] = sqlValue(document.getExternal_id());
            os[12] = sqlValue(document.getView());
            os[13] = sqlValue(document.getForm_id());

            // Fourteen values fill fourteen placeholders; do_local_path is set to an empty string
            // on insert.
            SQL = String.format("insert INTO tbl_documents (do_id,do_biz_id,do_cust_id,do_server_id,do_date,do_send_date,do_receive_date,do_type,do_title,do_url,do_added_by,do_external_id,do_view,do_form_id,do_local_path) VALUES (%s, %s,'%s',%s,%s,%s,%s,%s,'%s','%s','%s',%s,%s,%s,'')", os);
        } else {
            SQL = String.format("update tbl_documents set do_send_date=%s,do_receive_date=%s,do_title='%s',do_url='%s' where do_id=%s", sqlValue(document.getSend_date()), sqlValue(document.getReceive_date()), appHelpers.dbEscapeString(document.getTitle()), appHelpers.dbEscapeString(document.getUrl()), doId);
        }

        db.dbExecuteSQL(SQL);
    }

    /**
     * Turns Java null into the SQL keyword NULL and otherwise quotes and escapes the text, e.g.
     * O'Neil becomes 'O''Neil'.
     */
    private static String sqlValue(String value) {
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * An empty documentID returns every document of the business; any other value limits the
     * result to rows with that server id.
     */
    public static ArrayList<PTDocumentObject> get_documents(String documentID) {
        String limitByID;
        ArrayList<PTDocumentObject> bizDocumentsArray = new ArrayList<PTDocumentObject>();
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        String SQL;
        Cursor dt;

        if (documentID.equals("")) limitByID = "";
        else limitByID = String.format(" and do_server_id = %s ", sqlValue(documentID));

        SQL = String.format("select * from tbl_documents where do_biz_id=%s %s order by do_date desc", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), limitByID);
        dt = db.dbGetRows(SQL);

        if (dt.getCount() > 0) {
            dt.moveToFirst();
            do {
                PTDocumentObject oneDocument = new PTDocumentObject();

                oneDocument.setId(dt.getString(dt.getColumnIndex("do_id")));
                oneDocument.setServerId(dt.getString(dt.getColumnIndex("do_server_id")));
                oneDocument.setUrl(dt.getString(dt.getColumnIndex("do_url")));
                oneDocument.setUploaded_by(dt.getString(dt.getColumnIndex("do_added_by")));
                oneDocument.setForm_id(dt.getString(dt.getColumnIndex("do_form_id")));
                oneDocument.setExternal_id(dt.getString(dt.getColumnIndex("do_external_id")));
                oneDocument.setView(dt.getString(dt.getColumnIndex("do_view")));
                oneDocument.setTitle(dt.getString(dt.getColumnIndex("do_title")));

                oneDocument.setCreate_date(dt.getString(dt.getColumnIndex("do_date")));
                oneDocument.setSend_date(dt.getString(dt.getColumnIndex("do_send_date")));
                oneDocument.setReceive_date(dt.getString(dt.getColumnIndex("do_receive_date")));
                oneDocument.setType(dt.getString(dt.getColumnIndex("do_type")));
                // A null local path is mapped to an empty string.
                oneDocument.setLocal_path(dt.getString(dt.getColumnIndex("do_local_path")) == null ? "" : dt.getString(dt.getColumnIndex("do_local_path")));

                bizDocumentsArray.add(oneDocument);

            } while (dt.moveToNext());
        }
        return bizDocumentsArray;
    }

    /**
     * Asks the content provider for the _data column of the URI; the Audio and Images DATA
     * constants both name that column. Only the first row is read, and null is returned when the
     * query yields no cursor.
     */
    public static String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Audio.Media.DATA};
        String result = null;

        CursorLoader cursorLoader = new CursorLoader(TalnonorApplication.getAppContext(), contentUri, proj, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();

        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        }
        return result;
    }

    /**
     * Returns {full path, lowercase extension, lowercase file name}, or null when no usable path
     * is found. For /storage/Docs/Report.PDF this gives the extension pdf and the name report.pdf.
     */
    public static String[] getFileDataFromUri(Uri uri) {
        String filePath = uri.getPath();
        String[] returnArray = new String[3];

        // The dot must come after index 0, so a path with no dot, or one whose only dot is its
        // first character, falls back to the content-provider lookup.
        if (!filePath.isEmpty() && filePath.lastIndexOf('.') > 0) {
            returnArray[0] = filePath;
            returnArray[1] = filePath.substring(filePath.lastIndexOf('.') + 1, filePath.length()).toLowerCase();
            returnArray[2] = filePath.substring(filePath.lastIndexOf('/') + 1, filePath.length()).toLowerCase();
        } else {
            // A null path from getRealPathFromURI throws on isEmpty, and that exception, like any
            // other, is caught and yields null.
            try {
                filePath = getRealPathFromURI(uri);
                if (!filePath.isEmpty() && filePath.lastIndexOf('.') > 0) {
                    returnArray[0] = filePath;
                    returnArray[1] = filePath.substring(filePath.lastIndexOf('.') + 1, filePath.length()).toLowerCase();
                    returnArray[2] = filePath.substring(filePath.lastIndexOf('/') + 1, filePath.length()).toLowerCase();
                } else returnArray = null;
            } catch (Exception e) {
                returnArray = null;
            }
        }
        return returnArray;
    }

    /**
     * A file path takes priority; a URI is read only when it has the content scheme, and any other
     * input returns null. If opening the stream throws, the method returns "0".
     */
    public static String getFileBinary(String uploadFilePath, Uri returnUri) {
        InputStream inputStream;
        String encodedString = "0";

        //Set up the inputstream
        try {

            if (uploadFilePath != null) {
                inputStream = new FileInputStream(uploadFilePath);
            } else if (returnUri != null && returnUri.getScheme().equals("content") ) {
                inputStream = TalnonorApplication.getAppContext().getContentResolver().openInputStream(returnUri);
            } else return null;


            byte[] buffer = new byte[8192];
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            try {
                int bytesRead;
                // Copies the stream in 8 KB chunks into memory. If a read fails partway, the bytes
                // gathered so far are still encoded below.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Base64.DEFAULT inserts line breaks into the output.
            encodedString = Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodedString;
    }

    /**
     * Fields are read in order, and a missing key stops parsing there. The partly filled object is
     * still returned, with the later fields left unset. The view field comes from the key
     * md_next_view.
     */
    public static PTDocumentObject getDocumentFromJson(JSONObject jsOrder) {
        PTDocumentObject oneDocument = new PTDocumentObject();
        try {
            oneDocument.setServerId(jsOrder.getString("recordID"));
            oneDocument.setCreate_date(jsOrder.getString("add_date"));
            oneDocument.setSend_date(jsOrder.getString("send_date"));
            oneDocument.setReceive_date(jsOrder.getString("receive_date"));
            oneDocument.setType(jsOrder.getString("type"));
            oneDocument.setTitle(jsOrder.getString("title"));
            oneDocument.setUploaded_by(jsOrder.getString("uploaded_by"));
            oneDocument.setForm_id(jsOrder.getString("form_id"));
            oneDocument.setExternal_id(jsOrder.getString("external_id"));
            oneDocument.setView(jsOrder.getString("md_next_view"));
            oneDocument.setUrl(jsOrder.getString("url"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return oneDocument;
    }

    /**
     * Shares the file through the FileProvider authority <package name>.provider. Only "pdf",
     * "doc" and "exl" set data and a MIME type on the intent.
     */
    public static void openDocument(String filePath, String docTipe, Activity activity) {
        Uri path;

        try {
            File f = new File(filePath);
            path = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", f);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            switch (docTipe) {
                case "pdf":
                    intent.setDataAndType(path, "application/pdf");
                    break;
                case "doc":
                    intent.setDataAndType(path, "application/msword");
                    break;
                case "exl":
                    intent.setDataAndType(path, "application/vnd.ms-excel");
                    break;
            }
            // The read-permission grant lets the receiving app open the provider URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            // When no app accepts the intent, the raw path is tried as a plain VIEW URI, and a
            // second failure is only logged.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(filePath));
            try {
                activity.startActivity(browserIntent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Sends the file contents, name and title as a URL-encoded form body to user_documents.php
     * with action sendFile, on a base URL taken from the talnonorUrl session value. The reply
     * arrives asynchronously in getJSON. Offline, a no-internet toast is shown instead, which
     * needs the activity given to the constructor.
     */
    public void sendDocument(String data, String fileName, String title) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            String postData = String.format("fileData=%s&fileName=%s&title=%s", Uri.encode(data), Uri.encode(fileName), Uri.encode(title));
            apiClass api = new apiClass(SEND_FILE, this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/user_documents.php?action=%s&bizid=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "sendFile", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
            api.execute(apiURL, null, postData);
        } else {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }


    @Override
    public void getJSON(int requestCode, String json) {
        // Passes each apiClass result straight to the listener with its request code, e.g.
        // SEND_FILE for uploads.
        listener.getResponse(requestCode, json);
    }

    public interface OnTaskComplete {
        void getResponse(int requestCode, Object response);
    }


}
