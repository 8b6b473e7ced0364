/*
 * Builds a MarketObject from title, text_color and accent_color; a missing key stops the parse
 * there, returning a partly filled object instead of failing.
 */
package com.models;

import com.biz.dataManagement.MarketObject;

import org.json.JSONObject;

public class marketManager {
	
	public marketManager(){
		
	}

	public static MarketObject getMarketFromJson(JSONObject jsMarketData){

        MarketObject market = new MarketObject();
        try{
            market.setTitle(jsMarketData.getString("title"));
            market.setTextColor(jsMarketData.getString("text_color"));
            market.setAccentColor(jsMarketData.getString("accent_color"));
        }catch(Exception e){
            e.printStackTrace();
        }
        return market;

	}

}
