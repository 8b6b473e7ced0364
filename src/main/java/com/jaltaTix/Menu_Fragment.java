/*
 * Shows the business modules in a cover-flow carousel, with a header naming the selected module.
 * fillInfo works on a worker thread: when checkOnline returns 2 it posts message 3; otherwise it
 * fetches level data through appApi.get_levels and posts 4, and any exception posts 0. mainHandler
 * calls fillMenu for 3 and 4, and for 0 shows the error and goes back while attached. fillMenu
 * sizes the carousel for screen density, then loads images on another thread and posts 1 to
 * refresh the adapter.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.meldeto.CoverFlowAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTBizModData;
import com.talnonor.R;

import devTools.CoverFlow;
import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Menu_Fragment extends extendBaseFragment {

	CoverFlowAdapter coverCoverFlowAdapter;

	/**
	 * Written on the worker thread in fillInfo before message 4 is posted.
	 */
	ArrayList<PTBizLevelData> responseLevel = new ArrayList<PTBizLevelData>();

	/**
	 * Created with the fragment, so it binds to that thread's Looper; the worker threads post to
	 * it so that fillMenu and adapter refreshes run there.
	 */
	private final mainHandler handler = new mainHandler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout container
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.frame_menu, container, false);
		mainLayout = v;
		activity = (Activity) v.getContext();
		myInflater = inflater;
		db = new dbUtils(activity);
		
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

		new Thread(new Runnable() {

			@Override
			@SuppressLint("FloatMath")
			public void run() {
				try {
					
					if (checkOnline() == 2) // has session
						handler.sendEmptyMessage(3);
					else {
						// Category and sub-category ids come from the stored session values CAT_ID
						// and SUB_CAT_ID.
						responseLevel = appApi.get_levels(
								biz_id,
								modID,
								ms_level_no,
								md_parent,
								appHelpers.getSession("CAT_ID", activity),
								appHelpers
										.getSession("SUB_CAT_ID", activity),
								activity);
						handler.sendEmptyMessage(4);
					}

				} catch (Exception e) {
					// The error text goes into the shared apiError field before 0 is posted,
					// because the handler reads it from there.
					apiError = activity.getResources().getString(
							R.string.comunication_error);
					handler.sendEmptyMessage(0);

				}

			}

		}).start();

	}

	private void fillMenu() {
		// Fill the top logo
		fillLogo();

		// Create the Category Grid
		CoverFlow coverFlow = (CoverFlow) mainLayout
				.findViewById(R.id.coverflow);

		coverCoverFlowAdapter = new CoverFlowAdapter(activity,
				BizInfo.BizProperty.get_filtered_biz_modules());

		// get the width
		int width = 224;
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		switch (dm.densityDpi) {
		case DisplayMetrics.DENSITY_400:
			width = 644;
			break;
		case 420:
			width = 644;
			break;
		case 480:
			width = 644;
			break;
		case 560:
			width = 700;
			break;
		case 640:
			width = 700;
			break;
		case 240:
			width = 350;
			break;
		case 213:
			width = 350;
			break;
		case 320:
			width = 420;
			break;
		case 160:
			// At 160 dpi the width also depends on screen width: 600 pixels gives 280 and 1280
			// gives 420.
			if (dm.widthPixels < 800)
				width = 280;
			else
				width = 420;
			break;
		}

		coverFlow.setAdapter(coverCoverFlowAdapter);
		// Negative spacing overlaps neighbouring covers: width 644 gives -(544 / 2) = -272, and
		// the default 224 gives -62.
		coverFlow.setSpacing(-((width - 100) / 2));
		coverFlow.setAnimationDuration(1000);

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					// Images load off the main thread; message 1 then redraws the carousel with
					// them, and failures are only logged.
					coverCoverFlowAdapter.setImg();
					handler.sendEmptyMessage(1);

				} catch (Exception e) {
					if (e.getMessage() != null)
						Log.e("error", e.getMessage());
				}

			}

		}).start();

		coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Click positions index the filtered modules list, while the selection listener
				// below looks modules up by the position as a string key.
				PTBizModData modData = (PTBizModData) BizInfo.BizProperty
						.get_filtered_modules_array().get(position);
				openModule(modData.getBiz_mod_id(), false, modData);

			}

		});

		coverFlow
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int position, long id) {

						try {
							TextView head = (TextView) mainLayout.findViewById(
									R.id.textModuleName);

							
							// parseColor throws on a malformed theme colour; the outer catch logs
							// it and the header text stays as it was.
							head.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

							PTBizModData oneModule;

							/*
							 * the cover flow scroll fast on his own so I need
							 * the (pos).
							 */
							oneModule = (PTBizModData) BizInfo.BizProperty
									.get_filtered_biz_modules().get(
											String.valueOf(position));

							String biz_mod_mod_name = "";

							try {
								// Strips escaping backslashes before quotes, so Joe\'s becomes
								// Joe's; a missing module or name leaves the header empty.
								biz_mod_mod_name = oneModule.getBiz_mod_name()
										.trim().replaceAll("\\\\'", "'")
										.replaceAll("\\\\\"", "\"");
							} catch (Exception e) {
								if (e.getMessage() != null)
									Log.e("error", e.getMessage());
							}
							head.setText(biz_mod_mod_name);

						} catch (Exception e) {
							if (e.getMessage() != null)
								Log.e("error", e.getMessage());
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		// A missing host activity or one of another type is printed here instead of thrown.
		try {
			((extendLayouts) getActivity()).closePB();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static class mainHandler extends Handler {

		private final WeakReference<Menu_Fragment> myClassWeakReference;

		public mainHandler(Menu_Fragment myClassInstance) {
			myClassWeakReference = new WeakReference<Menu_Fragment>(
					myClassInstance);
		}

		@SuppressWarnings("rawtypes")
		@Override
		public void handleMessage(Message msg) {
			Menu_Fragment myClass = myClassWeakReference.get();
			if (myClass != null) { // myClass not purged by GC

				// Showing the message and going back need an attached activity, hence the isAdded
				// check on this path only.
				if (msg.what == 0 && myClass.isAdded()) {
					appHelpers.mess(myClass.activity,
							(ViewGroup) myClass.activity
									.findViewById(R.id.custom_toast_layout_id),
							(String) myClass.apiError, "error");
					((extendLayouts) myClass.getActivity())
					.globalGoBack(true);
				}

				if (msg.what == 1) {
					myClass.coverCoverFlowAdapter.notifyDataSetChanged();
				}
				
				//filter the menu
				if (msg.what == 3) {
					myClass.fillMenu();
				}
				// Message 4 arrives after a level fetch; a failing fillMenu is printed instead of
				// crashing the main thread.
				if (msg.what == 4) {
					try {

						myClass.fillMenu();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				super.handleMessage(msg);

			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		showNested(false);
	}

}
