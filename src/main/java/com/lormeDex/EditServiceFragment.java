/*
 * Shows the edit form for one service passed in the fragment arguments. It sets up the host
 * activity's bar and title, then has the inherited fillForm build the "editService" form from that
 * service. Scrolling the form shows a shade under the bar, and the shade hides again at the top.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.PTService;
import com.global.ScrollViewListener;
import com.talnonor.R;

import ui.objects.ScrollViewExt;

public class EditServiceFragment extends extendAdminFragment implements View.OnClickListener,
		ScrollViewListener {
	
	PTService service;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
		super.onCreateView(inflater, container, savedInstanceState);

		// The fragment must be created with arguments that hold "service_data" and "title",
		// because getArguments() is used without a null check.
		Bundle bundle = getArguments();
		service = (PTService) bundle.getSerializable("service_data");
		((MyApp)getActivity()).setInnerFragmetUI(false,true);
		
		((MyApp)getActivity()).showFinalLabel(bundle.getString("title"));
		
		setSpaceHeight();
		
		((MyApp) getActivity()).mAdd.setVisible(false); //Hide top add button

		ScrollViewExt statsScroll = (ScrollViewExt) view.findViewById(R.id.mainScroll);
		statsScroll.setScrollViewListener(this);

		((MyApp) getActivity()).formeSaved=false;
		// formeSaved is cleared before the form opens, and EmployeesFragment reads this same flag
		// to decide whether to reload its list from the server.
		fillForm("editService","editService",true,service);

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		((MyApp)getActivity()).hideFinalLabel();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	@Override
	public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldX, int oldY) {
		Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x,y,oldX,oldY));
		// Only an offset of exactly 0 counts as the top. For example, y=0 hides the shade and y=5
		// shows it.
		if(y==0) hideShade();
		else displayShade();
	}
}
