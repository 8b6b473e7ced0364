/*
 * Shows the admin list of calendar classes and opens the class editor for a new or an existing
 * class. onCreateView sets up the host activity's chrome and the add menu item. It then either
 * asks calendarManager for the classes or, when a list is already held and the host's formeSaved
 * flag is false, rebuilds the list from the fields. The server reply reaches sendResponse, which
 * parses it and passes it to fillList. fillList stores employees, services and classes, builds the
 * adapter, and handles the adapter's item callbacks, where negative positions act as status codes.
 */
package com.lormeDex;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldeto.AdminClassesAdapter;
import com.biz.dataManagement.PTCalendarClass;
import com.biz.dataManagement.PTEmployee;
import com.biz.dataManagement.PTService;
import com.models.calendarManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassesFragment extends extendAdminFragment implements View.OnClickListener, calendarManager.OnResponse {

    RecyclerView list;
    /**
     * Request code that sendResponse accepts as the classes reply; a reply with any other code
     * only closes the progress indicator.
     */
    static int GET_CLASSES = 14;
    /**
     * Stays null until the first reply is parsed; a non-null list lets onCreateView skip the
     * server call.
     */
    ArrayList<PTCalendarClass>classesList;
    /**
     * Kept with services so the add action can give a blank class the same choices the loaded
     * classes were built with; both are null before the first reply.
     */
    private ArrayList<PTEmployee> employees;
    private ArrayList<PTService> services;

    ArrayList<HashMap<String, Object>>responseLevel = new ArrayList<>();

    AdminClassesAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_list_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp)getActivity()).setInnerFragmetUI(false, true);
        ((MyApp)getActivity()).showFinalLabel(getResources().getString(R.string.classes));
        ((MyApp)getActivity()).hideOptionMenu();
        ((MyApp)getActivity()).showFAB();
        setSpaceHeight();

        ((MyApp)getActivity()).mAdd.setVisible(true);
        // mutate() gives this drawable its own state, so the colour filter does not tint other
        // users of the same icon resource.
        Drawable prevIcon = ((MyApp)getActivity()).mAdd.getIcon();
        if(prevIcon!=null){
            Drawable newIcon = prevIcon.mutate();
            newIcon.setColorFilter(ContextCompat.getColor(getActivity(),R.color.adminBlueDark), PorterDuff.Mode.MULTIPLY);
            ((MyApp)getActivity()).mAdd.setIcon(newIcon);
        }

        ((MyApp)getActivity()).mAdd.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                // Uses the last parsed employee and service lists, which are null if the add item
                // is tapped before any reply has been parsed.
                PTCalendarClass item = new PTCalendarClass();
                item.setEmployees(employees);
                item.setServices(services);

                Bundle bundle = new Bundle();
                bundle.putString("title",getActivity().getResources().getString(R.string.add_class));
                bundle.putSerializable("class_data", item);
                ((MyApp)getActivity()).openFragment("ClassFragment", true, bundle);

                // Returning false does not consume the event, so the menu item's further click
                // handling still runs.
                return false;
            }
        });

        list = (RecyclerView)view.findViewById(R.id.listBtnList);

        // The server is asked when nothing is held yet or when formeSaved is set;
        // ConnectProdToCategoryFragment sets that flag when its save reply arrives.
        if(classesList==null || ((MyApp)getActivity()).formeSaved){
            ((MyApp)getActivity()).showPB("");
            calendarManager gm = new calendarManager(getActivity(), this);
            gm.getClassesFromServer();
        }else{
            // A null argument skips parsing and rebuilds the adapter from the lists already held.
            fillList(null);
        }
        return view;
    }

    private void fillList(JSONObject data){
        // Keys are read in order. If one is missing, the fields assigned before it keep their new
        // values and the later ones keep their old values.
        if(data != null){
            try {
                employees = calendarManager.getEmployees(data.getJSONArray("employee"));
                services = calendarManager.getServices(data.getJSONArray("services"));
                classesList = calendarManager.getClassesFromJson(data.getJSONArray("data"), employees, services);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        adapter = new AdminClassesAdapter(getActivity(), classesList, R.layout.classes_admin_selector, new AdminClassesAdapter.OnItemClickListener() {
            @Override public void onItemClick(PTCalendarClass item, int position, String message) {

               // -1 reports a deleted class, so the empty-list label is checked again against
               // classesList, which this fragment also gave to the adapter.
               if(position == -1){
                    displayNoListData();
                    appHelpers.showSnackBar(view, getResources().getString(R.string.class_deleted));
                }else if(position == -2){
                    // Looks up a string resource by the name the server returned. If no such name
                    // exists, getIdentifier yields 0, and the name itself is shown instead.
                    int resId = getActivity().getResources().getIdentifier(message, "string", getActivity().getPackageName() );
                    appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), resId != 0 ? getResources().getString(resId) : message, "error", false);
                }else if(position == -3){
                   appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.cant_delete_class),"error", false);
               }else{

                   // Unlike the add action, no title is put in the bundle when an existing class
                   // is opened.
                   Bundle bundle = new Bundle();
                   bundle.putSerializable("class_data", item);
                   ((MyApp)getActivity()).openFragment("ClassFragment", true, bundle);

               }

            }
        }
        );

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setNestedScrollingEnabled(false);
        list.setAdapter(adapter);

        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // An offset of 0 means the list is at its top, so the shade shows only while the
                // list is scrolled down.
                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    hideShade();
                }else{
                    displayShade();
                }
            }
        });
        displayNoListData();
        ((MyApp)getActivity()).closePB();
    }

    /**
     * Reads the label from the activity, not from the fragment's view. Any exception, such as a
     * null classesList, is swallowed and leaves the label as it was.
     */
    private void displayNoListData() {

        try {
            if (classesList.size() == 0) {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                ((TextView)getActivity().findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.noclassesyet));
            } else {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp)getActivity()).hideFinalLabel();
        ((MyApp)getActivity()).showOptionMenu();
        ((MyApp)getActivity()).mAdd.setVisible(false);
    }

    @Override
    public void sendResponse(int requestCode, Object ob) {

        // A reply that arrives after the fragment is detached has no activity, so it is dropped
        // before any cast to MyApp.
        if (getActivity() == null) return;
        ((MyApp)getActivity()).closePB();

        if(requestCode == GET_CLASSES){
            try {
                // Malformed reply text is only logged, so no list is built; the progress indicator
                // has already been closed above.
                JSONObject jsMain = new JSONObject(ob.toString());
                fillList(jsMain);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
