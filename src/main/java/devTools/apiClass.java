/*
 * Performs HTTP requests to the app's server in one of two ways. As an AsyncTask, it hands the
 * response text and a request code to an OnJsonComplete listener. Through getServerData, it runs
 * synchronously. Both paths append the device query string built by userData. doInBackground reads
 * its positional arguments as URL, business id, optional POST body and optional header values, and
 * onPostExecute relays the result on the UI thread.
 */
package devTools;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import user.userData;

public class apiClass extends AsyncTask<String,Void,String>
{
    private Context context;
	private OnJsonComplete listener;
	/**
	 * Echoed back to the listener so one listener can tell requests apart; set to 0 when the
	 * request fails.
	 */
	private int requestCode;
	
	
	public apiClass(int requestCode, OnJsonComplete listener, Context context)
	{
		this.listener = listener;
		this.requestCode = requestCode;
        this.context = context;
	}
    public apiClass(Context context) {
        this.context = context;

    }


	/**
	 * Arguments: [0] base URL that already has a query part, since extras are joined with '&'; [1]
	 * business id for the admin lookup; [2] POST body; [3] and [4] programId and programKey
	 * headers, whose presence switches to JSON mode, where no query string is appended.
	 */
	@Override
	protected String doInBackground(String... url) {
		
		URL jsonUrl;
		HttpURLConnection urlConnection = null;
		
		StringBuilder jsonResult = new StringBuilder();
		String postParams = "";
		boolean isPost = false;
        boolean isZooz = false;
		
		
		if (url.length > 2)
		{
			isPost = true;
			postParams = url[2];
            if (url.length > 3)
                isZooz = true;

		}
		
		try
		{
            String QS = userData.getQueryString(url[1] , this.context);
			String baseURL = url[0];
            if (!isZooz) {
                // A body built by userData.getPostStringJson already carries deviceID and the
                // other device fields, so they are not repeated in the URL.
                if (!postParams.contains("deviceID")) {

                    baseURL = String.format("%s&%s", url[0], QS);
                }
            }
			jsonUrl = new URL(baseURL);
			
			urlConnection = (HttpURLConnection)jsonUrl.openConnection();
			
			if (isPost)
			{
				urlConnection.setRequestMethod("POST");
			    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
			    urlConnection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");


                if (isZooz)
                {
                    urlConnection.setRequestProperty("programId", url[3]);
                    urlConnection.setRequestProperty("programKey", url[4]);
                    urlConnection.setRequestProperty("ZooZResponseType","JSon");
                    urlConnection.setRequestProperty("Content-Type","application/json");
                }

			    urlConnection.setDoOutput(true);
				
			    OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
			    wr.write(postParams);
			    wr.flush();
			    wr.close();
			}
			
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			String inputLine;
			
			while ( (inputLine = bufferedReader.readLine()) != null)
			{
				jsonResult.append(inputLine);
			}
			
		}
		catch(IOException e)
		{
			// Failure is signalled by request code 0; whatever text was read before the error,
			// often nothing, is still returned.
			requestCode = 0;
			e.printStackTrace();
			
		}
		return jsonResult.toString();
	}

	@Override
	protected void onPostExecute(String result) {
		listener.getJSON(requestCode, result);
	}

    public  String getServerData(String file,String action )
    {
        return getServerData(file,action,"");
    }



public interface OnJsonComplete {
	  public void getJSON(int requestCode, String json);
	 }

    public String getServerData(String file, String action, String params) {
        String result = null;
        String QS = userData.getQueryString(null,null);
        String filter = params.equals("") ? "1=1" : params;
        String apiURL = String.format("%s/api/%s.php?action=%s&%s&%s",appHelpers.getSession("talnonorUrl",this.context), file,action,filter,QS);
        try {

            URL url = new URL(apiURL);
            URLConnection urlcon = url.openConnection();

            result = appHelpers.convertStreamToString(urlcon.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
