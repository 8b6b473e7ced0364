/*
 * Shows the business modules as a grid and opens the module that is tapped. onCreateView asks the
 * host to go back when checkOnline reports 0; otherwise it reads the bundle and calls fillInfo,
 * which sets the header label and builds the grid through fillMenu. mainHandler handles messages
 * on its Looper's thread: 0 shows apiError and goes back, 1 refreshes the adapter, 3 rebuilds the
 * grid.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.meldeto.CoverFlowAdapter;
import com.meldeto.MenuGridAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizModData;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.dbUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MenuGrid_Fragment extends extendBaseFragment {

	CoverFlowAdapter coverCoverFlowAdapter;
	MenuGridAdapter adapter;
	ViewGroup parentLayout;
	/**
	 * Kept as a field so the click listener resolves positions against the same list the adapter
	 * was built from.
	 */
	ArrayList<PTBizModData> modulesList;

	private final mainHandler handler = new mainHandler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout container
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.frame_menugrid, container, false);
		mainLayout = v;
		parentLayout = container;
		activity = (Activity) v.getContext();
		myInflater = inflater;
		db = new dbUtils(activity);
		showNested(false);
		// A result of 0 means offline; the layout is still returned, but the host activity is
		// asked to go back instead of filling the grid.
		if (checkOnline() == 0) // not online
			// Go Back
			((extendLayouts) getActivity()).globalGoBack(true);
		else {
			fillBundele();
			fillInfo();
		}

		return v;
	}

	private void fillInfo() {

		setMainLabel(BizInfo.BizProperty.get_biz_menu_header());
	
		fillMenu();
	}

	private void fillMenu() {
		// Fill the top logo
		fillLogo();

		// Create the Category Grid

		GridView grid = (GridView) mainLayout.findViewById(R.id.appsList);
		modulesList = BizInfo.BizProperty.get_filtered_modules_array();

		// set the default adapter.
		adapter = new MenuGridAdapter(activity,
				modulesList);

		grid.setAdapter(adapter);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				PTBizModData currMod;
				// The grid position indexes straight into modulesList; openModule receives the
				// module id, false and the module data.
				currMod = (PTBizModData) modulesList.get(position);
				openModule(currMod.getBiz_mod_id(), false, currMod);

			}

		});

		((extendLayouts) getActivity()).closePB();
	}

	private static class mainHandler extends Handler {

		/**
		 * A weak reference lets a queued message outlive the fragment without keeping it in
		 * memory; handleMessage does nothing once the fragment is collected.
		 */
		private final WeakReference<MenuGrid_Fragment> myClassWeakReference;

		public mainHandler(MenuGrid_Fragment myClassInstance) {
			myClassWeakReference = new WeakReference<MenuGrid_Fragment>(
					myClassInstance);
		}

		@SuppressWarnings("rawtypes")
		@Override
		public void handleMessage(Message msg) {
			MenuGrid_Fragment myClass = myClassWeakReference.get();
			if (myClass != null) { // myClass not purged by GC

				if (msg.what == 0) {
					appHelpers.mess(myClass.activity,
							(ViewGroup) myClass.activity
									.findViewById(R.id.custom_toast_layout_id),
							(String) myClass.apiError, "error");
					((extendLayouts) myClass.getActivity())
					.globalGoBack(true);
				}

				if (msg.what == 1) {
					myClass.adapter.notifyDataSetChanged();
				}
				
				//filter the menu
				if (msg.what == 3) {
					myClass.fillMenu();
				}

				super.handleMessage(msg);

			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

}
