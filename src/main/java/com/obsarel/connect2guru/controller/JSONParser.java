/*
 * Sends HTTP requests through the Apache HttpClient and turns each response body into a JSONObject
 * or a String. makeHttpRequest and getJSONFromUrl keep the response stream and body text in the
 * static fields is and json, and each of the two resets them at its start. The three multipart
 * methods keep their state in locals and post a MultipartEntity of UTF-8 text parts instead. Every
 * method swallows network and parse exceptions, so a caller sees failure only as a null JSONObject
 * or an empty string.
 */
package com.obsarel.connect2guru.controller;

import android.graphics.Bitmap;

import com.obsarel.connect2guru.model.UserProfile;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	/**
	 * Static, so these two fields are shared by all JSONParser instances; only makeHttpRequest and
	 * getJSONFromUrl read or write them.
	 */
	static InputStream is = null;
	static String json = "";

	// constructor
	public JSONParser() {

	}

	// function get json from url
	// by making HTTP POST or GET method
	public JSONObject makeHttpRequest(String url, String method,
			List<NameValuePair> params) {

		// Stays null unless the body parses, which is how every failure path reaches the caller.
		JSONObject jObj = null;
		is = null;
		json = "";

		// Making HTTP request
		try {

			// check for request method
			if (method == "POST") {
				// request method is POST
				// defaultHttpClient
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// POST sends params as a form-urlencoded request body, not in the URL.
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new UrlEncodedFormEntity(params));

				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				is = httpEntity.getContent();

			} else if (method == "GET") {
				// request method is GET
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// For GET, params is optional: when present the pairs are encoded as UTF-8 and
				// appended after a '?', so [mode=BookmarkList, pageno=1] turns url into
				// url?mode=BookmarkList&pageno=1.
				if(params != null) {
				String paramString = URLEncodedUtils.format(params, "utf-8");
				url += "?" + paramString; }
				HttpGet httpGet = new HttpGet(url);

				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				is = httpEntity.getContent();
			}
            else if(method.equals("UPLOAD")){
            }


		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// If no stream was obtained (the request threw, or method matched no branch), is is null
		// and building the reader throws. The empty catch then leaves json as "", parsing ""
		// fails, and the method returns null.
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, StandardCharsets.UTF_8), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// readLine drops line endings, so each line gets a \n back and the text keeps its
				// line structure.
				sb.append(line + "\n");
			}
			is.close();
			json = sb.toString();

		} catch (Exception e) {
		}

		// try parse the string to a JSON object
		try {
			// A body that is a JSON array or plain text also fails here and yields null.
			jObj = new JSONObject(json);
		} catch (JSONException e) {
		}

		// return JSON object
		return jObj;

	}
	
	/**
	 * Posts to jsonurl with no body and returns the raw response text. Since json is reset first
	 * and only overwritten after a full read, any failure returns an empty string.
	 */
	public String getJSONFromUrl(String jsonurl) {
		is = null;
		json = "";
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(jsonurl);

			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, StandardCharsets.UTF_8), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			json = sb.toString();
			is.close();

		} catch (Exception e) {
		}

		return json;

	}

    /**
     * Posts a registration form to a fixed endpoint as multipart data. paramlist is read by
     * position only, and the pair names are ignored: indexes 0 to 6 must hold first name, last
     * name, contact number, email, password, latitude and longitude in that order. With fewer than
     * seven entries get throws, the outer catch swallows it, jstring stays empty and null is
     * returned.
     */
    public JSONObject makeHttpRequestUpload(Bitmap bitmap , List<NameValuePair> paramlist) {
        JSONObject jObj = null;
        HttpClient httpClient = null;
        String jstring = "";

       try {

           BasicHttpContext localContext = new BasicHttpContext();

           httpClient = new DefaultHttpClient();
           HttpPost post = new HttpPost("http://tutorapp.example/Services/RegistrationService.aspx");
           MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

           // The image part is optional; when present, the bitmap is encoded as JPEG at quality
           // 100 and sent with the file name profileimg.jpg.
           if(bitmap != null){
               ByteArrayOutputStream bos = new ByteArrayOutputStream();
               bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
               byte[] ba = bos.toByteArray();
               entity.addPart("userimg", new ByteArrayBody(ba, "profileimg.jpg"));
           }

           entity.addPart("firstname", new StringBody(paramlist.get(0).getValue(), StandardCharsets.UTF_8));
           entity.addPart("lastname", new StringBody(paramlist.get(1).getValue(), StandardCharsets.UTF_8));
           entity.addPart("contactno", new StringBody(paramlist.get(2).getValue(), StandardCharsets.UTF_8));
           entity.addPart("emailid", new StringBody(paramlist.get(3).getValue(), StandardCharsets.UTF_8));
           entity.addPart("password", new StringBody(paramlist.get(4).getValue(), StandardCharsets.UTF_8));
           entity.addPart("latitude", new StringBody(paramlist.get(5).getValue(), StandardCharsets.UTF_8));
           entity.addPart("longitude", new StringBody(paramlist.get(6).getValue(), StandardCharsets.UTF_8));
           post.setEntity(entity);

           HttpResponse response = httpClient.execute(post, localContext);
           BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),  StandardCharsets.UTF_8));
           StringBuilder builder = new StringBuilder();
           String readln = "";
           while ((readln = reader.readLine()) != null)
           {
               // Unlike the first two methods, lines are joined with no separator, so line breaks
               // in the body are lost.
               builder.append(readln);
           }

           System.out.println("Response: " + builder);
           jstring = builder.toString();
           reader.close();
           httpClient.getConnectionManager().shutdown();

       }
       catch (Exception e) {
           e.printStackTrace();
       }

       try{
           jObj = new JSONObject(jstring);
       }catch (JSONException e){
       }
       return jObj;
   }
    /**
     * Posts the fields of userProfile plus loginMethod to url as multipart text parts and parses
     * the reply, returning null on any failure.
     */
    public  JSONObject makeHttpPostRequest(String url, String functionName , UserProfile userProfile ,String loginMethod){
    	HttpClient httpclient = null;
    	BufferedReader reader = null;
    	JSONObject json = null;
    	String jstring = "";
      try {
        BasicHttpContext localContext = new BasicHttpContext();
        httpclient = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
    	MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        String username = userProfile.getUser_name();
    	// The name is split on single spaces and only the first two pieces are sent. "Ada King
    	// Byron" gives firstname Ada and lastname King, while a one-word name gives an empty
    	// lastname.
    	String[] names = username.split(" ");
    	entity.addPart("firstname", new StringBody(names[0], StandardCharsets.UTF_8));
        entity.addPart("lastname", new StringBody(names.length > 1 ? names[1] : "", StandardCharsets.UTF_8));
        entity.addPart("emailid_contactno", new StringBody(userProfile.getUser_email(), StandardCharsets.UTF_8));
        entity.addPart("imgurl", new StringBody(userProfile.getUser_photo(), StandardCharsets.UTF_8));
        entity.addPart("gender", new StringBody(userProfile.getUser_gender(), StandardCharsets.UTF_8));
        entity.addPart("friendlist",new StringBody(userProfile.getUser_friends(), StandardCharsets.UTF_8));
        entity.addPart("loginmethod", new StringBody(loginMethod, StandardCharsets.UTF_8));
        entity.addPart("latitude", new StringBody(userProfile.getUser_lat(), StandardCharsets.UTF_8));
        entity.addPart("longitude", new StringBody(userProfile.getUser_lng(), StandardCharsets.UTF_8));

        // A missing notification id is sent as an empty part rather than left out, so the form
        // always carries a notificationId field.
        if (userProfile.getNotification_id() != null)
        {
            entity.addPart("notificationId", new StringBody(userProfile.getNotification_id(), StandardCharsets.UTF_8));
        }
        else{
            entity.addPart("notificationId",new StringBody("", StandardCharsets.UTF_8));
        }

            post.setEntity(entity);

            HttpResponse response = httpclient.execute(post, localContext);
            reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),  StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            String readln = "";
            while ((readln = reader.readLine()) != null)
            {
                builder.append(readln);
            }

            System.out.println("Response: " + builder);
            jstring = builder.toString();
            reader.close();
            httpclient.getConnectionManager().shutdown();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
      try{
          json = new JSONObject(jstring);
      } catch (JSONException e){
      }
        return json;
    }

    /**
     * Posts each map entry as a UTF-8 text part named by its key, in the map's key iteration
     * order, and returns the parsed reply or null.
     */
    public JSONObject makeHttpPostCall(String url , Map<String,String> param){

        JSONObject jObj = null;
        HttpClient httpclient = null;
        BufferedReader reader = null;
        String jstring = "";

        try {
            BasicHttpContext localContext = new BasicHttpContext();
            httpclient = new DefaultHttpClient();
            HttpPost post = new HttpPost(url);
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            Iterator iterator = param.keySet().iterator();
            while (iterator.hasNext())
            {
                String key = (String) iterator.next();
                entity.addPart(key, new StringBody(param.get(key), StandardCharsets.UTF_8));
            }

            post.setEntity(entity);
            HttpResponse response = httpclient.execute(post, localContext);
            reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),  StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            String readln = "";
            while ((readln = reader.readLine()) != null)
            {
                builder.append(readln);
            }
            jstring = builder.toString();
            reader.close();
            // The connection manager is shut down only after a complete read; an exception earlier
            // jumps straight to the catch.
            httpclient.getConnectionManager().shutdown();

        } catch (Exception e){
            e.printStackTrace();
        }

        try{
            jObj = new JSONObject(jstring);
        }catch (JSONException e){
        }
        return jObj;

    }
    
	
}
