/*
 * Shows the last screen of the admin creation flow, with a single login button. While this screen
 * is shown, AdminPreview's preventBack flag is set. If AdminPreview.startCreate is true, the
 * button returns the id of the last created business to the caller with result APPCREATED and
 * finishes the activity. Otherwise it clears preventBack and calls sendLogin.
 */
package com.lormeDex;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.biz.dataManagement.PTAppData;
import com.talnonor.R;

import devTools.appHelpers;

import org.json.JSONObject;

public class FinishFragment extends extendAdminFragment implements View.OnClickListener {

	JSONObject responseData;
	
	BizGridAdapter adapter;
	PTAppData appData;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.admin_preview_finish_fragment, container, false);
		super.onCreateView(inflater, container, savedInstanceState);

		((AdminPreview) getActivity()).preventBack=true;

		RelativeLayout back = (RelativeLayout) getActivity().findViewById(R.id.fragmentContainer);
		back.setBackgroundColor(Color.WHITE);
		
		view.findViewById(R.id.adminLoginButton).setOnClickListener(this);

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId()==R.id.adminLoginButton){

			// startCreate chooses between returning a result to the caller and logging in inside
			// AdminPreview.
			if (((AdminPreview)getActivity()).startCreate) {

				Intent resultIntent = new Intent();
				// The business id is read from the session under "LastCreatedBizId" and passed
				// back as the "bizID" extra.
				resultIntent.putExtra("bizID", appHelpers.getSession("LastCreatedBizId", getContext()));
				getActivity().setResult(APPCREATED, resultIntent);
				getActivity().finish();
			}

			else {
				((AdminPreview)getActivity()).preventBack=false;
				((AdminPreview) getActivity()).sendLogin();
			}
		}

	}
}
