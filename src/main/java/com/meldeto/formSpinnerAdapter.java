/*
 * Adapts a list of PTComboElement entries to a spinner. getView draws the closed spinner and
 * getDropDownView draws each open-list row; both inflate spinner_form_element and keep its child
 * views in a ViewHolder stored as the row tag. Each row shows the element's value as text. In
 * picture mode a row also shows a picture named by the element's extra data, or a default avatar,
 * and hides it when the element's id is empty. The dropdown also highlights the row whose position
 * equals selID.
 */
package com.meldeto;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeDex.MyApp;
import com.biz.dataManagement.PTComboElement;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

public class formSpinnerAdapter extends BaseAdapter{
	
	private Activity activity;
	private ArrayList<PTComboElement> data;
	/**
	 * Each instance holds its own inflater, set by its constructor from its own activity.
	 */
	private LayoutInflater inflater=null;
	/**
	 * Position of the entry to highlight in the dropdown; it is compared with row positions, not
	 * with element ids.
	 */
	public int selID;
	public myImageLoader imageLoader;
	/**
	 * Turns on the picture part of each row; only the four-argument constructor sets it to true.
	 */
	private boolean hasImages=false;
	public boolean isScrolling;
	public boolean activitySwitchFlag=false;
	public formSpinnerAdapter(Activity pActivity, ArrayList<PTComboElement> pData, int selectedID)
	{
        activity = pActivity;
        data = pData;
        selID= selectedID;
        inflater = (LayoutInflater)activity.getSystemService(pActivity.LAYOUT_INFLATER_SERVICE);
        imageLoader = new myImageLoader(activity);
    }
	
	
	public formSpinnerAdapter(Activity pActivity, ArrayList<PTComboElement> pData, int selectedID, boolean pHaseImage)
	{
        activity = pActivity;
        data = pData;
        selID= selectedID;
        inflater = (LayoutInflater)activity.getSystemService(pActivity.LAYOUT_INFLATER_SERVICE);
        imageLoader = new myImageLoader(activity);
        // From here on both getView and getDropDownView show and fill the picture views for every
        // row.
        hasImages=true;
    }
	
	public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * Every entry reports id 0, so callers must identify the chosen entry by its position or by
     * getItem, not by this id.
     */
    public long getItemId(int position) {
        return 0;
    }
    

    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	 View vi = convertView;
         
         ViewHolder holder;
         
         // A recycled row already carries its ViewHolder as tag, so the findViewById lookups run
         // once per inflated row.
         if(convertView==null){
            vi = inflater.inflate(R.layout.spinner_form_element, parent,false);

            holder = new ViewHolder();
    		
    		holder.spinnerValue = (TextView) vi.findViewById(R.id.coboValue);
    		holder.picBorder = (LinearLayout) vi.findViewById(R.id.picBorder);
    		holder.comboImg = (ImageView) vi.findViewById(R.id.comboImg);
    		
    		 vi.setTag(holder);
         }else{
        	 holder = (ViewHolder) vi.getTag();
         }
        
        // Without pictures, the visibility of picBorder and comboImg is left as the layout set it.
        if(hasImages)
        {
        	holder.picBorder.setVisibility(View.VISIBLE); 
        	
        	String elementImage= data.get(position).getExtraData();
        
            // An element with empty extra data gets the bundled avatar drawable instead of a
            // download.
            if(!elementImage.isEmpty()) 
            {
            	// Builds the picture path as session "talnonorUrl" + "/bizImages/" + file name, e.g.
            	// base "h" and file "a.png" give "h/bizImages/a.png", then passes both to
            	// returnImageURL.
            	String imageUrl=appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), elementImage), elementImage);
            	
            	// The app id is read by casting activity to MyApp, so this path requires the
            	// activity passed in to be a MyApp instance or the cast throws ClassCastException.
            	imageLoader.DisplayImage(imageUrl, activity, holder.comboImg, String.format("bizImages/%s", ((MyApp)activity).appData.getAppId()), 100, 100, false);

            }else{
            	holder.comboImg.setImageResource(R.drawable.avatar);
            }
            
            // An empty id hides both picture and border, overriding the VISIBLE set above; for
            // example an entry with id "" shows text only.
            if(!data.get(position).getId().isEmpty())
            {
            	holder.comboImg.setVisibility(View.VISIBLE);
            	holder.picBorder.setVisibility(View.VISIBLE);
            	
            }else{
            	holder.comboImg.setVisibility(View.GONE);
            	holder.picBorder.setVisibility(View.GONE);
            }
        }
        
        holder.spinnerValue.setText(data.get(position).getValue());
        // The closed spinner always uses adminBlack text; selection colours apply only in the
        // dropdown.
        holder.spinnerValue.setTextColor(ContextCompat.getColor(activity, R.color.adminBlack) );

		return vi;
	}

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

            View vi = convertView;
            
            ViewHolder holder;
            
            if(convertView==null){
                vi = inflater.inflate(R.layout.spinner_form_element, parent,false);

                holder = new ViewHolder();
        		
        		holder.spinnerValue = (TextView) vi.findViewById(R.id.coboValue);
        		// Only the dropdown looks up spinnerElement, since its background is what marks
        		// the selected row.
        		holder.spinnerElement = (LinearLayout) vi.findViewById(R.id.spinnerElement);
        		
        		holder.picBorder = (LinearLayout) vi.findViewById(R.id.picBorder);
        		holder.comboImg = (ImageView) vi.findViewById(R.id.comboImg);
        		
        		 vi.setTag(holder);
            }else{
           	 holder = (ViewHolder) vi.getTag();
            }
            
            holder.spinnerValue.setText(data.get(position).getValue());
            
            // Same picture logic as getView, applied to each open-list row.
            if(hasImages)
            {
            	holder.picBorder.setVisibility(View.VISIBLE); 
            	
            	String elementImage= data.get(position).getExtraData();
            
                if(!elementImage.isEmpty()) 
                {
                	String imageUrl=appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), elementImage), elementImage);
                	
                	imageLoader.DisplayImage(imageUrl, activity, holder.comboImg, String.format("bizImages/%s", ((MyApp)activity).appData.getAppId()), 100, 100, false);

                }else{
                	holder.comboImg.setImageResource(R.drawable.avatar);
                }
                
                if(!data.get(position).getId().isEmpty())
                {
                	holder.comboImg.setVisibility(View.VISIBLE);
                	holder.picBorder.setVisibility(View.VISIBLE);
                	
                }else{
                	holder.comboImg.setVisibility(View.GONE);
                	holder.picBorder.setVisibility(View.GONE);
                }
            }

            // highlight the selected entry; position 0 is never highlighted
            if(selID==position && position!=0)
            {
            	holder.spinnerElement.setBackgroundColor(ContextCompat.getColor(activity, R.color.adminBlueLight) );
            	holder.spinnerValue.setTextColor(ContextCompat.getColor(activity, R.color.white) );
            	
            }else{
            	// Both branches set text colour and background, because a recycled row may still
            	// carry the highlight of the row it last showed.
            	holder.spinnerValue.setTextColor(ContextCompat.getColor(activity, R.color.adminBlack) );
            	holder.spinnerElement.setBackgroundColor(Color.TRANSPARENT);
            }
            
            
            return vi;

    }
	
	
	/**
	 * Holds a row's child views so rebinding a recycled row skips findViewById.
	 */
	public static class ViewHolder {

        public TextView spinnerValue;
 
        public LinearLayout spinnerElement;
        public LinearLayout picBorder;
        public ImageView comboImg;
        
 }


	

}
