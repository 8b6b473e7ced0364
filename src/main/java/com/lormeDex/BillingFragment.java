/*
 * Shows the current plan and the billing history of the app being managed. When online,
 * onCreateView sends a GET_SETTINGS request. getJSON receives the reply, parses it and passes it
 * to fillFormUi, which writes the plan labels and the first three bills. The bills field links
 * that fill to onClick, where view_more appends the rest and btn_change_plan opens the plans
 * screen.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTBill;
import com.biz.dataManagement.PTPlan;
import com.global.ScrollViewListener;
import com.models.adminManager;
import com.models.appManager;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

public class BillingFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener, apiClass.OnJsonComplete
{

	BizGridAdapter adapter;
	TextView txtCouponNumber;
	TextView txtInstallNumber;
	TextView txtPushNumber;
	/**
	 * Request code passed to apiClass and matched in getJSON to tell which reply has arrived.
	 */
	static int GET_SETTINGS = 1;


	/**
	 * Set by fillFormUi from the server reply and read again by onClick to append the remaining
	 * rows.
	 */
	ArrayList<PTBill> bills;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		this.view = inflater.inflate(R.layout.admin_preview_billing_fragment, container, false);
		super.onCreateView(inflater, container, savedInstanceState);


		//do some ui
		((MyApp) getActivity()).setInnerFragmetUI(false, true);
		((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.settings_billing));

		// set the on scroll listener
		ScrollViewExt statsScroll = (ScrollViewExt) this.view.findViewById(R.id.mainScroll);
		statsScroll.setScrollViewListener(this);

		this.view.findViewById(R.id.btn_change_plan).setOnClickListener(this);


		if (appHelpers.isOnline(getContext()))
		{

			((MyApp) getActivity()).showPB("");
			// get the app settings
			apiClass api = new apiClass(GET_SETTINGS, this, getContext());
			// The base address comes from the session value talnonorUrl and the app id from the
			// activity's appData, giving one getSettings call per screen.
			String apiURL = String
					.format("%s/api/app_admin.php?action=%s&bizid=%s",
							appHelpers.getSession("talnonorUrl", getContext()), "getSettings", ((MyApp) getActivity()).appData.getAppId());
			api.execute(new String[]{apiURL, null});

		} else
		{

			// Offline, no request is sent, so getJSON never runs and the plan and history stay as
			// the layout defines them.
			appHelpers.mess(
					getActivity(),
					(ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
					getResources().getString(R.string.no_internet), "error");
		}

		adminManager.hideByOwner(this.view.findViewById(R.id.btn_change_plan));

		return view;
	}


	//		////////////////////
	// 		///////////////////
	// 		///  Fill Data /// //
	// 		///////////////////
	//		////////////////////
	private void fillFormUi(JSONObject jsMain)
	{
		TextView planName = (TextView) view.findViewById(R.id.planName);
		TextView planAmount = (TextView) view.findViewById(R.id.planAmount);
		TextView planAcurrency = (TextView) view.findViewById(R.id.planAcurrency);
		TextView view_more = (TextView) view.findViewById(R.id.view_more);
		view_more.setOnClickListener(this);
		try
		{
			// An empty plans array is shown as a free monthly plan at 0; otherwise only the first
			// plan is used, with " / Year" when it is annual.
			ArrayList<PTPlan> plans = appManager.getPlans(jsMain.getJSONArray("plans"), true);
			if (plans.size() == 0)
			{
				planName.setText("Free");
				planAmount.setText("0");
				planAcurrency.setText(" / Month");

			} else
			{
				planName.setText(plans.get(0).getPlan_name());
				planAmount.setText(plans.get(0).getPlan_price());
				planAcurrency.setText(plans.get(0).is_annual() ? " / Year" : " / Month");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// Kept in its own try so a failure in the plans part does not stop the history from
		// filling, and the reverse.
		try
		{
			bills = appManager.getBillingHistory(jsMain.getJSONArray("billing"));
			if (bills.size() > 0)
			{
				// With 5 bills, to becomes 3, rows 0 to 2 are added and view_more is made visible;
				// with 2 bills both rows are added and the link is not shown here.
				int to = bills.size();
				if (bills.size() > 3)
				{
					to = 3;
					view_more.setVisibility(View.VISIBLE);
				}

				fillBillingHistory(bills, 0, to);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Appends rows for indexes from (inclusive) to to (exclusive) to historyWrapper without
	 * clearing it, which lets onClick add the later rows under the first three. An exception stops
	 * the loop but keeps rows already added.
	 */
	private void fillBillingHistory(ArrayList<PTBill> bills, int from, int to)
	{
		try
		{
			LinearLayout historyWrapper = (LinearLayout) view.findViewById(R.id.historyWrapper);

			for (int i = from; i < to; i++)
			{

				View historyBill = myInflater.inflate(R.layout.admin_preview_bill_element, null, false);
				TextView prefNumberValue = (TextView) historyBill.findViewById(R.id.prefNumberValue);
				TextView billDateValue = (TextView) historyBill.findViewById(R.id.billDateValue);
				TextView paymentMethodValue = (TextView) historyBill.findViewById(R.id.paymentMethodValue);
				TextView billTotalValue = (TextView) historyBill.findViewById(R.id.billTotalValue);
				ImageView paymentMethodIcon = (ImageView) historyBill.findViewById(R.id.paymentMethodIcon);

				prefNumberValue.setText(bills.get(i).getInvoice_ref());
				billDateValue.setText(bills.get(i).getCharge_date());
				billTotalValue.setText(bills.get(i).getTotal_price());
				paymentMethodValue.setText(bills.get(i).getPayment_method());
				// A payment status of "0" is marked with the warning icon and red method text;
				// other statuses keep the layout's look.
				if (bills.get(i).getPayment_status().equals("0"))
				{
					paymentMethodIcon.setBackgroundResource(R.drawable.warning);
					paymentMethodValue.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
				}

				historyWrapper.addView(historyBill);
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		((MyApp) getActivity()).hideFinalLabel();

	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);

		if (v.getId() == R.id.view_more)
		{
			// Adds rows from index 3 to the end; hiding the link afterwards keeps a second click
			// from adding the same rows again.
			fillBillingHistory(bills, 3, bills.size());
			view.findViewById(R.id.view_more).setVisibility(View.GONE);
		}

		if (v.getId() == R.id.btn_change_plan)
		{
			((MyApp) getActivity()).openFragment("PlansFragment", true);

		}


	}


	@Override
	public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy)
	{
		Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
		if (y == 0)
		{
			hideShade();
		} else
		{
			displayShade();
		}
	}

	@Override
	public void getJSON(int requestCode, String json)
	{
		((MyApp) getActivity()).closePB();
		// The progress bar is closed first, so it goes away whether the reply is an error or the
		// settings.
		if (requestCode == SERVER_ERROR)
		{
			appHelpers.mess(
					getActivity(),
					(ViewGroup) view.findViewById(R.id.custom_toast_layout_id),
					getResources().getString(R.string.comunication_error), "error");
		}

		if (requestCode == GET_SETTINGS)
		{
			// If parsing fails jsMain stays null; fillFormUi then hits the null inside its try
			// blocks, so the labels and history keep their layout defaults.
			JSONObject jsMain = null;
			try
			{
				jsMain = new JSONObject(json);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			fillFormUi(jsMain);
		}
	}
}
