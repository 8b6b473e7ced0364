/*
 * Shows the services of one employee and saves them to the server. onCreateView reads the employee
 * from the arguments and takes its service list. fillList then binds that list to a RecyclerView
 * whose item click handlers do nothing. The save button calls saveEmployeService, which shows a
 * progress bar and hands the app id, employee id and service list to a calendarManager. The
 * manager answers through sendResponse, which closes the progress bar, makes the save button
 * clickable again and reports success or error.
 */
package com.lormeDex;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meldeto.EmployeeServiceAdapter;
import com.biz.dataManagement.PTEmployee;
import com.biz.dataManagement.PTService;
import com.models.calendarManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeServiceFragment extends extendAdminFragment implements View.OnClickListener,
		calendarManager.OnResponse {

	/**
	 * The response type that sendResponse treats as the reply to the save request.
	 */
	private static final int SAVE_EMPLOYEE_SERVICE = 8;

	RecyclerView list;
	EmployeeServiceAdapter adapter = null;
	ArrayList<PTService> serviceList;
	PTEmployee employee;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.admin_cust_group_fragment, container, false);
		super.onCreateView(inflater, container, savedInstanceState);

		Bundle bundle = getArguments();
		employee= (PTEmployee)bundle.getSerializable("employee_data");
		serviceList = employee.getServices();
		
		((MyApp)getActivity()).setInnerFragmetUI(false,true);
		((MyApp)getActivity()).showFinalLabel(bundle.getString("title"));
		setSpaceHeight();

		((MyApp) getActivity()).mAdd.setVisible(false); //Hide top add button

		list = (RecyclerView) view.findViewById(R.id.listBtnList);

		LinearLayout btn_save_form = (LinearLayout) view.findViewById(R.id.btn_save_form);
		btn_save_form.setOnClickListener(this);
		// On ACTION_UP the listener calls performClick itself when the button has no focus. It
		// returns false, so the view's normal touch handling still runs afterwards.
		btn_save_form.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!v.hasFocus()) v.performClick();
				}
				return false;
			}
		});

		fillList();
		return view;
	}

	private void fillList(){


		// Both item listeners are empty, so tapping or long-pressing a service does nothing here.
		adapter= new EmployeeServiceAdapter(getActivity(), serviceList, R.layout.admin_employee_service_element,
				new EmployeeServiceAdapter.OnItemClickListener(){

					@Override
					public void onItemClick(PTService item) { }
				},
				new EmployeeServiceAdapter.OnItemLongClickListener() {
					@Override
					public void onItemLongClick(PTService item) {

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

				// The shade is hidden only while the list sits exactly at offset 0. Any scrolled
				// position shows it.
				if(recyclerView.computeVerticalScrollOffset()==0) hideShade();
				else displayShade();
			}
		});

		((MyApp) getActivity()).closePB();
	}

	private void saveEmployeService(){
		((MyApp) getActivity()).showPB("");
		calendarManager cm = new calendarManager(getActivity(),this);
		// This fragment is passed as the listener, so the result comes back through sendResponse.
		cm.seveEmployeeServiceServer(((MyApp)getActivity()).appData.getAppId(),employee.getEmployeeId(),serviceList);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		((MyApp)getActivity()).hideFinalLabel();
		((MyApp) getActivity()).mAdd.setVisible(true); //Show top add button
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.btn_save_form){
			// The button stays unclickable until sendResponse gets either an error (type 0) or the
			// save reply, and this blocks repeated saves while a request is pending.
			v.setClickable(false);
			savedLocal=true;
			saveEmployeService();
		}
		super.onClick(v);
	}

	@Override
	public void sendResponse(int typeOfResponse, Object data) {

		// A reply that arrives after the fragment has left its activity is dropped, because every
		// step below needs the activity.
		if (getActivity() == null) return;
		((MyApp)getActivity()).closePB();

		// Type 0 is the error path. Here data is expected to be the message text itself.
		if (typeOfResponse == 0){
			appHelpers.mess(getActivity(),(ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),(String) data, "error", false);
			view.findViewById(R.id.btn_save_form).setClickable(true);
		}

		// formeSaved is set on any save reply, even when the server code is not "1". That makes
		// EmployeesFragment fetch its list again the next time it builds its view.
		if(typeOfResponse==SAVE_EMPLOYEE_SERVICE){
			((MyApp) getActivity()).formeSaved=true;
			view.findViewById(R.id.btn_save_form).setClickable(true);

			try {
				JSONObject data_obj = new JSONObject(data.toString());

				// Only code "1" counts as success. Any other code goes to the message branch.
				if (data_obj.getString("code").equals("1")) {
					appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved), R.color.white, Color.BLUE);
				} else {

					// On failure the server message is a string resource name in this package; an
					// unknown name gives 0 and the message text is shown as it came.
					int resourceID = getActivity().getResources().getIdentifier(data_obj.getString("message"), "string", getActivity().getPackageName());
					String message = resourceID != 0 ? getResources().getString(resourceID) : data_obj.getString("message");
					appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), message, "error", false);
				}
			}catch (JSONException e){
				// If the reply is not valid JSON, the error is only printed; the button was
				// already re-enabled above.
				e.printStackTrace();
			}
		}

	}
}
