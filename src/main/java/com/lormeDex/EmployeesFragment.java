/*
 * Shows the admin list of employees and opens EditEmployeeFragment to add or edit one.
 * onCreateView sets up the host bar, tints the top add button and wires it to open the editor with
 * an empty PTEmployee. It then either asks calendarManager for the employees or reuses the cached
 * employeesList. The server reply arrives in sendResponse as a JSON array, and fillList turns it
 * into PTEmployee objects and binds them to the RecyclerView. Item clicks come back with a return
 * code: -1 for deleted, -2 for an error message, and any other code opens the editor.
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

import com.meldeto.AdminEmployeeAdapter;
import com.biz.dataManagement.PTEmployee;
import com.models.calendarManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class EmployeesFragment extends extendAdminFragment implements View.OnClickListener,
		calendarManager.OnResponse {

	/**
	 * The response type that sendResponse matches for the employee list reply.
	 */
	static int GET_EMPLOYEES=6;

	RecyclerView list;

	ArrayList<HashMap<String,Object>> responseLevel = new ArrayList<HashMap<String, Object>>();
	/**
	 * This list is a fragment field, so it survives when the view is rebuilt. It stays null until
	 * the first non-empty server reply.
	 */
	ArrayList<PTEmployee> employeesList;

	AdminEmployeeAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.admin_preview_list_fragment, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		
		((MyApp)getActivity()).setInnerFragmetUI(false,true);
		((MyApp)getActivity()).showFinalLabel(getResources().getString(R.string.employees));
		((MyApp)getActivity()).hideOptionMenu();
		((MyApp)getActivity()).showFAB();

		setSpaceHeight();
		((MyApp) getActivity()).mAdd.setVisible(true); //Show top add button
		Drawable prevIcon=((MyApp) getActivity()).mAdd.getIcon();

		if(prevIcon!=null){
			// mutate() gives this drawable its own state, so the colour filter does not change
			// other drawables built from the same resource.
			final Drawable newIcon = prevIcon.mutate();
			newIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.adminBlueDark), PorterDuff.Mode.MULTIPLY);
			((MyApp) getActivity()).mAdd.setIcon(newIcon);
		}

		((MyApp) getActivity()).mAdd.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {

				PTEmployee item=new PTEmployee();

				Bundle bundle = new Bundle();
				bundle.putString("title",getActivity().getResources().getString(R.string.add_employee));
				bundle.putSerializable("employee_data", item);

				((MyApp) getActivity()).openFragment("EditEmployeeFragment", true, bundle);

				// Returning false leaves the menu click unconsumed, so the activity's own menu
				// handling can still run.
				return false;
			}
		});

		list  = (RecyclerView)view.findViewById(R.id.listBtnList);

		// The list is fetched again when nothing is cached yet or when an editor has set
		// formeSaved. Otherwise the cached list is shown without a request.
		if(employeesList==null||((MyApp)getActivity()).formeSaved){
			((MyApp)getActivity()).showPB("");
			calendarManager gm = new calendarManager(getActivity(),this);
			gm.getEmployeesFromServer();
		}
		else fillList(null);


		return view;
	}

	private void fillList(JSONArray children){

		// A null array keeps the current employeesList, which is how the cached path in
		// onCreateView rebuilds the adapter.
		if(children!=null)
			employeesList= calendarManager.getEmployees(children);

		adapter= new AdminEmployeeAdapter(getActivity(), employeesList, R.layout.employee_selector,
				new AdminEmployeeAdapter.OnItemClickListener(){

					@Override
					public void onItemClick(PTEmployee item, int returnCode, String returnMessage) {
						// Code -1 reports a deletion with a snackbar.
						if (returnCode==-1) {
							appHelpers.showSnackBar(view, getResources().getString(R.string.employee_deleted));
						}
						else if (returnCode==-2) {
							// returnMessage is looked up as a string resource name. An unknown
							// name gives 0, and the raw text is shown instead.
							int resourceID = getActivity().getResources().getIdentifier(returnMessage, "string", getActivity().getPackageName());
							appHelpers.mess(getActivity(),(ViewGroup) view.findViewById(R.id.custom_toast_layout_id),resourceID != 0 ? getResources().getString(resourceID) : returnMessage, "error", false);
						} else{

							Bundle bundle = new Bundle();
							bundle.putString("title",getActivity().getResources().getString(R.string.edit_employee));
							bundle.putSerializable("employee_data", item);
							((MyApp) getActivity()).openFragment("EditEmployeeFragment", true, bundle);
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

				// The shade is shown whenever the list is scrolled away from offset 0.
				if(recyclerView.computeVerticalScrollOffset()==0) hideShade();
				else displayShade();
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
		((MyApp)getActivity()).hideFinalLabel();
		((MyApp)getActivity()).showOptionMenu();
		((MyApp) getActivity()).mAdd.setVisible(false); //Hide top add button
	}

	@Override
	public void sendResponse(int typeOfResponse, Object data) {

		if (getActivity() == null) return;
		((MyApp)getActivity()).closePB();

		if (typeOfResponse==GET_EMPLOYEES){
			try {
				JSONArray jsMain = new JSONArray(data.toString());
				// An empty array leaves the list as it was and does not rebuild the adapter.
				if (jsMain.length()==0) ((MyApp)getActivity()).closePB();
				else{

					fillList(jsMain);
				}
			} catch (JSONException e) {
				// If the reply is not valid JSON, the error is only printed and the list stays
				// unchanged.
				e.printStackTrace();
			}
		}
	}
}
