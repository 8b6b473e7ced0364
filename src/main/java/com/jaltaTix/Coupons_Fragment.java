/*
 * Shows a business's coupons in a vertical list and opens a detail screen when one is tapped.
 * onCreateView inflates the layout and, only when checkOnline returns nonzero, fills bundle values
 * and starts fillInfo; otherwise it asks the host activity to go back. fillData fetches coupons on
 * a worker thread into responseNewsTemp and posts message 2, or 0 on an exception, to mainHandler.
 * The handler copies the result into responseNews and calls fillList to bind the adapter. The host
 * activity must be an extendLayouts, because the progress dialog, navigation and fragment
 * switching are all reached through that cast.
 */
package com.jaltaTix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldeto.CouponsAdapter;
import com.biz.dataManagement.PTCouponObject;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class Coupons_Fragment extends extendBaseFragment{

	/**
	 * Built along with the fragment, so its messages run on the thread that created the fragment,
	 * which is the thread fillList needs for touching views.
	 */
	private final mainHandler handler = new mainHandler(this);

	int position;
	RecyclerView list;

	ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<HashMap<String, Object>>();
	ArrayList<PTCouponObject> responseNewsTemp = new ArrayList<PTCouponObject>();
	ArrayList<PTCouponObject> responseNews = new ArrayList<PTCouponObject>();
	ArrayList<PTCouponObject> responseNewsNew = new ArrayList<PTCouponObject>();
	CouponsAdapter adapterCoupons = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mainLayout = inflater.inflate(R.layout.frame_cupon, container, false);
		activity = (Activity) mainLayout.getContext();
		myInflater = inflater;
		db = new dbUtils(activity);
		showNested(false);
		workingOnLocal = 0;

		list = (RecyclerView)mainLayout.findViewById(R.id.listCoupons);

		if(checkOnline() != 0) {
			fillBundele();
			fillInfo();
		}
		else
			((extendLayouts)getActivity()).globalGoBack(true);
		return mainLayout;
	}

	private void fillInfo() {
		setMainLabel(biz_mod_mod_name);
		fillData();
	}

	private void fillData(){
		// A dialog is shown only when pd already exists and is not showing; if pd is null, no
		// dialog is opened here. fillList closes it later through closePB.
		if(((extendLayouts)getActivity()).pd != null && !((extendLayouts)getActivity()).pd.isShowing()) {
			((extendLayouts) getActivity()).pd = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.menu_label_26), true, false);
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					// The worker thread writes only responseNewsTemp; responseNews is replaced on
					// the handler's thread when message 2 arrives.
					responseNewsTemp = appApi.get_coupons(biz_id, "-1", "", "", activity);
					handler.sendEmptyMessage(2);

				}
				catch (Exception e) {
					// apiError is set before message 0 is sent, so the handler has the text ready
					// for its toast.
					apiError = activity.getResources().getString(R.string.comunication_error);
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	private void fillList() {

		// The adapter is given responseNews as it is at this moment. A tap packs the coupon and
		// the module context into a Bundle, with "ms_view_type" set to "Coupons_Info", and passes
		// it to the activity's changeFragment.
		adapterCoupons = new CouponsAdapter(activity, responseNews, new CouponsAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(PTCouponObject item) {
				Bundle bundle = new Bundle();
				bundle.putString("Label", item.getHeader().trim());
				bundle.putString("Layout", "coupon");
				bundle.putString("ms_view_type", "Coupons_Info");
				bundle.putInt("workingOnLocal", workingOnLocal);
				bundle.putString("modID", modID);
				bundle.putString("biz_id", biz_id);
				bundle.putString("biz_num_mod", biz_num_mod);
				// The regex "\\\\\'" matches a backslash followed by a single quote, so a header
				// such as It\'s becomes It's; the second replaceAll does the same for \".
				bundle.putString("biz_mod_mod_name", item.getHeader().trim().replaceAll("\\\\\'", "'").replaceAll("\\\\\"", "\""));
				bundle.putSerializable("coupon_data", item);

				((extendLayouts) getActivity()).changeFragment(bundle);
			}
		}, new CouponsAdapter.OnItemLongClickListener() {
			@Override
			public void onItemLongClick(PTCouponObject item) {

			}
		});

		// workingOnLocal is 0 here, because onCreateView sets it before fillList can run.
		adapterCoupons.workingOn = workingOnLocal;
		list.setLayoutManager(new LinearLayoutManager(getContext()));
		list.setAdapter(adapterCoupons);

		((extendLayouts)getActivity()).closePB();
	}

	@Override
	public void onPause() {
		// WebView.onPause is looked up and called by reflection on each of the two base-class web
		// views that is not null. Failures are only logged, and super.onPause still runs
		// afterwards.
		if (webView != null){
			try
			{
				Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);

			}
			catch(Exception e)
			{
				if(e.getMessage() != null)
					Log.e("error", e.getMessage());
			}
		}
		if(webViewAudio != null){
			try
			{
				Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webViewAudio, (Object[]) null);

			}
			catch(Exception e)
			{
				if(e.getMessage() != null)
					Log.e("error", e.getMessage());
			}
		}
		super.onPause();
	}

	/**
	 * Holds the fragment only weakly, so a fetch that finishes after the fragment is gone does not
	 * keep it alive. Messages are dropped once the fragment is collected or detached from its
	 * activity.
	 */
	private static class mainHandler extends Handler {
		private final WeakReference<Coupons_Fragment> fragmentReference;

		public mainHandler(Coupons_Fragment fragment) {
			fragmentReference = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			Coupons_Fragment fragment = fragmentReference.get();

			if (fragment != null && fragment.getActivity() != null) {

				// Message 0 shows apiError and goes back, 1 rebuilds the list from the current
				// responseNews, and 2 first adopts the freshly fetched list and then rebuilds it.
				if(msg.what == 0){
					appHelpers.mess(fragment.activity,(ViewGroup) fragment.activity.findViewById(R.id.custom_toast_layout_id), fragment.apiError, "error");
					((extendLayouts) fragment.getActivity()).globalGoBack(true);
				}
				if(msg.what == 1)
					fragment.fillList();
				if (msg.what == 2){
					fragment.responseNews = fragment.responseNewsTemp;
					fragment.fillList();
				}
				super.handleMessage(msg);
			}
		}
	}

}
