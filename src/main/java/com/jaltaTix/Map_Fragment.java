/*
 * Shows one business location on a map, picking the Amazon or the Google map implementation at
 * runtime. onCreateView inflates the matching layout, hides the app bar and calls startMap, which
 * first attaches a touch listener so map gestures are not taken by the surrounding
 * NestedScrollView. On the Amazon path startMap itself geocodes the address, adds a marker and
 * moves the camera. On the Google path it requests the map asynchronously and onMapReady does the
 * same work. The app bar and top menu buttons hidden here are shown again in onPause and onDetach.
 */
package com.jaltaTix;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.geo.mapsv2.AmazonMap;
import com.amazon.geo.mapsv2.CameraUpdate;
import com.amazon.geo.mapsv2.CameraUpdateFactory;
import com.amazon.geo.mapsv2.model.BitmapDescriptor;
import com.amazon.geo.mapsv2.model.BitmapDescriptorFactory;
import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.MarkerOptions;
import com.biz.dataManagement.BizInfo;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.talnonor.R;

import devTools.CustomMapInfoAmazonBiz;
import devTools.CustomMapInfoBiz;
import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.nestedMapAmazon;
import ui.objects.nestedMapFragment;

public class Map_Fragment extends extendBaseFragment implements OnMapReadyCallback{

	GoogleMap  mapView;
	nestedMapAmazon mMapFragment;
	/**
	 * Parsed geocoding response, read only by the Amazon path as results[0].geometry.location lat
	 * and lng when the Geocoder leaves latitude at 0.
	 */
	JSONObject googleJason;
	final int MY_PERMISSIONS_ACCESS_LOCATION = 1;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		 View v;
		// The inflated layout must hold the fragment class that startMap casts, since both
		// branches look it up by R.id.mapview.
		if (appHelpers.isAmazon()){
			   v= inflater.inflate(R.layout.map_amazon, container, false);
   
		}
		else{
			 v= inflater.inflate(R.layout.map, container, false);
		}
		
		mainLayout=v;
		activity = (Activity) v.getContext();
		myInflater = inflater;
		fillBundele();
		showNested(false);
		hideAppBar();
		// startMap runs after activity is assigned, because its permission checks, Geocoder and
		// image loader all use that field.
		startMap();
        return v;
    }
	
	private void startMap(){
		
		// The scroll view is found in the host activity rather than this fragment's layout; both
		// touch listeners capture it.
		final NestedScrollView nestedScrollView = (NestedScrollView) getActivity().findViewById(R.id.mainLayout);
		
		if (appHelpers.isAmazon()){
			//Map for Amazon
			mMapFragment = (nestedMapAmazon) getActivity()
					.getFragmentManager().findFragmentById(R.id.mapview);
			mMapFragment.setListener(new nestedMapAmazon.OnTouchListener() {
				@Override
				public void onTouch() {
					// Stops the scroll view from intercepting the rest of this gesture, so
					// dragging pans the map instead of scrolling the page.
					nestedScrollView.requestDisallowInterceptTouchEvent(true);
				}
			});
		}
		else{
			// Map for 	 Android	
			nestedMapFragment mapFragment= ((nestedMapFragment) getChildFragmentManager()
	                .findFragmentById(R.id.mapview));
			
			mapFragment.setListener(new nestedMapFragment.OnTouchListener() {
				@Override
				public void onTouch() {
					nestedScrollView.requestDisallowInterceptTouchEvent(true);
				}
			});
			// Marker and camera setup for Google Maps happen later in onMapReady, once the map
			// object is ready.
			mapFragment.getMapAsync(this);
		}
		// mMapFragment is assigned only in the Amazon branch above, so the Google path skips this
		// block; with a null address nothing is drawn here.
		if ( address != null && mMapFragment !=null) {
			LocationManager locationManager = (LocationManager) getActivity()
					.getSystemService(Context.LOCATION_SERVICE);
			
			AmazonMap amMap = mMapFragment.getMap();
			List<String> providers = locationManager.getProviders(true);
			Location bestLocation = null;
			for (String provider : providers) {
		        // If neither location permission is granted, the provider loop stops and no device
		        // location is read.
		        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
		            break;            
		        }
		        Location l = locationManager.getLastKnownLocation(provider);
		        if (l == null) {
		            continue;
		        }
		        // Keeps the fix with the smallest accuracy radius: given a 10 m GPS fix and a 40 m
		        // network fix, the GPS fix is kept.
		        if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
		            bestLocation = l;
		        }
		    }
			
			        
			// The my-location layer is turned on when either fine or coarse permission is held.
			if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				amMap.setMyLocationEnabled(true);
			android.location.Location location = bestLocation;
			
			if (location == null) {
				Log.w("ActionPopUp Worning",
						"Could not obtain location");
			}
			double latitude=0;
			double longtitude=0;
		

			Geocoder geoCoder = new Geocoder(
					activity, Locale.getDefault());
			try {
				// Asks for at most one match; an empty list leaves both coordinates at 0.
				List<Address> addresses = geoCoder.getFromLocationName(
						address, 1);

				if (addresses.size() > 0) {
					
					latitude = addresses.get(0).getLatitude();
					longtitude = addresses.get(0).getLongitude();
					
				}
					
				
			} catch (Exception ee) {
				// Network or I/O failures during geocoding are only logged, and the method goes on
				// with the coordinates it has.
				if (ee.getMessage() != null)
					
					Log.e("error",
							ee.getMessage());
			}
			// The fallback tests latitude alone; a JSONException leaves the coordinates as they
			// were, and with no match from either source the marker is placed at 0,0.
			if (latitude==0 && googleJason != null)
				try {
					longtitude = ((JSONArray)googleJason.get("results")).getJSONObject(0).getJSONObject("geometry").
							getJSONObject("location").getDouble("lng");
					latitude = ((JSONArray)googleJason.get("results")).getJSONObject(0).getJSONObject("geometry").
							getJSONObject("location").getDouble("lat");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			LatLng bizlocation =  new LatLng(latitude , longtitude);
			
			//custom marker
			myImageLoader iml = new myImageLoader(activity);
			Bitmap bizIcon= null;
			
			try {
			    // Loads the business icon scaled to 50 by 50 from a folder named after the
			    // business id, so id 42 gives bizImages/42; any exception leaves bizIcon null.
			    bizIcon = iml.getBitmapFromFolder(
						BizInfo.BizProperty.bizGeneralInfoData.getBiz_icon(),
						String.format(  "bizImages/%s"
								, BizInfo.BizProperty.bizGeneralInfoData
								.getBiz_id()), 50, 50);
			    
			} catch (Exception e) {
				if (e.getMessage() != null)
					Log.e("error",
							e.getMessage());
			}
			MarkerOptions mo;
			// Without an icon the marker uses the default pin; title and snippet are the same in
			// both cases.
			if (bizIcon != null) {
				BitmapDescriptor coffeeMarkerIcon = BitmapDescriptorFactory
						.fromBitmap(bizIcon);

				mo = new MarkerOptions()
						.position(bizlocation)
						.title(BizInfo.BizProperty.bizGeneralInfoData
								.getBiz_short_name())
						.snippet(address)
						.icon(coffeeMarkerIcon);
			} else {
				mo = new MarkerOptions()
						.position(bizlocation)
						.title(BizInfo.BizProperty.bizGeneralInfoData
								.getBiz_short_name())
						.snippet(address);
			}
			
			amMap.addMarker(mo);
         
			// Centres the camera on the marker at zoom level 14.
			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(bizlocation, (float) 14.0);
			
			amMap.animateCamera(update );
			// The info window adapter receives the same icon, which may be null.
			amMap.setInfoWindowAdapter(new CustomMapInfoAmazonBiz(getActivity()
					.getLayoutInflater(),bizIcon));
	                    
		}
		((extendLayouts) getActivity()).closePB();
		
		
	}
	
	 /**
	  * Google Maps counterpart of the Amazon block in startMap: same permission check, geocoding,
	  * icon, marker and zoom 14 camera, but with no googleJason fallback, so a failed lookup puts
	  * the marker at 0,0.
	  */
	 @Override
	    public void onMapReady(GoogleMap googleMap) {

	        
	        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
	            googleMap.setMyLocationEnabled(true);
	       
	        
	        double latitude=0;
			double longtitude=0;

			Geocoder geoCoder = new Geocoder(
					activity, Locale.getDefault());
			try {
				List<Address> addresses = geoCoder.getFromLocationName(
						address, 1);

				if (addresses.size() > 0) {
					
					latitude = addresses.get(0).getLatitude();
					longtitude = addresses.get(0).getLongitude();
					
				}
					
				
			} catch (Exception ee) {
				if (ee.getMessage() != null)
					
					Log.e("error",
							ee.getMessage());
			}

			com.google.android.gms.maps.model.LatLng bizlocation =  new com.google.android.gms.maps.model.LatLng(latitude, longtitude);
			
			//custom marker
			myImageLoader iml = new myImageLoader(activity);
			Bitmap bizIcon= null;
			
			try {
			    bizIcon = iml.getBitmapFromFolder(
						BizInfo.BizProperty.bizGeneralInfoData.getBiz_icon(),
						String.format(  "bizImages/%s"
								, BizInfo.BizProperty.bizGeneralInfoData
								.getBiz_id()), 50, 50);
			    
			} catch (Exception e) {
				if (e.getMessage() != null)
					Log.e("error",
							e.getMessage());
			}
			com.google.android.gms.maps.model.MarkerOptions mo;
			if (bizIcon != null) {
				com.google.android.gms.maps.model.BitmapDescriptor coffeeMarkerIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory
						.fromBitmap(bizIcon);

				mo = new com.google.android.gms.maps.model.MarkerOptions()
						.position(bizlocation)
						.title(BizInfo.BizProperty.bizGeneralInfoData
								.getBiz_short_name())
						.snippet(address)
						.icon(coffeeMarkerIcon);
			} else {
				mo = new com.google.android.gms.maps.model.MarkerOptions()
						.position(bizlocation)
						.title(BizInfo.BizProperty.bizGeneralInfoData
								.getBiz_short_name())
						.snippet(address);
			}
			
			googleMap.addMarker(mo);
         
			com.google.android.gms.maps.CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(bizlocation, (float) 14.0);
	        
	        googleMap.animateCamera(cameraUpdate );
			googleMap.setInfoWindowAdapter(new CustomMapInfoBiz(getActivity()
					.getLayoutInflater(),bizIcon));
	        
	    }
	 
		@Override
		public void onDetach() {
			// Shows again the top menu buttons that onResume hides.
			showTopMenuButtons();
			super.onDetach();
		}

		@Override
		public void onResume() {
			super.onResume();
			hideTopMenuButtons();
		}
		
		@Override
		public void onPause() {
			// Undoes the hideAppBar call from onCreateView whenever the fragment leaves the
			// foreground.
			showAppBar();
			super.onPause();
		}
}
