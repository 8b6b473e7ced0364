/*
 * Shows the admin list of services, fetched from the server through calendarManager and cached in
 * servicesList so that a recreated view can rebuild the list without a new request, unless the
 * activity's formeSaved flag is set. onCreateView sets up the host MyApp activity's title, buttons
 * and add menu item, then either starts the request or calls fillList directly. The server reply
 * comes back through sendResponse, which parses it and hands it to fillList. AdminServiceAdapter
 * reports row taps, deletions and errors through one callback, and its position argument selects
 * the case. Adding and editing both open EditServiceFragment with a PTService in the bundle.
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

import com.meldeto.AdminServiceAdapter;
import com.biz.dataManagement.PTService;
import com.models.calendarManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class ServiceFragment extends extendAdminFragment implements View.OnClickListener  , calendarManager.OnResponse  {
    RecyclerView list;

    ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<HashMap<String, Object>>();

    /**
     * Parsed services, kept across view recreation. It is null until the first reply is parsed,
     * and fillList(null) draws from it.
     */
    ArrayList<PTService> servicesList;
    AdminServiceAdapter adapter = null;


    /**
     * Request code compared with the status passed to sendResponse; replies with any other code
     * are ignored.
     */
    private final static int GET_SERVICES = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.admin_preview_list_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).setInnerFragmetUI(false , true);

        ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.services));

        ((MyApp) getActivity()).hideOptionMenu();
        ((MyApp) getActivity()).showFAB();
        setSpaceHeight();

        ( (MyApp) getActivity()).mAdd.setVisible(true);

        // The icon is mutated before tinting so the color filter changes only this drawable
        // instance, not the shared state that other users of the same resource draw from.
        Drawable prevIcon =  ( (MyApp) getActivity()).mAdd.getIcon();
        if (prevIcon != null) {
            Drawable newIcon = prevIcon.mutate();
            newIcon.setColorFilter(
                    ContextCompat.getColor(getActivity(), R.color.adminBlueDark),
                    PorterDuff.Mode.MULTIPLY);
            ( (MyApp) getActivity()).mAdd.setIcon(newIcon);
        }

        ( (MyApp) getActivity()).mAdd.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // An empty PTService under the service_data key marks the add case; the edit case
                // further down passes the tapped item under the same key.
                PTService o = new PTService();

                Bundle b1 = new Bundle();
                b1.putString("title",getActivity().getResources().getString(R.string.add_service));
                b1.putSerializable("service_data" , o);

                ((MyApp) getActivity()).openFragment("EditServiceFragment", true , b1);

                return false;
            }
        });

        list = (RecyclerView) view.findViewById(R.id.listBtnList);
        // Fetch when nothing is cached yet or when formeSaved is true; otherwise the cached
        // servicesList is shown again with no network call.
        if (servicesList == null || ((MyApp) getActivity()).formeSaved == true ) {

            ((MyApp) getActivity()).showPB("");
            // calendarManager calls sendResponse on this fragment when the reply arrives.
            calendarManager gm = new calendarManager(getActivity(),this);
            gm.getServicesFromServer();
        } else fillList(null);

        return view;
    }

    /**
     * Builds the adapter and wires up the RecyclerView. A non-null array replaces servicesList
     * with its parsed contents; null reuses the cached list, which must already be set.
     */
    private void fillList(final JSONArray data) {


        if (data != null) {
            servicesList = calendarManager.getServices(data);

        }

        adapter = new AdminServiceAdapter(getActivity(), servicesList, R.layout.employee_selector, new AdminServiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PTService item, int potision , String action) {


                // The adapter uses the position argument as a signal: -1 means the item was
                // deleted, -2 means an error whose text is in action, and any other value is a row
                // tap that opens the editor.
                if (potision == -1) {
                    appHelpers.showSnackBar(view, getResources().getString(R.string.service_deleted));
                } else if (potision == -2) {

                    // action may name a string resource. getIdentifier returns 0 when no resource
                    // has that name, and the raw action text is shown instead.
                    int resID = getActivity().getResources().getIdentifier(action, "string", getActivity().getPackageName());
                    appHelpers.mess(getActivity() , (ViewGroup) view.findViewById(R.id.custom_toast_layout_id) , resID != 0 ? getResources().getString(resID) : action , "error" , false);

                } else {
                    Bundle b1 = new Bundle();
                    b1.putString("title",getActivity().getResources().getString(R.string.edit_service));
                    b1.putSerializable("service_data" , item);
                    ((MyApp) getActivity()).openFragment("EditServiceFragment", true , b1);

                }

            }

        });

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);

        list.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                // A zero vertical offset means the list is at its top, so the shade under the
                // header is hidden; any scroll away from the top shows it.
                if (recyclerView.computeVerticalScrollOffset() == 0){
                    hideShade();
                }else {
                    displayShade();
                }


            }
        });


        ((MyApp) getActivity()).closePB();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).showOptionMenu();
        ( (MyApp) getActivity()).mAdd.setVisible(false);
    }

    @Override
    public void sendResponse(int STATUS_RESPONSE, Object response) {
        // The reply can arrive after the fragment has left its activity; returning here avoids
        // casting a null activity.
        if (getActivity() == null) return;
        ((MyApp) getActivity()).closePB();

        if (STATUS_RESPONSE ==  GET_SERVICES) {

            try {
                JSONArray jsMain = new JSONArray(response.toString());

                // An empty array only closes the progress bar, so fillList is never called and no
                // list is built.
                if (jsMain.length() == 0) {
                    ((MyApp) getActivity()).closePB();

                } else {

                    fillList(jsMain);

                }
            } catch (JSONException e) {
                // Malformed JSON is logged and otherwise ignored, so no list is built.
                e.printStackTrace();
            }

        }
    }
}
