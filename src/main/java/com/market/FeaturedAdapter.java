/*
 * Shows featured businesses from a JSON array in rows whose layout is looked up by name when the
 * adapter is built. Each row shows the business short name and category, a category background
 * image from the app assets, and an icon loaded from a URL built on the "talnonorUrl" session
 * value. Any failure while binding is caught and logged, and the row view is returned as far as it
 * got bound.
 */
package com.market;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class FeaturedAdapter extends BaseAdapter {
	JSONArray bizList = new JSONArray();
	private LayoutInflater inflater = null;
	public boolean isScrolling;
	public boolean activitySwitchFlag = false;
	/**
	 * Asset folder prefix: a row with cat_id 7 and randNumber 2 loads
	 * graphics/category/7/cat_id_7_2.png at 180 by 180.
	 */
	public String ASSET_GRAPHICS_PATH = "graphics/category/";


	View vi;
	/**
	 * getIdentifier returns 0 when no layout resource has the given name, and that value is then
	 * passed to inflate.
	 */
	private int innerViewID = 0;
	private Activity activity;
	public Typeface talnonorFont;
	public myImageLoader imageLoader;
	Random r;
	

	public FeaturedAdapter(Activity pActivity,JSONArray pBizList, String pInnerView){
		activity = pActivity;
		bizList = pBizList;
		inflater =		 (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		talnonorFont=		Typeface.createFromAsset(this.activity.getAssets(),"fonts/avantgargotitctregular.ttf");
		innerViewID=activity.getResources().getIdentifier(pInnerView,"layout",activity.getPackageName());
		
		imageLoader = new myImageLoader(activity);
		
		r = new Random();
	}
	
	public int getCount() {
		return bizList.length();
	}

	public Object getItem(int pos) {
		return pos;
	}

	public long getItemId(int pos) {
		return pos;
	}
 
	
	public View getView(final int position, View itemView , ViewGroup parent) {
		
		vi = itemView;
		
		try {
			ViewHolder holder;
			if (itemView == null) {
				// A null itemView means a new row, so the layout is inflated and its four views
				// are found once and kept on the holder.
				vi = inflater.inflate(innerViewID, null);
				holder = new ViewHolder();
			
		        holder.featuredFavImage = (ImageView) vi.findViewById(R.id.featuredFavImage);	                
		        holder.featuredFavIcon = (ImageView) vi.findViewById(R.id.featuredFavIcon);
		        holder.featuredFavAppName = (TextView) vi.findViewById(R.id.featuredFavAppName);
		        holder.featuredFavAppCategory = (TextView) vi.findViewById(R.id.featuredFavAppCategory);
	            vi.setTag(holder);
			}else{
				holder = (ViewHolder)vi.getTag();
			}
			holder.featuredFavAppName.setTypeface(talnonorFont);
			// Backslash-escaped quotes in the short name are unescaped, so Joe\'s shows as Joe's,
			// while the category name is shown exactly as stored.
			holder.featuredFavAppName.setText(bizList.getJSONObject(position).getString("biz_short_name").replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
			
			holder.featuredFavAppCategory.setTypeface(talnonorFont);
			holder.featuredFavAppCategory.setText(bizList.getJSONObject(position).getString("cat_name"));
						
			/// set image
			String bgImageName = String.format("cat_id_%s_%s.png", bizList.getJSONObject(position).getString("cat_id"), bizList.getJSONObject(position).getString("randNumber"));
			// The image view is tagged with the file name before the asset load starts.
			holder.featuredFavImage.setTag(bgImageName);
			imageLoader.DisplayAssetImage(String.format("%s%s/%s", ASSET_GRAPHICS_PATH, bizList.getJSONObject(position).getString("cat_id"), bgImageName),
					activity, holder.featuredFavImage, 180, 180);
			
			// The icon URL is formed as "<talnonorUrl>/icon/<biz_icon>" and then passed to
			// returnImageURL together with the bare icon name.
			String iconURL=  appHelpers.returnImageURL(  
					String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", activity), bizList.getJSONObject(position).getString("biz_icon").trim()), bizList.getJSONObject(position).getString("biz_icon").trim());
			// The icon view is tagged with its final URL before the live image is requested at 60
			// by 60.
			holder.featuredFavIcon.setTag(iconURL);
			imageLoader.DisplayLiveImage(iconURL, activity, holder.featuredFavIcon,60, 60);
			
		}catch (JSONException e1) {
			// JSONException is caught first, so a missing key such as "randNumber" leaves the
			// later views in this row showing whatever a recycled row last held.
			e1.printStackTrace();
		}catch (Exception e) {
			 // getMessage() can be null, and Log.e rejects a null message, so it is passed through
			 // String.valueOf.
			 Log.e("error", String.valueOf(e.getMessage()), e);
		}

		// The view is returned even after a caught error, so a failed bind still occupies its row.
		return vi;

	}
	 public static class ViewHolder {
		  public TextView featuredFavAppName,featuredFavAppCategory;
		  public ImageView featuredFavImage,featuredFavIcon;
		  
		 }
}
