/*
 * Lets the user give a document a title, attach one file and upload it, then passes the saved
 * document to the personal-zone screen. fillView takes over the host activity's save and attach
 * controls and routes both clicks to onClick, and onDetach gives them back. Attaching goes through
 * a system file chooser. onActivityResult works out the picked file's path, extension and name,
 * and addFileToUi accepts the file only for a fixed set of spreadsheet, word-processor, PDF and
 * image extensions. Saving reads the file through documentsManager and sends it with the title,
 * and the reply arrives in getResponse.
 */
package com.jaltaTix;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTDocumentObject;
import com.models.documentsManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class Add_Document_Fragment extends extendBaseFragment implements View.OnClickListener, documentsManager.OnTaskComplete {
    /**
     * filePath, fileExtention and fileName describe the last accepted file. They stay empty
     * strings until addFileToUi accepts a pick, and an empty fileName blocks saving.
     */
    String filePath = "";
    String fileExtention = "";
    String fileName = "";

    EditText textBox;
    LinearLayout fileWrapper;
    /**
     * Uri of the latest chooser result, passed with filePath to getFileBinary. It is set even when
     * addFileToUi then rejects the file.
     */
    Uri returnUri;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.layout_add_document, container, false);
        activity = (Activity) mainLayout.getContext();
        myInflater = inflater;
        this.imageLoader = new myImageLoader(activity);
        fillBundele();
        this.getArguments();
        showNested(false);
        hideAppBar();
        fillView();

        return mainLayout;
    }

    /**
     * Controls such as the save button and the attach icon live in the host activity rather than
     * in mainLayout, so onDetach must hide them again. The bottom bar is hidden only when the
     * host's layoutID is "1".
     */
    private void fillView(){
        setMainLabel(biz_mod_mod_name);
        getActivity().findViewById(R.id.saveMainLayout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.imgButtonAttach).setVisibility(View.VISIBLE);

        if(((extendLayouts)getActivity()).layoutID.equals("1"))
            hideBottomBar();

        hideTopMenuButtons();
        getActivity().findViewById(R.id.rightButtons).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.layoutImgChart).setVisibility(View.GONE);
        textBox = (EditText) mainLayout.findViewById(R.id.textBox);
        TextView textLabel = (TextView) mainLayout.findViewById(R.id.textLabel);
        TextView textReq = (TextView) mainLayout.findViewById(R.id.textReq);
        TextView textLabelAtt = (TextView) mainLayout.findViewById(R.id.textLabelAtt);
        TextView textReqAtt = (TextView) mainLayout.findViewById(R.id.textReqAtt);

        fileWrapper = (LinearLayout) mainLayout.findViewById(R.id.fileWrapper);

        // Both required-field markers use the theme's third colour, and the labels use a
        // transColor form of the second colour.
        textReq.setText("*");
        textReq.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        textReqAtt.setText("*");
        textReqAtt.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        textLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        textLabelAtt.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        textBox.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // SRC_IN tints the edit box's background drawable with the third colour and keeps its
        // shape.
        textBox.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);

        TextView okButton = (TextView) getActivity().findViewById(R.id.btnSaveMainLayout);
        // The cast needs the host button's background to be a GradientDrawable. Its fill takes the
        // fifth theme colour, and its text takes a headerColor derived from the first.
        GradientDrawable bgShape = (GradientDrawable) okButton.getBackground();
        bgShape.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
        okButton.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        okButton.setText(getResources().getString(R.string.menu_label_226));
        // One listener serves both the host's save button and the attach icon, and onClick tells
        // them apart by view id.
        okButton.setOnClickListener(this);
        getActivity().findViewById(R.id.imgButtonAttach).setOnClickListener(this);

        ((extendLayouts) getActivity()).closePB();
    }

    /**
     * selectedFile holds the path at [0], the extension at [1] and the display name at [2]. A null
     * array is ignored without any message.
     */
    private void addFileToUi(String[] selectedFile) {
        if (selectedFile != null) {
            boolean canAdd = false;
            // The fields are set only after the extension check, so a rejected pick leaves the
            // earlier accepted file's path and name in place.
            String pickedExtention = selectedFile[1].toLowerCase(Locale.US);

            // Matching ignores case, so "PDF" or "JPG" is accepted like "pdf" or "jpg".
            switch (pickedExtention) {
                case "xlsx":
                case "xls":
                case "doc":
                case "docx":
                case "pdf":
                case "gif":
                case "png":
                case "jpg":
                case "jpeg":
                    canAdd = true;
                    break;
            }
            if (canAdd) {
                filePath = selectedFile[0];
                fileExtention = pickedExtention;
                fileName = selectedFile[2];
                // The name is URL-decoded, then spaces and plus signs become underscores, so
                // "my%20report+v2.pdf" becomes "my_report_v2.pdf". The label below turns every
                // underscore back into a space and shows "my report v2.pdf".
                fileName = Uri.decode(fileName).replace(" ", "_").replace("+", "_");
                // Clearing the wrapper keeps at most one file card on screen, matching the single
                // file that gets sent.
                fileWrapper.removeAllViews();
                View vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.element_file), null);
                LinearLayout singleFileWrapper = (LinearLayout) vi.findViewById(R.id.singleFileWrapper);
                ImageView icon = (ImageView) vi.findViewById(R.id.icon);
                TextView txtFileName = (TextView) vi.findViewById(R.id.txtFileName);
                txtFileName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                txtFileName.setText(fileName.replace("_", " "));

                GradientDrawable gradientDrawable = (GradientDrawable) singleFileWrapper.getBackground();
                gradientDrawable.setStroke(2,appHelpers.transColor(com.biz.dataManagement.BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                gradientDrawable.setColor(Color.TRANSPARENT);

                // The icon drawable is looked up by name from the accepted extension. If
                // getIdentifier finds no such drawable it returns 0, and the card keeps its
                // default icon.
                int resourse = 0;
                switch (fileExtention) {
                    case "xlsx":
                    case "xls":
                        resourse = getResources().getIdentifier("xls_file", "drawable", getActivity().getPackageName());
                        break;
                    case "doc":
                    case "docx":
                        resourse = getResources().getIdentifier("doc_file", "drawable", getActivity().getPackageName());
                        break;
                    case "pdf":
                        resourse = getResources().getIdentifier("pdf_file", "drawable", getActivity().getPackageName());
                        break;
                    case "gif":
                    case "png":
                    case "jpg":
                    case "jpeg":
                        resourse = getResources().getIdentifier("img_file", "drawable", getActivity().getPackageName());
                        break;

                }
                if (resourse != 0)
                    icon.setBackgroundResource(resourse);
                fileWrapper.addView(vi);
            }else{
                // The user sees the wrong-format message, and the card of any earlier accepted
                // file stays on screen.
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_file_format), "error", false);
            }
        }
    }

    /**
     * Undoes fillView's changes to the host activity. The top buttons, app bar and chart layout
     * come back, the save and attach controls are hidden, and the bottom bar returns under the
     * same layoutID "1" condition.
     */
    @Override
    public void onDetach() {
        showTopMenuButtons();
        showAppBar();
        getActivity().findViewById(R.id.saveMainLayout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.imgButtonAttach).setVisibility(View.GONE);

        if(((extendLayouts)getActivity()).layoutID.equals("1"))
            showBottomBar();

        getActivity().findViewById(R.id.layoutImgChart).setVisibility(View.VISIBLE);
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

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgButtonAttach) {
            // Without read-storage permission, the chooser is not opened on this tap. Instead the
            // permission is requested with code 3 and a toast explains the refusal.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                chooseFile.setType("*/*");
                chooseFile.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "application/pdf", "application/vnd.ms-excel", "application/msword",
                        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"});
                Intent c = Intent.createChooser(chooseFile, getActivity().getResources().getString(R.string.choose_file));
                // Request code SELECT_FILE is checked in onActivityResult.
                startActivityForResult(c, SELECT_FILE);
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                Toast.makeText(getActivity(), getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();

            }
        }

        if (v.getId() == R.id.btnSaveMainLayout) {
            // Checks run in order: connectivity, then a non-blank trimmed title together with an
            // accepted file, then a readable file. Each failure shows its own message and nothing
            // is sent.
            if (appHelpers.isOnline(getContext())) {
                String title = textBox.getText().toString().trim();

                if (!title.isEmpty() && !fileName.isEmpty()) {
                    // The save button stays unclickable until getResponse runs. If the file cannot
                    // be read, the button is made clickable again and the progress dialog closed.
                    v.setClickable(false);
                    ((extendLayouts) getActivity()).showPB(getResources().getString(R.string.uploading));
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    appHelpers.closeKeyboard(inputManager, v.getWindowToken());

                    // A null result means the file at filePath or returnUri could not be read.
                    String fileBin = documentsManager.getFileBinary(filePath, returnUri);
                    if(fileBin == null){
                        v.setClickable(true);
                        ((extendLayouts) getActivity()).closePB();
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_file_format), "error", false);
                    }else {
                        // This fragment is registered as the OnTaskComplete callback, so the
                        // upload outcome comes back through getResponse.
                        documentsManager dm = new documentsManager(getActivity(), (documentsManager.OnTaskComplete) this);
                        dm.sendDocument(fileBin, fileName, title);
                    }
                } else {
                    appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.fill_required_fields), "error");
                }
            } else {
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
            }
        }
    }


    @Override @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful SELECT_FILE result is handled, so a cancelled chooser leaves the
        // earlier choice untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_FILE) {
            Uri uri = data.getData();
            try {
                final ContentResolver contentResolver = getContext().getContentResolver();
                String mimeType = contentResolver.getType(uri);
                String sourcePath;
                String filename;
                returnUri = data.getData();
                // A file: Uri is resolved by documentsManager, whose array puts the path at [0]
                // and the name at [2], the same layout addFileToUi uses.
                if(returnUri.getScheme().equals("file")){
                    String[] response = documentsManager.getFileDataFromUri(returnUri);
                    sourcePath = response[0];
                    filename = response[2];
                }else {
                    // For content Uris, an unknown MIME type is rejected before the provider is
                    // queried.
                    if (mimeType == null) {
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_file_format), "error", false);
                        return;
                    }
                    Cursor returnCursor = getContext().getContentResolver().query(returnUri, null, null, null, null);
                    int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                    // Some providers expose a "path" column. When getColumnIndex returns -1, the
                    // path is resolved from the Uri by appHelpers.getPath instead.
                    int pathIndex = returnCursor.getColumnIndex("path");
                    returnCursor.moveToFirst();
                    filename = returnCursor.getString(nameIndex);
                    Long.toString(returnCursor.getLong(sizeIndex));
                    if (pathIndex == -1) {
                        sourcePath = appHelpers.getPath(getContext(), uri);
                    } else {
                        sourcePath = returnCursor.getString(pathIndex);
                    }
                    returnCursor.close();
                }
                try {
                    String[] response = new String[3];
                    response[0] = sourcePath;
                    // The extension comes from the display name, not the MIME type.
                    // "scan.final.PDF" gives "PDF", which addFileToUi lowercases to "pdf", and a
                    // name with no dot gives an empty extension that is rejected.
                    response[1] = FilenameUtils.getExtension(filename);
                    response[2] = filename;

                    addFileToUi(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // Any failure during the lookup, such as a null cursor, is only printed, so the
                // pick is dropped with no message to the user.
                e.printStackTrace();
            }
        }
    }



    /**
     * Request code SEND_FILE marks the upload reply; the progress dialog is closed for every code.
     */
    @Override
    public void getResponse(int requestCode, Object ob) {
        ((extendLayouts) getActivity()).closePB();
        if (requestCode == SEND_FILE) {
            try {
                JSONObject jsMain = new JSONObject(ob.toString());
                getActivity().findViewById(R.id.btnSaveMainLayout).setClickable(true);
                // On code "0", "message" holds the name of a string resource; if no resource has
                // that name, getIdentifier returns 0 and the message text is shown as it is.
                if (jsMain.get("code").equals("0")) {
                    int resId = getActivity().getResources().getIdentifier(jsMain.getString("message"), "string", getActivity().getPackageName());
                    String errorText = resId != 0 ? getResources().getString(resId) : jsMain.getString("message");
                    appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), errorText, "error", false);
                } else {
                    // The "data" object becomes a PTDocumentObject that is saved locally and
                    // appended to the fragment tagged "PersonalZone", after which this screen is
                    // left through globalGoBack. That fragment must still be registered under the
                    // tag, since it is used without a null check.
                    PTDocumentObject newDoc = documentsManager.getDocumentFromJson(jsMain.getJSONObject("data"));
                    documentsManager.saveDocumentToDB(newDoc);
                    PersonalZone_Fragment Obj = (PersonalZone_Fragment) getActivity().getSupportFragmentManager().findFragmentByTag("PersonalZone");
                    Obj.addNewDocument(newDoc);
                    ((extendLayouts)getActivity()).globalGoBack(true);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
