package com.jaltaTix;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talnonor.R;

/**
 * Shows the page at wbURL in an embedded WebView, with JavaScript on and zoom off.
 */
public class WebBrowser_Fragment extends extendBaseFragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Init with layout
        mainLayout = inflater.inflate(R.layout.wbrowser, container, false);

        // Get activity
        activity = (Activity) mainLayout.getContext();

        // Keep a reference to the layout inflater for further UI inflation
        myInflater = inflater;

        // Fill the bundle with the current arguments
        fillBundele();

        // Init web view
        WebView InnerWV = (WebView) mainLayout.findViewById(R.id.webview);
        InnerWV.setHorizontalScrollBarEnabled(false);
        InnerWV.setVerticalScrollBarEnabled(true);
        InnerWV.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        InnerWV.setScrollbarFadingEnabled(false);
        WebSettings webSettings = InnerWV.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        // Caching is turned off so every visit fetches the page fresh.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);


        // Open the url that it has in it
        InnerWV.loadUrl(wbURL);

        // Close the progress bar dialog
        ((extendLayouts) getActivity()).closePB();

        return mainLayout;
    }
}
