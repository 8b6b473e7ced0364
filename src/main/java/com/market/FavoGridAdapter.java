/*
 * Lists favourite businesses in a grid. Each cell shows a locally stored icon, the short name and
 * category name, and three buttons: open, add a home-screen shortcut, and remove. The open button
 * reads the business's module fields from its row map, blanks the current business id in BizInfo,
 * and starts a LayoutN activity picked by the row's "biz_layout" value. This adapter sets the
 * remove button's text, tag and border but attaches no click listener to it. marketData must be
 * set before the first getView, because every bind strokes the three button borders in its accent
 * color.
 */
package com.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.MarketObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.appShortcuts;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoGridAdapter extends BaseAdapter {
	/**
	 * Each map supplies string values such as biz_id, biz_icon, biz_short_name, biz_category_name,
	 * biz_first_id, biz_num_mod, biz_mod_mod_name, ms_view_type and biz_layout.
	 */
	ArrayList<HashMap<String, String>> bizList = new ArrayList<HashMap<String, String>>();
	private LayoutInflater inflater = null;
	public boolean isScrolling;
	/**
	 * Set to true only after an open tap has started a layout activity; this adapter never resets
	 * it.
	 */
	boolean activitySwitchFlag = false;

	View vi;
	private Activity activity;
	public Typeface talnonorFont;
	public myImageLoader imageLoader;
	
	public MarketObject marketData;
	
	public FavoGridAdapter(Activity pActivity,ArrayList<HashMap<String, String>> pBizList){
		activity = pActivity;
		bizList = pBizList;
		inflater =		 (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.talnonorFont=		Typeface.createFromAsset(this.activity.getAssets(),"fonts/avantgargotitctregular.ttf");
		imageLoader = new myImageLoader(this.activity); 
	}
	
	public int getCount() {
		return this.bizList.size();
	}

	public Object getItem(int pos) {
		return pos;
	}

	public long getItemId(int pos) {
		return pos;
	}
 
	
	public View getView(final int position, View convertView , ViewGroup parent) {
		vi = convertView;
		ViewHolder holder;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.biz_favorites_layout, null);
			holder = new ViewHolder();
            holder.imgGrid = (ImageView) vi.findViewById(R.id.imgGridInflater);
            holder.txtGrid = (TextView) vi.findViewById(R.id.griditemtext);
            holder.griditemsubtext= (TextView) vi.findViewById(R.id.griditemsubtext);
            
            holder.btnRemove= (TextView) vi.findViewById(R.id.btnRemove);
            holder.btnAddIcon= (TextView) vi.findViewById(R.id.btnAddIcon);
            holder.btnOpen= (TextView) vi.findViewById(R.id.btnOpen);
            vi.setTag(holder);
		}else{
			holder = (ViewHolder)vi.getTag();
		}
		
		holder.imgGrid.setTag(this.bizList.get(position).get("biz_icon").trim());
		// The icon is loaded from local storage under the key "icon/<biz_id>" at 60 by 60, after
		// its name is put on the image view's tag.
		this.imageLoader.DisplayLocalImage(this.bizList.get(position).get("biz_icon").trim(), holder.imgGrid, String.format("icon/%s", this.bizList.get(position).get("biz_id").trim()), 60, 60);
		
		// Undoes backslash-escaped quotes, so the stored text Joe\'s Cafe shows as Joe's Cafe and
		// \"Top\" shows as "Top".
		String bizShotName = this.bizList.get(position).get("biz_short_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
		holder.txtGrid.setText(bizShotName);
        holder.txtGrid.setTypeface(this.talnonorFont);
       
        holder.griditemsubtext.setText(this.bizList.get(position).get("biz_category_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        holder.griditemsubtext.setTypeface(this.talnonorFont);
		
        // The open and shortcut buttons carry the row position on their tag, so their listeners
        // look up the entry that the recycled cell currently shows.
        holder.btnOpen.setTag(position);
        holder.btnOpen.setText(this.activity.getResources().getString(R.string.menu_label_137));
        holder.btnOpen.setTypeface(this.talnonorFont);
        holder.btnOpen.setOnClickListener(new View.OnClickListener()
		  {
		   @Override
		   public void onClick(View v)
		   {
			
			   int index = (Integer) v.getTag();
			   String biz_id=bizList.get(index).get("biz_id").trim();						
				String biz_first_id = bizList.get(index).get("biz_first_id").trim();							
				String biz_num_mod =bizList.get(index).get("biz_num_mod").trim();
				String biz_mod_mod_name =bizList.get(index).get("biz_mod_mod_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
				String ms_view_type =bizList.get(index).get("ms_view_type").trim();
				String biz_layout=bizList.get(index).get("biz_layout").trim();
				
				// Both the blank business id and the fromShortcut value "0" are set before the
				// intent is built, so they are in place when the layout activity starts.
				BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("");
				appHelpers.setSession("fromShortcut", "0", activity);
				
				// Only when the device is offline is BizInfo's first name set to
				// "favorites.Favorites"; when online, it is left as it was.
				if (!appHelpers.isOnline(activity))
					BizInfo.BizProperty.set_biz_first_name("favorites.Favorites");  								
				
				if (biz_layout==null){
					biz_layout="1";
					ms_view_type="Menu";
					BizInfo.BizProperty.set_must_update(true);
				}
				
				Bundle  bBiz=new Bundle();
				
				bBiz.putString("biz_id", biz_id );
				bBiz.putString("biz_num_mod", biz_num_mod );
				bBiz.putString("modID", biz_first_id );
				
				bBiz.putString("biz_mod_mod_name", biz_mod_mod_name );
				// The business opens at menu level "1" with parent "0" and fromMenu "0", and
				// biz_first_id travels under the key "modID".
				bBiz.putString("ms_level_no", "1" );
				bBiz.putString("md_parent", "0" );  
				bBiz.putString("ms_view_type",ms_view_type);  
				bBiz.putString("fromMenu", "0" );
				
				try{
					// The target class is built from the layout value, so "3" opens
					// com.jaltaTix.Layout3. An unknown value is only logged, and the flag stays
					// false.
					Intent i=new Intent(activity,Class.forName(String.format("com.jaltaTix.Layout%s", biz_layout)));
					// Started for a result with request code 101, while the category and
					// sub-category buttons use code 1.
					i.putExtras(bBiz);
					((Activity) v.getContext()).startActivityForResult(i, 101);
					activitySwitchFlag=true;
				}catch(ClassNotFoundException e){
					e.printStackTrace();
				}
			   
		      }
		  });
        
        
        holder.btnAddIcon.setTag(position);
        holder.btnAddIcon.setText( this.activity.getResources().getString(R.string.menu_label_188));
        holder.btnAddIcon.setTypeface(this.talnonorFont);
        holder.btnAddIcon.setOnClickListener(new View.OnClickListener()
		  {
		   @Override
		   public void onClick(View v)
		   {
			
			   int index = (Integer) v.getTag();
			   String biz_id=bizList.get(index).get("biz_id").trim();	
			   String bizName=bizList.get(index).get("biz_short_name").trim();	
			   String bizIcon=bizList.get(index).get("biz_icon").trim();	
			   // The shortcut gets the short name without the quote unescaping used for the grid
			   // label, along with the business id and icon name.
			   appShortcuts appsh = new appShortcuts(activity);
			   appsh.saveShortcut(bizName, biz_id, bizIcon);
			
			
		      }
		  });
        
        // Unlike the other two buttons, the remove button's tag is the trimmed business id rather
        // than the row position.
        holder.btnRemove.setTag(this.bizList.get(position).get("biz_id").trim());
        holder.btnRemove.setText( this.activity.getResources().getString(R.string.menu_label_202));
        holder.btnRemove.setTypeface(this.talnonorFont);
        
        // Each background is cast to GradientDrawable and given a 3 pixel stroke; the accent color
        // must be a string Color.parseColor accepts, such as "#FF8800", or it throws
        // IllegalArgumentException.
        GradientDrawable okButton_back = (GradientDrawable)holder.btnRemove.getBackground();
        okButton_back.setStroke(3, Color.parseColor(marketData.getAccentColor()));
        
        okButton_back = (GradientDrawable)holder.btnAddIcon.getBackground();
        okButton_back.setStroke(3, Color.parseColor(marketData.getAccentColor()));
        
        okButton_back = (GradientDrawable)holder.btnOpen.getBackground();
        okButton_back.setStroke(3, Color.parseColor(marketData.getAccentColor()));
		
		return vi;

	}
	 public static class ViewHolder {
		  public TextView txtGrid,griditemsubtext,btnRemove,btnAddIcon,btnOpen;
		  public ImageView imgGrid;
		 }
}
