/*
 * Shows one level of a business module's items as a vertical RecyclerView list. onCreateView
 * inflates the layout, stores the activity, inflater and database helper in shared fields, and
 * starts loading only when checkOnline returns nonzero; otherwise it sends the activity back.
 * fillInfo either posts straight to the handler or first fetches the levels over the API on a
 * background thread. On the main thread the handler builds the list with fillList, which reads the
 * items for modID, level and parent from BizInfo. Tapping an item that has children opens the next
 * level, either in a YouTube player or in a new fragment.
 */
package com.jaltaTix;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldeto.ListRecyclerAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.talnonor.R;

import devTools.YouTubePlayer;
import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class List_Fragment extends extendBaseFragment
{
	/**
	 * Cleared in onDetach so the fragment no longer holds the view after detaching.
	 */
	RecyclerView list;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		//initialized main layout
		final View view = inflater.inflate(R.layout.frame_list, container, false);
		// These shared fields must be set before fillInfo, because the background thread and
		// fillList use activity.
		mainLayout = view;
		activity = (Activity)mainLayout.getContext();
		myInflater = inflater;
		db = new dbUtils(activity);
		
		//var initialize
		list = (RecyclerView)mainLayout.findViewById(R.id.listBtnList);
		
		new ColorDrawable(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

		//check if online and fill biz info
		if (checkOnline() != 0)
		{
			// Runs only when checkOnline returns a nonzero value; zero sends the activity back and
			// nothing is loaded.
			fillBundele();
			fillInfo();
		}
		else
			((extendLayouts)getActivity()).globalGoBack(true);

		return view;
	}
	
	private void fillInfo()
	{
		setMainLabel(biz_mod_mod_name);
		
		new Thread(new Runnable()
			{ 
		    public void run()
		    {
		    	try
		    	{
		    		// When checkOnline returns 2, the API call is skipped and the list is built
		    		// from BizInfo at once.
		    		if (checkOnline() == 2)
			    		handler.sendEmptyMessage(1);
			    	else
			    	{
				        // The result is stored in responseLevel, and message 2 is posted only
				        // after the call returns.
				        responseLevel = appApi.get_levels(biz_id, modID, ms_level_no, md_parent, appHelpers.getSession("CAT_ID",activity), appHelpers.getSession("SUB_CAT_ID",activity), activity);
				        handler.sendEmptyMessage(2);
			    	}
		    	}
		    	catch (Exception e)
		    	{
		    		// Any failure of the call becomes message 0 with a communication error, which
		    		// makes the handler show a toast and go back.
		    		apiError = activity.getResources().getString(R.string.comunication_error);
		    		handler.sendEmptyMessage(0);
		    	}
		    }
		}).start();
	}
	
	//fill list
	ArrayList<PTBizLevelData> responseLevel = new ArrayList<PTBizLevelData>();
    ListRecyclerAdapter adapter = null;
	private void fillList()
	{
		{
		    //fill data
        	final ArrayList<PTBizLevelData> items;

		    // Items always come from BizInfo for the current modID, level and parent, whichever
		    // message triggered the build.
		    items = BizInfo.BizProperty.get_biz_levelsWithParams(modID, ms_level_no, md_parent);
		    
		    boolean displayAvatars = false;
		    
		    for (int i = 0; i < items.size(); i++)
		    {
		    	PTBizLevelData oneItem = items.get(i);
		    	
		    	// Avatars are shown when at least one item has a non-empty icon; an empty list
		    	// leaves them off.
		    	if (oneItem.getLd_icon().isEmpty() == false)
		    		displayAvatars = true;
		    }
		    	    
		    int elementLayout = R.layout.layout_list;
		    	    
		    // Modules "4" and "24" use the gallery row layout, and every other module uses the
		    // plain row.
		    if ( (modID.equals("4")) || (modID.equals("24")) )
		    	elementLayout = R.layout.layout_gallery_list;

		    adapter = new ListRecyclerAdapter(activity, items, elementLayout, new ListRecyclerAdapter.OnItemClickListener()
				{
	                @Override
	                public void onItemClick(PTBizLevelData item)
	                {
	            		final ArrayList<PTBizLevelData> items = BizInfo.BizProperty.get_biz_levelsWithParams(modID, ms_level_no, md_parent);

		            	//handle click
		            	if (String.format("%s",item.getLd_childCount()).trim().equals("0") == false)
		            	{
		            		// Reached only when the child count, formatted as text, is not "0", so
		            		// taps on leaf items do nothing.
		            		try
		            		{
			            		if (item.getLd_nextViewType().equals("YouTube"))
				            	{
			            			YouTubePlayer ytp = new YouTubePlayer();
				            		ytp.biz_id = BizInfo.BizProperty.bizGeneralInfoData.getBiz_id();
				            		ytp.modID = String.format("%s",item.getLd_mod_id());
				            		// The child level is one deeper than the tapped item: an item
				            		// on level 2 opens level "3", with the item's row id as
				            		// parent.
				            		ytp.ms_level_no = String.valueOf(item.getLd_level_no() + 1);
				            		ytp.md_parent = String.format("%s",item.getLd_row_id());
				            		ytp.getVideoId(activity);
				            	}
			            		else
			            		{
					                Bundle bundle = new Bundle();
					 			    bundle.putString("biz_id", biz_id);
					 			    bundle.putString("biz_num_mod", biz_num_mod);
					                bundle.putString("modID",String.format("%s",item.getLd_mod_id()));
					                // Turns backslash-escaped quotes back into plain ones, so a
					                // header stored as It\'s becomes It's.
					                bundle.putString("biz_mod_mod_name",item.getLd_header().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"","\""));
					                bundle.putString("ms_level_no",String.valueOf(item.getLd_level_no() + 1));            	            				                
					                bundle.putString("md_parent",String.format("%s",item.getLd_row_id()));
					                bundle.putString("ms_view_type",item.getLd_nextViewType());
					                // Marks the new fragment as reached from the list rather than
					                // from the menu.
					                bundle.putString("fromMenu","0");        
	
					                ((extendLayouts)getActivity()).changeFragment(bundle, true, true);
			            		}
		            		}
		            		catch (Exception e)
			            	{
		            			e.printStackTrace();
			            	}
		            	}
	                }
	            }, new ListRecyclerAdapter.OnItemLongClickListener()
				{
	                @Override
	                public void onItemLongClick(PTBizLevelData item)
	                {
	                }
	            });
		    
		    adapter.displayAvatar = displayAvatars;
		    adapter.modID = modID;
		    list.setLayoutManager(new LinearLayoutManager(getContext()));
		    list.setAdapter(adapter);
		    
			((extendLayouts)getActivity()).closePB();
		}
	}	
	    
	//***********************************************************************************************************    
	//implement life cycle for movies
	@Override
	public void onResume()
	{
		super.onResume();
		showNested(false);
	}
	
	@Override
	public void onPause()
	{
		if (webView != null)
		{
			try
			{
				// Looks up WebView.onPause by reflection and calls it on the page's web view; a
				// failure is only logged, and super.onPause still runs.
				Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
			}
			catch (Exception e)
			{
				// Exceptions without a message are swallowed without logging.
				if (e.getMessage() != null)
					Log.e("error",e.getMessage());
			}
		}
		
		if (webViewAudio != null)
		{
			try
			{
				Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webViewAudio, (Object[]) null);
			}
			catch (Exception e)
			{
				if (e.getMessage() != null)
					Log.e("error",e.getMessage());
			}
		}
		
		super.onPause();
	}
	
	@Override
	public void onDetach()
	{
		//set to null to force garbage collector
		list = null; 
		
		super.onDetach();
	}	
	
	
	//*****************************************************************************************************
	//handle thread
	private final mainHandler handler = new mainHandler(this);
	private static class mainHandler extends Handler
	{
	    private final WeakReference<List_Fragment> myClassWeakReference;

	    public mainHandler(List_Fragment myClassInstance)
	    {
	    	myClassWeakReference = new WeakReference<List_Fragment>(myClassInstance);
	    }

	    @Override
	    public void handleMessage(Message msg)
	    {
	    	List_Fragment myClass = myClassWeakReference.get();
	        // Drops the message if the fragment has been collected or is no longer attached to an
	        // activity.
	        if (myClass != null && myClass.getActivity() != null)
	        {
			    //Api error
			    if (msg.what == 0)
			    {
			    	appHelpers.mess(myClass.activity, (ViewGroup)myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
			    	((extendLayouts)myClass.getActivity()).globalGoBack(true);
			    }
			    
			    // Messages 1 and 2 both build the list; only the 2 path catches exceptions thrown
			    // by fillList.
			    if (msg.what == 1)
			    	myClass.fillList();
			    
			    try
			    {
				    //fill data online
				    if (msg.what == 2)
				    	myClass.fillList();
			    }
			    catch (Exception e)
			    {
					e.printStackTrace();
			    }
			    
	            super.handleMessage(msg);
	        }
	    }
	}		    
}
