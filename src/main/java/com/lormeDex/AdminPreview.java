/*
 * Runs the admin sign-in flow: it swaps fragments into one container, replays a stored login
 * against the server, and hands the parsed account list to the apps list screen. onCreate picks
 * one of three paths: create mode, a silent re-login, or the plain login screen. sendLogin fires
 * an async request whose reply comes back through getJSON, which routes it by request code to
 * didLogin or to the category refresh. Session storage through appHelpers is the shared state:
 * didLogin writes account fields, and a logout result from the apps list clears the password and
 * returns to login.
 */
package com.lormeDex;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.biz.dataManagement.PTAppData;
import com.global.TalnonorApplication;
import com.models.adminManager;
import com.talnonor.R;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.uxcam.UXCam;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminPreview extends AppCompatActivity implements apiClass.OnJsonComplete
{
	public dbUtils db;
	/**
	 * SERVER_GOOD_RESPONSE and GET_CATEGORY tag outgoing requests and are matched in getJSON along
	 * with SERVER_ERROR; LOGOUT and EXIT are compared with result codes in onActivityResult
	 * instead.
	 */
	static int SERVER_ERROR = 0;
	static int SERVER_GOOD_RESPONSE = 1;
	static int LOGOUT = 2;
	static int EXIT = 3;
	static int GET_CATEGORY = 4;
	private SimpleFacebook simpleFacebook;

	/**
	 * Shared by showPB and closePB so one dialog reference is opened and dismissed across the
	 * async login.
	 */
	public ProgressDialog pd;
	/**
	 * Set by getJSON right before didLogin runs; didLogin reads it and assumes it already holds a
	 * parsed login reply.
	 */
	public JSONObject responseData;
	public ArrayList<PTAppData> appDataArray;
	/**
	 * When true, onBackPressed ignores the back key entirely.
	 */
	public boolean preventBack = false;
	/**
	 * True opens CategoryFragment first, and makes back at the stack root finish without a
	 * confirmation prompt.
	 */
	public boolean startCreate = false;

	/**
	 * Kept so the launching extras can be forwarded to MyAppsList in didLogin.
	 */
	private Bundle b;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		UXCam.startWithKey("YOUR_UXCAM_APP_KEY");
		simpleFacebook = SimpleFacebook.getInstance(this);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

		b = getIntent().getExtras();
		if (b != null)
		{
			// The assignment only runs when the flag is already true, so startCreate ends up equal
			// to the extra either way; a missing key reads as false.
			if (b.getBoolean("create"))
			{
				try
				{
					startCreate = b.getBoolean("create");
				} catch (Exception e)
				{
				}
			}


		}

		setContentView(R.layout.admin_preview);

		// The fullscreen flag stays set only when session value "isAppetize" is "1"; any other
		// value clears it.
		String isAppetize = appHelpers.getSession("isAppetize", this);
		if (!isAppetize.equals("1"))
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// start the app in create mode in case a new user is registering
		if (startCreate)
		{
			openFragment("CategoryFragment", true);
		} else // for an existing user with stored credentials log in again, otherwise show the login screen
		{
			if (!(appHelpers.getSession("AdminEmail", this).isEmpty()) && !(appHelpers.getSession("AdminPassword", this).isEmpty()))
			{
				// Hiding the container keeps the login form out of view during the silent
				// re-login; the offline, rejected and communication-error paths make it visible
				// again.
				findViewById(R.id.fragmentContainer).setVisibility(View.INVISIBLE);
				openFragment("LoginFragment", true);
				sendLogin();
			} else
			{
				openFragment("LoginFragment", true);
			}

		}
	}

	public void openFragment(String fragmentTag, boolean addToStack)
	{
		openFragment(fragmentTag, addToStack, null);
	}

	/**
	 * The fragment class is loaded by reflection from the tag, so each tag must be a simple class
	 * name in com.lormeDex; any load or instantiation failure is swallowed and nothing changes.
	 */
	public void openFragment(String fragmentTag, boolean addToStack, Bundle pBundle)
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentTag.equals("LoginFragment"))
		{
			// With flags 0, entries above a "LoginFragment" entry are popped and that entry is
			// kept, so a login already on the stack is reused, not recreated.
			fragmentManager.popBackStack("LoginFragment", 0); //0 - exclusive, 1 - inclusive
		}
		// If a fragment with this tag already exists, no transaction is made, so the same tag is
		// never added twice.
		Fragment f = fragmentManager.findFragmentByTag(fragmentTag);
		if (f == null)
		{
			try
			{
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				Fragment startFragment = (Fragment) Class.forName(String.format("com.lormeDex.%s", fragmentTag)).newInstance();
				startFragment.setArguments(pBundle);
				// The back-stack entry is named after the tag, which onBackPressed relies on when
				// checking for "FinishFragment".
				fragmentTransaction.replace(R.id.fragmentContainer, startFragment, fragmentTag);
				if (addToStack)
				{
					fragmentTransaction.addToBackStack(fragmentTag);
				}
				// Allowing state loss lets this run from onActivityResult or from an async reply
				// after the activity state has been saved.
				fragmentTransaction.commitAllowingStateLoss();
			} catch (Exception ignored)
			{
			}
		}

	}

	public void sendLogin()
	{
		// An empty message makes showPB use the transparent spinner layout.
		showPB("");
		if (appHelpers.isOnline(this))
		{
			apiClass api = new apiClass(SERVER_GOOD_RESPONSE, this, this);
			// The email is URL-encoded into the query string, and the password travels in a
			// separate "password=" parameter string; the reply arrives in getJSON under
			// SERVER_GOOD_RESPONSE.
			String apiURL = String.format("%s/api/app_admin.php?action=login&username=%s&type=%s", appHelpers.getSession("talnonorUrl", this), Uri.encode(appHelpers.getSession("AdminEmail", TalnonorApplication.getAppContext())), appHelpers.getSession("AdminLoginType", TalnonorApplication.getAppContext()));
			api.execute(new String[]{apiURL, null, "password=" + Uri.encode(appHelpers.getSession("AdminPassword", TalnonorApplication.getAppContext()))});
		} else
		{
			closePB();
			findViewById(R.id.fragmentContainer).setVisibility(View.VISIBLE);
			appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
		}


	}

	public void didLogin()
	{

		try
		{
			closePB();
			// A response of "0" means the credentials were rejected; clearing the stored password
			// stops onCreate from retrying them on the next start.
			if (responseData.getString("response").equals("0"))
			{
				appHelpers.setSession("AdminPassword", "", this);
				openFragment("LoginFragment", true);
				findViewById(R.id.fragmentContainer).setVisibility(View.VISIBLE);
				appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_322), "error");

			} else
			{
				if (appHelpers.isOnline(this))
				{
					// The category request runs alongside the screen launch below, and its reply
					// is handled by the GET_CATEGORY branch of getJSON.
					if (responseData.getString("category_update").equals("1"))
					{
						apiClass api = new apiClass(GET_CATEGORY, this, this);
						String apiURL = String.format("%s/api/app_admin.php?action=categoryList", appHelpers.getSession("talnonorUrl", this));
						api.execute(new String[]{apiURL, null});
					}
				}

				JSONArray jArray = responseData.getJSONArray("data");
				appHelpers.setSession("AdminName", responseData.getString("owner_name"), this);
				appHelpers.setSession("AdminID", responseData.getString("owner_id"), this);
				appHelpers.setSession("ResellerID", responseData.getString("reseller_id"), this);
				appHelpers.setSession("AccountID", responseData.getString("account_id"), this);
				appHelpers.setSession("ClientID", responseData.getString("client_id"), this);
				appHelpers.setSession("ResellerBiled", responseData.getString("reseller_billed"), this);
				appHelpers.setSession("DisplayDomain", responseData.getString("domain"), this);


				// The parsed app list and the original extras go to MyAppsList, whose result code
				// then decides logout or exit in onActivityResult.
				appDataArray = adminManager.getBizListFromJson(jArray);
				Intent i = new Intent(this, MyAppsList.class);
				i.putExtra("apps", appDataArray);
				if (b != null)
				{
					i.putExtras(b);
				}

				startActivityForResult(i, 0);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}


	public void globalGoBack()
	{

	}

	public void showPB(String message)
	{
		// A new dialog is created only when none is showing, so repeated calls keep the first
		// dialog and its message.
		if (pd == null || !pd.isShowing())
		{
			pd = ProgressDialog.show(this, "", message, true, false);//'true' - indeterminate
			if (message.equals(""))
			{
				if (pd.getWindow() != null)
				{
					pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					pd.setContentView(R.layout.progress_bar);
				}
			}
		}
	}

	public void closePB()
	{
		try
		{
			if (pd != null)
			{
				if (pd.isShowing())
				{
					pd.dismiss();
				}
			}
		} catch (Exception e)
		{
			// Errors during dismiss are only logged, and only when they carry a message.
			if (e.getMessage() != null)
			{
				Log.e("error", e.getMessage());
			}
		}
	}

	public void logoutFromFB()
	{
		OnLogoutListener onLogoutListener = new OnLogoutListener()
		{
			@Override
			public void onLogout()
			{
				Log.i("Facebook", "You are logged out");
			}
		}; // I use this to logout the facebook before going back to the login

		simpleFacebook.logout(onLogoutListener);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	@Override
	public void onBackPressed()
	{
		if (!preventBack)
		{
			// capture the fragment manager in order to know how many fragment are back stacked
			FragmentManager fm = getSupportFragmentManager();

			// Pops only when there are at least two entries and the one that would become the top
			// is not "FinishFragment"; e.g. with [LoginFragment, CategoryFragment] it returns to
			// login, while a single entry falls through to finish or the prompt.
			if (fm.getBackStackEntryCount() > 1 && !((fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getName()).equals("FinishFragment"))) // do not allow the user to go back to the finish fragment
			{
				try
				{
					fm.popBackStack();
				} catch (Exception ignored)
				{

				}
			} else
			{
				if (startCreate)
				{
					finish();
				} else
				{

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(String.format("%s ?", getResources().getString(R.string.menu_label_387))).setCancelable(false).setPositiveButton(getResources().getString(R.string.menu_label_40), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							AdminPreview.this.finish();
						}
					}).setNegativeButton(getResources().getString(R.string.menu_label_41), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();

				}

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so SimpleFacebook receives results from its own login screens.
		this.simpleFacebook.onActivityResult(requestCode, resultCode, data);

		//if the user clicked the logout button need to go back to the login screen
		if (resultCode == LOGOUT)
		{
			findViewById(R.id.fragmentContainer).setVisibility(View.VISIBLE);
			appHelpers.setSession("AdminPassword", "", this);
			logoutFromFB();
			openFragment("LoginFragment", true);
		}

		if (resultCode == EXIT)
		{
			finish();
		}

	}

	@Override
	public void getJSON(int requestCode, String json)
	{

		closePB();
		// Each code is checked separately, but since the values differ only one branch runs per
		// call.
		if (requestCode == SERVER_ERROR)
		{
			findViewById(R.id.fragmentContainer).setVisibility(View.VISIBLE);
			appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
		}

		if (requestCode == GET_CATEGORY)
		{

			JSONArray jArray = null;
			try
			{
				// The category reply only feeds the local table through adminManager; the screen
				// itself is not changed.
				jArray = new JSONObject(json).getJSONArray("data");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			adminManager.updateCategotyTable(jArray);


		}

		if (requestCode == SERVER_GOOD_RESPONSE)
		{
			JSONObject jsMain = null;
			try
			{
				jsMain = new JSONObject(json);
			} catch (JSONException e)
			{
				e.printStackTrace();
				findViewById(R.id.fragmentContainer).setVisibility(View.VISIBLE);
				appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
				return;
			}
			// Stored on the field because didLogin reads responseData and takes no parameter.
			responseData = jsMain;
			didLogin();

		}

	}

}
