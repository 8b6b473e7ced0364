/*
 * Shows the admin list of customer groups in a RecyclerView and opens an edit screen to add or
 * change a group. onCreateView sets up the host activity's label, menus, floating button and
 * tinted add item. It then either asks groupsManager to load the groups from the server or
 * rebuilds the list from the groups it already holds. getResponse parses the server reply as JSON
 * and passes it to fillList. fillList builds the adapter, hooks up scroll-driven shading and shows
 * or hides the empty-list message. onDetach undoes the host changes made in onCreateView.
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

import com.meldeto.GroupAdapter;
import com.biz.dataManagement.CustomerGroup;
import com.models.groupsManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class GroupsFragment extends extendAdminFragment implements View.OnClickListener, groupsManager.OnTaskComplete{


    /**
     * Request code that getResponse acts on; replies with any other code are ignored.
     */
    static int GET_GROUPS = 1;
    /**
     * Stays set while the fragment instance lives, so a recreated view can refill the list without
     * a server call; null until the first reply is parsed.
     */
    ArrayList<CustomerGroup> groupsList;

    RecyclerView list;
    ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<HashMap<String, Object>>();
    GroupAdapter adapter = null;

    public GroupsFragment()
    {    }

    /**
     * Shows the no-groups message for an empty list and hides it otherwise; any exception, such as
     * a null list or a missing activity, is swallowed and the view is left as it was.
     */
    private void displayNoListData()
    {
        try {
            if (groupsList.size() == 0) {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                ((TextView) getActivity().findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.no_groups));
            } else {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.GONE);
            }
        }catch (Exception err)
        {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(
                R.layout.admin_preview_list_fragment, container,
                false);

        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp)getActivity()).setInnerFragmetUI(false,true);
        ((MyApp)getActivity()).showFinalLabel(getResources().getString(R.string.groups));
        ((MyApp)getActivity()).hideOptionMenu();
        ((MyApp)getActivity()).showFAB();
        setSpaceHeight();

        ((MyApp)getActivity()).mAdd.setVisible(true);
        Drawable prevIcon = ((MyApp)getActivity()).mAdd.getIcon();
        if (prevIcon != null) {
            // mutate gives this icon its own drawable state, so the color filter does not tint
            // other users of the same drawable.
            Drawable newIcon = prevIcon.mutate();
            newIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.adminBlueDark), PorterDuff.Mode.MULTIPLY);
            ((MyApp)getActivity()).mAdd.setIcon(newIcon);
        }



        ((MyApp)getActivity()).mAdd.setOnMenuItemClickListener(  new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Adding passes a new, empty CustomerGroup, so the edit screen opens under the add
                // title instead of the edit title.
                CustomerGroup item1 = new CustomerGroup();
                Bundle bundle = new Bundle();
                bundle.putString("title", getActivity().getResources().getString(R.string.add_group));
                bundle.putSerializable("group_data", item1);

                ((MyApp)getActivity()).openFragment("EditGroupFragment", true, bundle);
                // Returning false does not consume the click, so other handlers may still receive
                // it.
                return false;
            }
        });


        list = (RecyclerView) view.findViewById(R.id.listBtnList);
        // Reloads when nothing is cached or when the host's formeSaved flag is set; otherwise the
        // list is rebuilt from the existing groupsList.
        if(groupsList == null || ((MyApp)getActivity()).formeSaved)
        {
            groupsManager gm = new groupsManager(getActivity(),this);
            gm.getGroupsFromServer();
        }else
        {
            // Passing null tells fillList to keep the current groupsList.
            fillList(null);
        }

        return view;
    }

    private void fillList(JSONArray data )

    {
        // Only a non-null array replaces the list, so the cached groups survive a refill.
        if(data != null)
            groupsList = groupsManager.getGroups(data);

        adapter = new GroupAdapter(getActivity(), groupsList, R.layout.admin_groups_element, new GroupAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CustomerGroup item, int position) {


                // The adapter reports a deletion with position -1; the empty check runs again
                // because that deletion may have removed the last group.
                if(position == -1)
                {
                    displayNoListData();
                    // group deleted
                    appHelpers.showSnackBar(view, getResources().getString(R.string.group_deleted));
                }else {
                    //open group details
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getActivity().getResources().getString(R.string.edit_group));
                    bundle.putSerializable("group_data", item);

                    ((MyApp) getActivity()).openFragment("EditGroupFragment", true, bundle);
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
                // An offset of 0 means the list is at its very top, so the shade is hidden; any
                // scrolled offset shows it.
                if (recyclerView.computeVerticalScrollOffset() == 0)
                {
                    hideShade();
                }
                else
                {
                    displayShade();
                }
            }
        });
        displayNoListData();
        ((MyApp)getActivity()).closePB();
    }



    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Reverses the host changes made in onCreateView: hides the label, shows the option menu
        // and hides the add item.
        super.onDetach();
        ((MyApp)getActivity()).hideFinalLabel();
        ((MyApp)getActivity()).showOptionMenu();
        ((MyApp)getActivity()).mAdd.setVisible(false);
    }



    @Override
    public void getResponse(int requestCode, Object ob) {
        if(requestCode == GET_GROUPS) {

            JSONArray jsMain = null;
            try {
                // The reply's string form must be a JSON array; if parsing fails, the error is
                // only printed and the list stays unchanged.
                jsMain = new JSONArray(ob.toString());
                fillList(jsMain);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }
}
