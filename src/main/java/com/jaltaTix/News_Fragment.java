/*
 * Shows a business's news as a paged list. fillData fetches the first page on a worker thread and
 * posts code 2 to mainHandler, which either shows the empty notice or adopts the page and builds
 * the adapter in fillList. When the adapter asks for more, a null placeholder is appended and
 * another worker fetches the page after oldestID. Code 3 then has loadMoreNews replace the
 * placeholder with the new items. A page whose first item has recordID "error" counts as having no
 * items, and code 0 shows apiError and leaves the screen.
 */
package com.jaltaTix;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldeto.NewsAdapter;
import com.biz.dataManagement.BizInfo;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class News_Fragment extends extendBaseFragment{
    private final mainHandler handler = new mainHandler(this);

    ArrayList<HashMap<String,Object>> responseLevel = new ArrayList<>();

    // first page result
    LinkedList<HashMap<String,String>> responseNewsTemp = new LinkedList<>();
    // displayed list
    LinkedList<HashMap<String,String>> responseNews     = new LinkedList<>();
    /**
     * Holds the latest page returned by load-more. It is set on a worker thread and merged into
     * responseNews by loadMoreNews.
     */
    LinkedList<HashMap<String,String>> responseNewsNew = new LinkedList<>();

    RecyclerView  list;
    NewsAdapter   adapterNews  = null;

    /**
     * recordID of the last displayed item, passed to get_news as the cursor so that the next page
     * continues after it.
     */
    String        oldestID     = "";
    /**
     * recordID of the first displayed item, taken in fillList.
     */
    String        lastID       = "";

    int           position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.frame_news, container, false);
        mainLayout = view;
        activity = (Activity) view.getContext();
        myInflater= inflater;
        db = new dbUtils(activity);
        list = mainLayout.findViewById(R.id.listNews);


        // The empty notice gets its text and theme colour up front; the handler makes it visible
        // only when the first page comes back as the error marker.
        TextView nothingHere = mainLayout.findViewById(R.id.nothingHere);
        nothingHere.setText(getResources().getString(R.string.menu_label_267));
        nothingHere.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));


        // Without connectivity the screen is left at once and no fetch starts.
        if (checkOnline() != 0) {
            fillBundele();

            fillInfo();
        } else {
            ((extendLayouts)getActivity()).globalGoBack(true);
        }

        return view;
    }

    private void fillInfo(){
        imageLoader = new myImageLoader(activity);
        setMainLabel(biz_mod_mod_name);
        fillData();
    }

    private void fillData(){
        new Thread(new Runnable() {

            public void run()
            {
                try{
                    // Going offline by the time the fetch runs sends code 0 with the offline
                    // message, so the screen is left.
                    if(!appHelpers.isOnline(activity)){
                        apiError = activity.getResources().getString(R.string.menu_label_230);
                        handler.sendEmptyMessage(0);
                    }else{
                        String themeName = BizInfo.BizProperty.themeObject.getBiz_theme_name();
                        // Saves the theme's clock icon under the theme's folder before the news
                        // request.
                        imageLoader.SaveImageFromUrl(String.format("%s/templates/%s/clock.svg",appHelpers.getSession ("themeUrl",activity),themeName), String.format("theme/%s",themeName) );
                        // Both cursor arguments are empty, which requests the first page;
                        // load-more passes oldestID in the third position.
                        responseNewsTemp = appApi.get_news(biz_id,"","",activity);

                        handler.sendEmptyMessage(2);
                    }
                }
                catch (Exception ex)
                {
                    apiError = activity.getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    private void fillList(){
        if(responseNews != null) {
            // The page bounds are recorded only when the page is real news, not the error marker.
            if(!responseNews.get(0).get("recordID").equals("error")) {
                lastID  = responseNews.get(0).get("recordID");
                oldestID= responseNews.get(responseNews.size() - 1).get("recordID");
            }
        }

        // The adapter gets the RecyclerView itself, along with the tap, long-tap and load-more
        // callbacks.
        adapterNews = new NewsAdapter(activity, responseNews, list, new NewsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(HashMap<String,String> item) {
                try
                {
                    Bundle bundle=new Bundle();
                    bundle.putString("biz_id",       biz_id);
                    bundle.putString("biz_num_mod",  biz_num_mod);
                    bundle.putString("modID",  	     "3");
                    // The headline is trimmed and backslash-escaped quotes are undone before it
                    // becomes the next screen's title, so Rock \'n\' roll becomes Rock 'n' roll.
                    bundle.putString("biz_mod_mod_name",item.get("headLine")
                            .trim()
                            .replaceAll("\\\\'", "'")
                            .replaceAll("\\\\\"", "\""));
                    // The tapped item opens as a level-2 page of module 3, with its recordID as
                    // the parent.
                    bundle.putString("ms_level_no",  "2");
                    bundle.putString("md_parent",    item.get("recordID"));
                    bundle.putString("ms_view_type", item.get("ms_view_type"));
                    bundle.putString("fromMenu",     "0");

                    ((extendLayouts)getActivity()).changeFragment(bundle);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }}, new NewsAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(HashMap<String,String> item) {
            }}, new NewsAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A null entry is the placeholder. It is added on the main thread before the fetch
                // starts, so loadMoreNews can drop it by removing the last item.
                responseNews.add(null);
                adapterNews.notifyItemInserted(responseNews.size()-1);
                new Thread(new Runnable() {

                    public void run()
                    {
                        try{
                            if(!appHelpers.isOnline(activity)){
                                apiError = activity.getResources().getString(R.string.menu_label_230);
                                handler.sendEmptyMessage(0);
                            }else{
                                // Requests the page after oldestID; the handler merges the result
                                // on code 3.
                                responseNewsNew = appApi.get_news(biz_id,"",oldestID,activity);
                                handler.sendEmptyMessage(3);
                            }
                        }
                        catch (Exception ex)
                        {
                            apiError = activity.getResources().getString(R.string.comunication_error);
                            handler.sendEmptyMessage(0);
                        }
                    }
                }).start();

            }});

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapterNews);
        ((extendLayouts)getActivity()).closePB();
    }

    private void loadMoreNews(){
        // Drops the placeholder. With four items plus the placeholder, removing index 4 leaves
        // size 4, which is the index passed to notifyItemRemoved.
        responseNews.remove(responseNews.size() - 1);
        adapterNews.notifyItemRemoved(responseNews.size());
        // New items are appended only when the page is not the error marker; an error page just
        // ends the loading.
        if(responseNewsNew != null) {
            if(!responseNewsNew.get(0).get("recordID").equals("error")) {
                for (int i  = 0; i < responseNewsNew.size(); i++) {
                    responseNews.add(responseNewsNew.get(i));
                }
            }
        }
        if(responseNews != null && responseNews.size() > 0){
            // oldestID moves to the new last item, so the following request continues from there.
            oldestID = responseNews.get(responseNews.size() - 1).get("recordID");
        }
        adapterNews.notifyDataSetChanged();
        adapterNews.isLoading   = false; // allow the next load-more request

    }

    @Override
    public void onPause() {

        // WebView.onPause is called by reflection on the base fragment's web views. Failures are
        // only logged, so super.onPause still runs.
        if (webView != null) {
            try {
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(webView, (Object[]) null);

            } catch(Exception e) {
                if (e.getMessage() != null)
                    Log.e("error", e.getMessage());
            }
        }

        if (webViewAudio != null) {
            try {
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(webViewAudio, (Object[]) null);

            } catch(Exception e) {
                if (e.getMessage() != null)
                    Log.e("error", e.getMessage());
            }
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume sets the nested state off through showNested(false).
        showNested(false);

    }

    // == mainHandler ============================================================
    private static class mainHandler extends Handler {
        /**
         * The class is static and holds only a weak reference, so queued messages don't keep a
         * destroyed fragment alive.
         */
        private final WeakReference<News_Fragment> myClassWeakReference;

        public mainHandler(News_Fragment myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            News_Fragment myClass = myClassWeakReference.get();
            // Messages are dropped once the fragment is collected or has no activity, since every
            // branch touches views or the activity.
            if (myClass != null && myClass.getActivity() != null) {
                // Code 0: show apiError as an error toast, close the progress indicator and leave
                // the screen.
                if(msg.what == 0){
                    appHelpers.mess( myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError,"error");
                    ((extendLayouts)myClass.getActivity()).closePB();
                    ((extendLayouts)myClass.getActivity()).globalGoBack(true);
                }

                if(msg.what == 1){
                    myClass.fillList();
                }

                // if news api call
                if(msg.what == 2){
                    // An error marker as the first item means there is no news, so the empty
                    // notice is shown instead of a list.
                    if(myClass.responseNewsTemp.get(0).get("recordID").equals("error")){
                        ((extendLayouts)myClass.getActivity()).closePB();
                        myClass.mainLayout.findViewById(R.id.nothingHere).setVisibility(View.VISIBLE);
                    }else{
                        // The fetched page becomes the displayed list, and fillList builds the
                        // adapter over it.
                        myClass.responseNews = myClass.responseNewsTemp;
                        myClass.fillList();
                    }
                }

                // if load more
                if(msg.what == 3){
                    // Code 3 is sent only from onLoadMore's worker, after its placeholder was
                    // added, and loadMoreNews removes that placeholder first.
                    myClass.loadMoreNews();
                }

                super.handleMessage(msg);
            }
        }
    }
}
