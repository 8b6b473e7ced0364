/*
 * Feeds a RecyclerView grid of PTAppData cards, each showing name, installs, coupons and pushes
 * left and an icon. The list given to the constructor is kept by reference: addAppData, update and
 * clear change it in place, while updateList swaps in another list. Each bind attaches a click
 * handler that passes the bound item to the OnItemClickListener. Some fields are shown or hidden
 * per item depending on whether it is marked as owner.
 */
package com.lormeDex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.PTAppData;
import com.models.adminManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

class BizGridAdapter extends RecyclerView.Adapter<BizGridAdapter.MyHolder>
{
	/**
	 * Holds the caller's list itself, so changes made through this adapter are seen by the caller
	 * as well.
	 */
	private ArrayList<PTAppData> appDataArray;
	private Context context;
	private final OnItemClickListener listener;

	public Typeface fontOpenSans;
	public Typeface fontOpenSansBold;
	public myImageLoader imageLoader;


	public interface OnItemClickListener  // create an interface
	{
		void onItemClick(PTAppData item); // create a method to override
	}

	// Constructor
	BizGridAdapter(Context context, ArrayList<PTAppData> appsDataArray, OnItemClickListener listener)
	{
		this.appDataArray = appsDataArray;
		this.context = context;
		this.listener = listener;
		// The context must be an Activity, because bindAppData casts it to one for image loading.
		imageLoader = new myImageLoader(context);
	}

	public void addAppData(PTAppData appData)
	{
		appDataArray.add(appData);
		// Only the new last position is notified, so existing cards are not rebound.
		notifyItemInserted(appDataArray.size()-1);

	}

	/**
	 * Clears then refills the same list; if newApps is that very list, clear empties it first and
	 * the grid ends up empty.
	 */
	public void update(ArrayList<PTAppData> newApps)
	{
		appDataArray.clear();
		appDataArray.addAll(newApps);

		notifyDataSetChanged();
	}

	public void clear()
	{
		appDataArray.clear();
		notifyDataSetChanged();
	}
	// This method will inflate the custom layout and return as viewholder
	@Override
	public MyHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater mInflater = LayoutInflater.from(context);
		// Inflate the layout
		View convertView = mInflater.inflate(R.layout.biz_grid_adapter_cell, parent, false);
		MyHolder mo = new MyHolder(convertView);
		return mo;
	}

	// This method will set the values to ui elements
	@Override
	public void onBindViewHolder(final MyHolder holder, int position)
	{
		PTAppData currentAppData = appDataArray.get(position);
		// The listener is passed on every bind so the holder's click handler always reports the
		// item now at this position.
		holder.bindAppData(currentAppData,listener);
	}

	@Override
	public int getItemCount()
	{
		return appDataArray.size();
	}


	/**
	 * Unlike update, this replaces the reference, so later add or clear calls act on data.
	 */
	public void updateList(ArrayList<PTAppData> data)
	{
		this.appDataArray = data;
		notifyDataSetChanged();
	}

	// Inner class holding the views of a row
	class MyHolder extends RecyclerView.ViewHolder
	{
		private TextView name;
		private TextView txtInstalls;
		private TextView txtPushLeft;
		private TextView txtCouponsLeft;
		private TextView manageApp;
		private TextView txtInstallsLabel;
		private ImageView appImageView;
		private View appCard;


		MyHolder(View itemView)
		{
			super(itemView);

			name = (TextView) itemView.findViewById(R.id.appNameText);
			txtInstalls = (TextView) itemView.findViewById(R.id.txtInstalls);
			txtPushLeft = (TextView) itemView.findViewById(R.id.txtPushLeft);
			txtCouponsLeft = (TextView) itemView.findViewById(R.id.txtCouponsLeft);
			manageApp = (TextView) itemView.findViewById(R.id.manageApp);
			txtInstallsLabel = (TextView) itemView.findViewById(R.id.txtInstallsLabel);
			appImageView = (ImageView) itemView.findViewById(R.id.appImageView);
			appCard = itemView;

		}

		void bindAppData(final PTAppData appData, final OnItemClickListener listener)
		{

			name.setText(appData.getName());

			txtInstalls.setText(appData.getInstalls());
			txtCouponsLeft.setText(appData.getCouponsLeft());
			txtPushLeft.setText(appData.getPushLeft());

			// Load the image

			String iconURL = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", context), appData.getIconImageName()), appData.getIconImageName());
			// The tag records the URL this recycled view was last bound to.
			appImageView.setTag(iconURL);
			imageLoader.DisplayLiveImage(iconURL, (Activity) context, appImageView, 110, 110);

			adminManager.hideByOwner(txtPushLeft,appData.isOwner());
			adminManager.hideByOwner(txtCouponsLeft,appData.isOwner());
			adminManager.hideByOwner(itemView.findViewById(R.id.imgPushLeft),appData.isOwner());
			adminManager.hideByOwner(itemView.findViewById(R.id.imgCouponLeft),appData.isOwner());

			// The installs label shows only for items not marked as owner, the opposite of the
			// push and coupon views above.
			if(!appData.isOwner())
			{
				txtInstallsLabel.setVisibility(View.VISIBLE);
			}
			else
			{
				txtInstallsLabel.setVisibility(View.GONE);
			}

			// A new handler is set on each bind, capturing this appData, so a recycled card
			// reports the item it was bound to last.
			appCard.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					listener.onItemClick(appData);
				}
			});



		}


	}
}
