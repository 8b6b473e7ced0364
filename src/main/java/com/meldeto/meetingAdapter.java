/*
 * Adapts a list of PTMeetingDetail entries to a spinner, showing each meeting's name in
 * spinner_meeting_element rows. Colours come from the static theme object in BizInfo.BizProperty,
 * so it must be loaded before rows are drawn. getView and getDropDownView share the same
 * inflate-or-reuse pattern with a ViewHolder kept as the row tag; only the dropdown also paints
 * the background of the row at position selID.
 */
package com.meldeto;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTMeetingDetail;
import com.talnonor.R;

import java.util.ArrayList;

public class meetingAdapter extends BaseAdapter {
	
	private ArrayList<PTMeetingDetail> data;
	/**
	 * Each instance holds its own inflater, set by its constructor from its own activity.
	 */
	private LayoutInflater inflater=null;
	/**
	 * Position to highlight in the dropdown, fixed at construction; nothing in this class changes
	 * it.
	 */
	private int selID;
	public boolean isScrolling;
	public boolean activitySwitchFlag=false;
	public meetingAdapter(Activity pActivity, ArrayList<PTMeetingDetail> pData, int selectedID)
	{
		data = pData;
        selID= selectedID;
        inflater = (LayoutInflater)pActivity.getSystemService(pActivity.LAYOUT_INFLATER_SERVICE);
    }
	
	public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * Every entry reports id 0, so the selection must be read by position.
     */
    public long getItemId(int position) {
        return 0;
    }
    

    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	 View vi = convertView;
         
         ViewHolder holder;
         
         // A new row is inflated only when there is no view to recycle; otherwise its stored
         // holder is reused.
         if(convertView==null){
            vi = inflater.inflate(R.layout.spinner_meeting_element, parent,false);

            holder = new ViewHolder();
    		
    		holder.meetingType = (TextView) vi.findViewById(R.id.meetingType);
    		holder.spinnerElement = (LinearLayout) vi.findViewById(R.id.spinnerElement);
    		
    		 vi.setTag(holder);
         }else{
        	 holder = (ViewHolder) vi.getTag();
         }
      
        holder.meetingType.setText(data.get(position).getName());
        // Color.parseColor throws IllegalArgumentException when the theme string is not a valid
        // colour, so a bad theme value fails while drawing.
        holder.meetingType.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

		return vi;
	}

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

            View vi = convertView;
            
            ViewHolder holder;
            
            if(convertView==null){
                vi = inflater.inflate(R.layout.spinner_meeting_element, parent,false);

                holder = new ViewHolder();
        		
                holder.meetingType = (TextView) vi.findViewById(R.id.meetingType);
                holder.spinnerElement = (LinearLayout) vi.findViewById(R.id.spinnerElement);
        		
        		 vi.setTag(holder);
            }else{
           	 holder = (ViewHolder) vi.getTag();
            }
            
            holder.meetingType.setText(data.get(position).getName());
            holder.meetingType.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            
            // highlight the selected entry; position 0 is never highlighted
            if(selID==position && position!=0)
            {
            	
            	// The highlight uses theme colour 5, while the text keeps colour 2.
            	holder.spinnerElement.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
            	
            }else{
            	
            	// Reset to transparent so a recycled row does not keep an earlier highlight.
            	holder.spinnerElement.setBackgroundColor(Color.TRANSPARENT);
            	
            }
            
            
            return vi;

    }
	
	
	/**
	 * Holds the name text and row container so recycled rows are rebound without new lookups.
	 */
	public static class ViewHolder {

        TextView meetingType;
 
        public LinearLayout spinnerElement;
 }


	

}
