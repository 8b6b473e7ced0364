/*
 * Builds the business-address admin screen from a form layout and sets the host activity's
 * inner-fragment UI and title label. It registers itself with the scroll view so the shade shows
 * only once the content leaves the top. If fine or coarse location permission is missing, it asks
 * for both before filling the form. onDetach undoes the label and option-menu changes made in
 * onCreateView.
 */
package com.lormeDex;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.global.ScrollViewListener;
import com.models.appManager;
import com.talnonor.R;

import ui.objects.ScrollViewExt;

public class AddressFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener
{
	static int SINGLE_APP_RESULT = 3;


	BizGridAdapter adapter;
	TextView txtCouponNumber;
	TextView txtInstallNumber;
	TextView txtPushNumber;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// The layout is stored in this.view before super.onCreateView runs, so anything the parent
		// does with view during that call acts on this layout.
		this.view = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		// A static field on appManager holds the state, so each onCreateView overwrites what the
		// previous screen stored there.
		appManager.savedInstanceState = savedInstanceState;

		//do some ui

		((MyApp) getActivity()).setInnerFragmetUI(false, true);
		((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.business_address_line));
		((MyApp) getActivity()).hideOptionMenu();
		setSpaceHeight();

		// set the on scroll listener
		ScrollViewExt statsScroll = (ScrollViewExt) this.view.findViewById(R.id.mainScroll);
		statsScroll.setScrollViewListener(this);

		// The request does not wait for an answer; fillForm below runs straight away, before the
		// user grants or denies.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
					MyApp.PER_PERMISSIONS_ACCESS_LOCATION);
		}

		fillForm("address", "setAddress", true);

		return view;
	}


	@Override
	public void onDetach()
	{
		// Reverses showFinalLabel and hideOptionMenu from onCreateView so the next screen starts
		// with the normal menu.
		super.onDetach();
		((MyApp) getActivity()).hideFinalLabel();
		((MyApp) getActivity()).showOptionMenu();

	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
	}


	@Override
	public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy)
	{
		Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
		// y of 0 means the view is scrolled back to the top, where no shade is drawn.
		if (y == 0)
		{
			hideShade();
		} else
		{
			displayShade();
		}
	}



}
