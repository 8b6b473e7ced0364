/*
 * Shows one social-network post handed over as a string map under "post_data". onCreateView
 * inflates the layout, reads the map, creates the web client and calls displayMdia. displayMdia
 * fills the header, headline, link, time, avatar and like counts, shows a big photo or a video for
 * the post's type, and then closes the parent's progress bar. Colors come from the shared theme in
 * BizInfo.BizProperty. onResume hides the parent's top menu buttons and resumes the WebView,
 * onPause pauses it and shows the app bar again, and onDetach restores the top menu buttons.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.Date;
import java.util.HashMap;

public class Social_Info_Fragment extends extendBaseFragment {

	/**
	 * Post fields keyed by name; displayMdia calls trim or equals on keys such as caption,
	 * description, message, name, story, link, network, created_time and fromid, so each of them
	 * must be present in the map.
	 */
	HashMap<String, String> transferData;
	/**
	 * Shared with displayMdia, whose video branch sets autoPlay on it before attaching it to the
	 * WebView.
	 */
	myWebViewClient mWebViewClient;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// Init with layout
		mainLayout = inflater.inflate(R.layout.layout_social_post, container, false);

		// Get activity
		activity = (Activity) mainLayout.getContext();

		// Keep a reference to the layout inflater for further UI inflation
		myInflater = inflater;

		// Init an instance of the web image loader
		imageLoader = new myImageLoader(activity);

		// Fill the bundle with the current arguments
		fillBundele();

		// get arguments passed from previous view
		transferData = (HashMap<String, String>) getArguments().getSerializable("post_data");

		// Hide the module's title
		showNested(false);

		hideAppBar();
		// Must exist before displayMdia runs, because the video branch uses it.
		mWebViewClient = new myWebViewClient();


		// fill the post - with media
		displayMdia();

		return mainLayout;
	}


	@SuppressLint("SetJavaScriptEnabled")
	private  void  displayMdia() {

		// Chooses the media branch at the end of displayMdia; a value of "link" also forces the
		// link row to show.
		String theType = transferData.get("type");

		ImageView postBigImage = (ImageView) mainLayout.findViewById(R.id.postBigImage);
		TextView postBigHeader = (TextView) mainLayout.findViewById(R.id.postBigHeader);
		webView = (WebView) mainLayout.findViewById(R.id.webViewPost);

		// Both media views start hidden and the image is cleared, so only the branch matching the
		// type makes one of them visible.
		webView.setVisibility(View.GONE);

		postBigImage.setVisibility(View.GONE);

		postBigImage.setImageDrawable(null);

		// fill the header of the post
		String postBody = "";

		// get the name cmpation
		if (!transferData.get("caption").trim().equals("")){
			// The body joins caption, description and message with "<br>" only between non-empty
			// parts; caption "A", an empty description and message "B" give "A<br>B".
			postBody = String.format("%s%s", postBody , transferData.get("caption").trim());
		}

		if (!transferData.get("description").trim().equals("")){
			postBody = String.format("%s%s%s", postBody , postBody.equals("") ? "" : "<br>" , transferData.get("description").trim());
		}

		if (!transferData.get("message").trim().equals("")){
			postBody = String.format("%s%s%s", postBody , postBody.equals("") ? "" : "<br>" , transferData.get("message").trim());
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// The patterns match a literal backslash before a quote, so \' and \" become plain
			// quotes before the HTML is parsed; Android N and later use the flagged overload,
			// older releases only have the one-argument form.
			postBigHeader.setText(Html.fromHtml( postBody.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"") , Html.FROM_HTML_MODE_LEGACY));
		} else {
			postBigHeader.setText(Html.fromHtml( postBody.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"") ));
		}

		postBigHeader.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

		// The headline defaults to the name and is replaced by the story whenever story is not an
		// empty string.
		String headline =  String.format("%s", transferData.get("name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
		if (!transferData.get("story").equals("")){
			headline =  String.format("%s", transferData.get("story").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
		}

		TextView postHeader = (TextView) mainLayout.findViewById(R.id.postHeader);
		postHeader.setText(headline);
		postHeader.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

		// check if to display link
		TextView postLink = (TextView) mainLayout.findViewById(R.id.postLink);
		// The link row shows for type "link", or for twitter and yelp posts that carry a non-empty
		// link.
		if (theType.trim().equals("link") || (!transferData.get("link").trim().equals("") && (transferData.get("network").equals("twitter") || transferData.get("network").equals("yelp") ) )){

			postLink.setText(transferData.get("link").trim());
			postLink.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
			postLink.setPaintFlags(postLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			// The URL is kept in the view's tag so the click listener can read it back from the
			// clicked view.
			postLink.setTag(transferData.get("link").trim());
			postLink.setVisibility(View.VISIBLE);
			postLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					String url = v.getTag().toString();

					if(url != null){
						if( !url.startsWith("http://") && !url.startsWith("https://")) {
							url = String.format("http://%s", url);
						}

						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						activity.startActivity(browserIntent);
					}
				}
			});
		}
		else {
			postLink.setText("");
			postLink.setVisibility(View.GONE);
		}

		// get saparetors
		LinearLayout vSaparetor2 = (LinearLayout) mainLayout.findViewById(R.id.vSaparetor2);
		LinearLayout vSaparetor1 = (LinearLayout) mainLayout.findViewById(R.id.vSaparetor1);

		vSaparetor2.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		vSaparetor1.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

		// display the created time
		TextView postTime = (TextView) mainLayout.findViewById(R.id.postTime);
		postTime.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

		if (!transferData.get("created_time").equals("")){
			// created_time holds seconds and is scaled to milliseconds to compare with the current
			// time; "120" becomes 120000. A non-numeric value throws NumberFormatException.
			Long date1 = Long.valueOf(transferData.get("created_time"))*1000;
			Long date2 = new Date().getTime();
			String diff = appHelpers.printDifference(date1, date2);
			postTime.setText( diff );
		}

		ImageView postIcon = (ImageView) mainLayout.findViewById(R.id.postIcon);
		if ( !transferData.get("fromid").trim().equals("")) {
			// For facebook, fromid is an id turned into a Graph picture URL; every other network
			// passes fromid straight to the loader as the image address, drawn at 26 by 26.
			switch ( transferData.get("network") ){
				case "facebook":
					imageLoader.DisplayLiveImage(String.format("https://graph.facebook.com/%s/picture", transferData.get("fromid")), activity, postIcon, 26 , 26);
					break;
				default:
					imageLoader.DisplayLiveImage(transferData.get("fromid"), activity, postIcon, 26 , 26);
					break;

			}
		}

		// get the likes
		TextView fbLikes = (TextView) mainLayout.findViewById(R.id.fbLikes);
		fbLikes.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

		TextView tweetLikes = (TextView) mainLayout.findViewById(R.id.tweetLikes);
		tweetLikes.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

		// Networks not listed here leave both count views without text.
		switch ( transferData.get("network") ){
			case "facebook":
				fbLikes.setText(String.format("%s Likes", transferData.get("likesCount")));
				break;
			case "twitter":

				tweetLikes.setVisibility(View.VISIBLE);

				int colorRT = appHelpers.transColor ( BizInfo.BizProperty.themeObject.getBiz_theme_color2() );
				// When the post's own account retweeted or liked, the matching count switches from
				// the faded color2 to theme color3.
				if ( transferData.get("selfTweet").equals("yes")) {
					colorRT = Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3());
				}

				int colorL =  appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2());
				if ( transferData.get("selfLike").equals("yes")) {
					colorL = Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3());
				}

				// On twitter only the retweet count stays visible; fbLikes is hidden, although it
				// is still filled and colored.
				fbLikes.setVisibility(View.GONE);
				fbLikes.setText(String.format("%s Likes", transferData.get("likesCount")));
				fbLikes.setTextColor(colorL);

				tweetLikes.setText(String.format("%s Retweets ", transferData.get("tweetCount")));
				tweetLikes.setTextColor(colorRT);
				break;
			case "instagram":
				fbLikes.setText(String.format("%s Likes", transferData.get("likesCount")));
				break;
			case "googleplus":
				fbLikes.setText(String.format("%s Likes", transferData.get("likesCount")));
				break;
			case "yelp":
				ImageView yelpLikeImg = (ImageView) mainLayout.findViewById(R.id.yelpLikeImg);
				yelpLikeImg.setVisibility(View.VISIBLE);
				imageLoader.DisplayLiveImage(transferData.get("rateimg"), activity, yelpLikeImg, 166 , 30);
				fbLikes.setText(String.format("%s Likes", transferData.get("likesCount")));
				break;
		}

		// display the current type
		switch (theType) {
			case "photo":

				// check if we have an image to display
				if ( !transferData.get("mediaUrlString").trim().equals("")) {
					postBigImage.setVisibility(View.VISIBLE);
					imageLoader.DisplayLiveFullImage(transferData.get("mediaUrlString").trim() , activity, postBigImage);
				}

				break;
			case "video":

				// A video plays only when status_type is "added_video" and the source is
				// non-empty; otherwise the WebView stays hidden.
				if (transferData.get("status_type").trim().equals("added_video") && !transferData.get("videoSource").trim().equals("")) {

					webView.setVisibility(View.VISIBLE);
					WebChromeClient mWebChromeClient = new WebChromeClient();
					webView.setWebChromeClient(mWebChromeClient);

					mWebViewClient.autoPlay = true;
					webView.setWebViewClient(mWebViewClient);
					WebSettings webSettings = webView.getSettings();
					webSettings.setJavaScriptEnabled(true);
					webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

					// YouTube sources load the embed page for the extracted id; any other source
					// is wrapped in an HTML5 video tag.
					if ( transferData.get("videoSource").toLowerCase().contains("youtube")) {

						String ytID = appHelpers.getYoutubeVideoId( transferData.get("videoSource").trim());

						String url = String.format("https://www.youtube.com/embed/%s", ytID);
						webView.loadUrl(url);

					} else {
						
						// The doubled percent sign escapes String.format, so the style comes out
						// as width:100%.
						final String vd = "<body style=\"background-color: #000000;\"><video controls autoplay name=\"media\" style=\"width:100%%; background-color: #000000;\"><source src=\"%s\" " +
								"type=\"video/mp4\"></video></body>";

						// The source is HTML-encoded so that quotes in it cannot break out of the
						// src attribute.
						String url = String.format( vd, TextUtils.htmlEncode(transferData.get("videoSource").trim()));
						webView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
					}


				}

				break;
		}

		// Close the progress bar dialog

		((extendLayouts) getActivity()).closePB();
	}



	/**
	 * Restores the parent's top menu buttons that onResume hid.
	 */
	public void onDetach() {

		// show menu buttons in parent
		showTopMenuButtons();

		super.onDetach();
	}



	@Override
	public void onResume() {
		super.onResume();

		// hide menu buttons in parent
		hideTopMenuButtons();

		// webView stays null until displayMdia has looked it up, so the lifecycle callbacks check
		// it first.
		if (webView != null) {
			webView.onResume();
		}
	}




	@Override
	public void onPause() {


		if (webView != null) {
			try {
				// Calls WebView.onPause by reflection; any exception is logged with its message
				// when there is one and is otherwise ignored, so pausing always goes on.
				Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
			} catch (Exception e) {
				if (e.getMessage() != null)
					Log.e("error", e.getMessage());
			}
		}


		// Show parent's app bar
		showAppBar();
		super.onPause();
	}






}
