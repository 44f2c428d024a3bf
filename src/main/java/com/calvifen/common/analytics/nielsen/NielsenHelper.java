package com.calvifen.common.analytics.nielsen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NielsenHelper {

	public static boolean sendNielsen(NielsenProvider nielsenProvider) {
		boolean success = false;
		
		String url = nielsenProvider.getNielsenUrl();
		
		// start the http request
		HttpURLConnection conn = null;
		InputStream is = null;
		
		try {
			URL urlNielsen = new URL(url);
			conn = (HttpURLConnection) urlNielsen.openConnection(Proxy.NO_PROXY);
			conn.setReadTimeout(10000);
			is = conn.getInputStream();
			
			if(is!=null) {
				// convert the inputStream into an JSONObject we could go through
				BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
				
				StringBuilder sb = new StringBuilder();
				int cp ;
				while ((cp = rd.read()) != -1) {
					sb.append((char) cp);
				}
				
				// create the JSONObject form this JSON String
				String jsonText = sb.toString();
				JSONObject jSon = new JSONObject(jsonText);
				
				// there is no mistake if there is a field "d" here
				if(jSon.has("d")) {
					success = true;
				} else if(jSon.has("data")) {
					// another implementation where the response is like that :
					/*
					{ 
						"data" : {
							"items" : [
							    {
									"assetID" 		: "10005945",
									"channelID" 	: "104930141",
									"hubChannelID" 	: "40299559",
									"id" 			: "11c27570d3c14904a7af6538c01dca6a",
									"typeID" 		: "1"
							    }
							]
						}
					}
					*/
					JSONObject jData = jSon.getJSONObject("data");
					if(jData.has("items")) {
						JSONArray array = jData.getJSONArray("items");
						JSONObject obj = array.getJSONObject(0);
						if(obj != null) {
							String id = obj.getString("id");
							if(id != null) {
								// here, we think everything is OK
								success = true;
							}
						}
					}
					
				} else {
					success = false;
				}	
			} 
		} catch (JSONException | IOException e) {
			e.printStackTrace();
		} finally {
			if(conn!=null) {
				conn.disconnect();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	
		return success;
	}
}
