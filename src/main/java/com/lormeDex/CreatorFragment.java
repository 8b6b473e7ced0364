/*
 * Runs the final step of creating an app. It copies the registration values into
 * FacebookManager.appObject, calls appApi.create_app on a background thread, and animates a
 * circular progress bar in the meantime. The worker reports back through mainHandler with
 * SERVER_ERROR or SERVER_GOOD_RESPONSE, writing apiError before sending so the handler can show
 * it. On success the new biz id is stored in the session, login details may be saved and
 * FinishFragment is opened; on error the bar is filled and the message shown.
 */
package com.lormeDex;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.biz.dataManagement.PTAppData;
import com.global.FacebookManager;
import com.talnonor.R;

import devTools.CircularSeekBar;
import devTools.appApi;
import devTools.appHelpers;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class CreatorFragment extends extendAdminFragment implements View.OnClickListener {
    
    
    BizGridAdapter adapter;
    PTAppData appData;
    private CircularSeekBar seekbar;
       
    /**
     * Cancelled by the handler on error so the bar stops moving before it is set to full.
     */
    private CountDownTimer timer;
    /**
     * Built together with the fragment, so it posts to the looper of the thread that constructed
     * it, and it holds the fragment only weakly.
     */
    private mainHandler handler = new mainHandler(this);
    JSONObject responseData;
    
    

        @Override
        @Nullable
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                
                view = inflater.inflate( R.layout.admin_preview_creator_fragment, container, false);
                // Right after this the activity's preventBack flag is raised for the whole run;
                // only the error path lowers it again.
                super.onCreateView(inflater, container, savedInstanceState); 
                ((AdminPreview) getActivity()).preventBack =true;
                
                // change background colors
                RelativeLayout back =(RelativeLayout) getActivity().findViewById(R.id.fragmentContainer); 
                back.setBackgroundColor(Color.WHITE);
                
                
                // init the view
                seekbar = (CircularSeekBar) view.findViewById(R.id.circularSeekBar1);
                
                seekbar.setProgress(0);
                seekbar.setCircleColor(Color.parseColor("#cccccc"));
                seekbar.setCircleProgressColor(Color.parseColor("#1875d2"));
                
                seekbar.setPointerColor(Color.parseColor("#1875d2"));
                seekbar.setPointerHaloColor(Color.WHITE);
                
                // The timer's progress stays below 300, so only the error path reaches this max of
                // 305 and shows the bar full.
                int val = 305; // max val
                seekbar.setMax(val);
                 
               
                // init the timer
                timer =   new CountDownTimer(30000, 100) {
                     
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Elapsed time in tenths of a second: with 12000 ms left, (30000 - 12000)
                        // / 100 = 180.
                        seekbar.setProgress((int)((30000-millisUntilFinished)/100));
                    }
             
                    @Override
                    public void onFinish() {
                    }
                }.start();
                
                // appObject is a static shared object, and these fields must be filled before the
                // thread below reads it.
                FacebookManager.appObject.setEmailString(registerUser);
                FacebookManager.appObject.setPasswordString(registerPass);
                FacebookManager.appObject.setRegType(registerType);
                FacebookManager.appObject.setSubcategoryId(registerCategory);
		FacebookManager.appObject.setAppName(registerAppName);
		FacebookManager.appObject.setWebsiteUrl(registerWebsite);
		FacebookManager.appObject.setSource(registerSource);
                FacebookManager.appObject.setFacebookUserName(registerName);
                FacebookManager.appObject.setOwnerId(registerAdminID);
                
                
                
                // For login type "1" the registration email doubles as the Facebook email and the
                // Facebook id is cleared.
                if (loginType.equals("1")){
                    FacebookManager.appObject.setFacebookEmail(registerUser);
                    FacebookManager.appObject.setFacebookId("");
		    
                
	        }
                
		
                
           
                // create the Thread
		Thread thread = new Thread(new Runnable() {

		    // Runs off the main thread and does not touch views; results reach the UI only as
		    // messages to the handler.
		    @Override
		    public void run() {
			try {
				responseData = appApi.create_app(FacebookManager.appObject,getContext());

				// Response codes "-1" and "-2" both count as errors, and responseMessage becomes
				// the text shown to the user.
				if (responseData.getString("responseCode").equals("-1") || responseData.getString("responseCode").equals("-2")){
					apiError = responseData.getString("responseMessage");
					handler.sendEmptyMessage(extendAdminFragment.SERVER_ERROR);
				}
				else{
                                        // responseAppData holds a JSON string that is parsed again
                                        // to read biz_id; a missing key throws and lands in the
                                        // catch below.
                                        JSONObject new_JFO = new JSONObject(responseData.getString("responseAppData"));
					String biz_id = new_JFO.getString("biz_id");
                                        appHelpers.setSession("LastCreatedBizId", biz_id, getContext());
					handler.sendEmptyMessage(extendAdminFragment.SERVER_GOOD_RESPONSE);
				}

			} catch (Exception e) {
                            // Any failure, including a parse error or a missing key, is reported
                            // as a communication error.
                            apiError = getResources().getString(R.string.comunication_error);
                            handler.sendEmptyMessage(extendAdminFragment.SERVER_ERROR);
                            e.printStackTrace();
			}
		    }
		});
		thread.start();

                

                
                
                return view;
        }


	@Override
	public void onDetach(){
		super.onDetach();
	}
        

        
        @Override
	public void onClick(View v){
		super.onClick(v);
	}
        
        /**
         * Static with a weak reference so queued messages do not keep a detached fragment alive; a
         * message that arrives after the fragment is collected is ignored.
         */
        private static class mainHandler extends Handler{

		private final WeakReference<CreatorFragment> myClassWeakReference;

		public mainHandler(CreatorFragment myClassInstance){
		  myClassWeakReference = new WeakReference<>(myClassInstance);
		}
		
		@Override
		public void handleMessage(Message msg) {
                    
                    CreatorFragment myClass = myClassWeakReference.get();
                    
                    if (myClass != null) {
                        
                        // On error the animation stops, the bar is shown full at 305, back
                        // navigation is allowed again and apiError is shown.
                        if(msg.what == extendAdminFragment.SERVER_ERROR) {
                            ((AdminPreview) myClass.getActivity()).preventBack =false;
                            myClass.timer.cancel();
                            myClass.seekbar.setProgress(305);
                            ((AdminPreview) myClass.getActivity()).closePB();
                            appHelpers.mess(myClass.getActivity(),(ViewGroup) myClass.getActivity().findViewById(R.id.custom_toast_layout_id),myClass.apiError, "error");
                            
                        }
                        else if(msg.what == extendAdminFragment.SERVER_GOOD_RESPONSE) {
                            
                            // Credentials are stored only when the activity's startCreate flag is
                            // false. With login type "1" the typed email and password are saved;
                            // otherwise the Facebook email and Facebook user id are stored under
                            // the same keys.
                            if (!((AdminPreview) myClass.getActivity()).startCreate){
                                appHelpers.setSession("AdminLoginType", loginType, myClass.getContext());
                                if(loginType.equals("1")){
                                    appHelpers.setSession("AdminEmail", registerUser, myClass.getContext());
                                    appHelpers.setSession("AdminPassword", registerPass, myClass.getContext());
                                }
                                else {
                                    appHelpers.setSession("AdminEmail", registerFbUserEmail, myClass.getContext());
                                    appHelpers.setSession("AdminPassword", registerFbUserID, myClass.getContext());
                                }
                            }
                            
                            ((AdminPreview) myClass.getActivity()).openFragment("FinishFragment", true);
                            
                            
                        }
                        // Hands the message on to the base handler once it has been dealt with
                        // here.
                        super.handleMessage(msg);
                    }
			
		}
	    }
}
