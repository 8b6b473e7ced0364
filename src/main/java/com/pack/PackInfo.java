/*
 * Keeps one pack's settings in static fields of PackInfo.PackProperty, so any screen can read them
 * without holding an instance. fillData takes the server rows, keeps the first, and copies fifteen
 * of its values into PackProperty, turning backslash-escaped quotes back into plain ones. The
 * constructor stores neither argument, so pack_id and context are set only by fillData. Until it
 * runs, each getter returns its default: "0" for the id and "" for the rest.
 */
package com.pack;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class  PackInfo {
	/**
	 * The list given to fillData, held by reference; only row 0 is read.
	 */
	ArrayList<HashMap<String, Object>> response = new ArrayList<HashMap<String, Object>>();
	String pack_id,apiError;
	Context context;
	
	public PackInfo(String pBizID,Context pContext){
		
	}
	

	/**
	 * An empty list throws IndexOutOfBoundsException at get(0), and a missing key throws
	 * NullPointerException at toString. The setters are static, so a later call replaces every
	 * value for all readers.
	 */
	public void fillData(ArrayList<HashMap<String, Object>> packData,Context pContext) {

		response = packData;
		pack_id=response.get(0).get("pack_id").toString();
		context=pContext;
		fillBizInfo();

	}
	
	private void fillBizInfo() {
		// Each value is unescaped the same way: \' becomes ' and \" becomes ", so It\'s new is
		// stored as It's new.
		PackProperty.set_pack_id(response.get(0).get("pack_id").toString().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\""));
		PackProperty.set_pack_label(response.get(0).get("pack_label").toString().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\""));
		PackProperty.set_pack_label_color(response.get(0).get("pack_label_color").toString().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\""));
		PackProperty.set_pack_icon_text_color(response.get(0).get("pack_icon_text_color").toString().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\""));		
		PackProperty.set_pack_menu_1(response.get(0).get("pack_menu_1").toString().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\""));
		PackProperty.set_pack_menu_2(response.get(0).get("pack_menu_2").toString().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\""));
		PackProperty.set_pack_menu_3(response.get(0).get("pack_menu_3").toString().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\""));
		PackProperty.set_pack_menu_4(response.get(0).get("pack_menu_4").toString().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\""));
		PackProperty.set_pack_menu_5(response.get(0).get("pack_menu_5").toString().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\""));
		PackProperty.set_pack_font(response.get(0).get("pack_font").toString().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\""));		
		PackProperty.set_pack_mail_subject(response.get(0).get("pack_mail_subject").toString().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\""));
		PackProperty.set_pack_email(response.get(0).get("pack_email").toString().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\""));		
		PackProperty.set_pack_share_subject(response.get(0).get("pack_share_subject").toString().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\""));		
		PackProperty.set_pack_share_body(response.get(0).get("pack_share_body").toString().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\""));	
		PackProperty.set_pack_about_text(response.get(0).get("pack_about_text").toString().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\""));	
	}

	
	/**
	 * One set of values per process, shared by PackActivity's menu and share actions and by
	 * PackGridAdapter's cell styling.
	 */
	public static class PackProperty
	{

		private static String pack_id ="0";
		private static String pack_label="";
		private static String pack_label_color="";
		/**
		 * PackGridAdapter passes this to Color.parseColor, so it must be in a form that method
		 * accepts, such as #RRGGBB.
		 */
		private static String pack_icon_text_color="";
		private static String pack_menu_1="";		
		/**
		 * Menus 2, 3 and 4 are PackActivity's share, rate and email rows, in that order.
		 */
		private static String pack_menu_2="";
		private static String pack_menu_3="";
		private static String pack_menu_4="";
		private static String pack_menu_5="";
		/**
		 * A file name under assets/fonts/, loaded by PackGridAdapter for cell text.
		 */
		private static String pack_font ="";
		private static String pack_mail_subject="";
		/**
		 * The only recipient of the email intent from PackActivity's menu.
		 */
		private static String pack_email="";
		private static String pack_share_subject="";
		/**
		 * PackActivity cuts a body longer than 140 characters to 139 for its short share text.
		 */
		private static String pack_share_body="";
		private static String pack_about_text="";
		
		
		
		public static String get_pack_id() {
			return pack_id;
		}

		/**
		 * Setters store values as given; unescaping happens only in fillBizInfo.
		 */
		public static void set_pack_id(String p_pack_id) {
			pack_id = p_pack_id;
		}


		public static String get_pack_label() {
			return pack_label;
		}

		public static void set_pack_label(String p_pack_label) {
			pack_label = p_pack_label;
		}
		
		public static String get_pack_label_color() {
			return pack_label_color;
		}

		public static void set_pack_label_color(String p_pack_label_color) {
			pack_label_color = p_pack_label_color;
		}
		
		public static String get_pack_icon_text_color() {
			return pack_icon_text_color;
		}

		public static void set_pack_icon_text_color(String p_pack_icon_text_color) {
			pack_icon_text_color = p_pack_icon_text_color;
		}

		

		public static String get_pack_menu_1() {
			return pack_menu_1;
		}

		public static void set_pack_menu_1(String p_pack_menu_1) {
			pack_menu_1 = p_pack_menu_1;
		}

		public static String get_pack_menu_2() {
			return pack_menu_2;
		}

		public static void set_pack_menu_2(String p_pack_menu_2) {
			pack_menu_2 = p_pack_menu_2;
		}

		public static String get_pack_menu_3() {
			return pack_menu_3;
		}

		public static void set_pack_menu_3(String p_pack_menu_3) {
			pack_menu_3 = p_pack_menu_3;
		}

		public static String get_pack_menu_4() {
			return pack_menu_4;
		}

		public static void set_pack_menu_4(String p_pack_menu_4) {
			pack_menu_4 = p_pack_menu_4;
		}

		public static String get_pack_menu_5() {
			return pack_menu_5;
		}

		public static void set_pack_menu_5(String p_pack_menu_5) {
			pack_menu_5 = p_pack_menu_5;
		}
		
		public static String get_pack_font() {
			return pack_font;
		}

		public static void set_pack_font(String p_pack_font) {
			pack_font = p_pack_font;
		}
		
		
		
		public static String get_pack_mail_subject() {
			return pack_mail_subject;
		}

		public static void set_pack_mail_subject(String p_pack_mail_subject) {
			pack_mail_subject = p_pack_mail_subject;
		}
		
		public static String get_pack_email() {
			return pack_email;
		}

		public static void set_pack_email(String p_pack_email) {
			pack_email = p_pack_email;
		}
		
		public static String get_pack_share_subject() {
			return pack_share_subject;
		}

		public static void set_pack_share_subject(String p_pack_share_subject) {
			pack_share_subject = p_pack_share_subject;
		}

		public static String get_pack_share_body() {
			return pack_share_body;
		}

		public static void set_pack_share_body(String p_pack_share_body) {
			pack_share_body = p_pack_share_body;
		}
		
		public static String get_pack_about_text() {
			return pack_about_text;
		}

		public static void set_pack_about_text(String p_pack_about_text) {
			pack_about_text = p_pack_about_text;
		}
		
		
	}


}
