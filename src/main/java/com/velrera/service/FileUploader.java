package com.velrera.service;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Each upload builds its body in a new multipart entity.
 */
public class FileUploader {
	
	
	private String url;
	
	/**
	 * The part name that will have the File upload.
	 */
	private static final String FILE_PART_NAME = "file";
    private File mFilePart;
    private String fileKey;
    private Map<String, String> mStringPart;
    private SimpleMultipartEntity entity;
    /**
     * May be null. Callbacks are then skipped silently.
     */
    private final UploadListener mListener;
    /**
     * Written on the background thread and read there after the upload. It stays 0 when no
     * response arrived.
     */
    private int statusCode;
    private Context context;
	/**
	 * Constructor to inilatilize all the fields.
	 * @param urlString
	 */
	public FileUploader(Context context, String urlString, UploadListener listener){
		entity = new SimpleMultipartEntity();
		fileKey = FILE_PART_NAME;
		this.statusCode = 0;
		this.url = urlString;
		
		this.mListener = listener;
		this.context = context;
	}
	
	/**
	 * Excuses the file upload and notify the status to the listener.
	 * @param file -- {@link File} file to be uploaded.
	 * @param fileKey -- The key that multi part request need.
	 * @param stringPart -- object has more string header.
	 */
    public void uploadFile(File file,String fileKey, Map<String, String> stringPart) {
    	this.mFilePart = file;
    	this.mStringPart = stringPart;
    	// A null or empty key keeps the previous key, which starts as "file".
    	this.fileKey = TextUtils.isEmpty(fileKey)? this.fileKey : fileKey;
    	AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
    		private Error volleyError = null;
			@Override
			protected String doInBackground(String... params) {
				String data = null;
				try {
					data = doUploadFile();
					// A status outside 200..299 becomes an IOException, so the server body is not
					// delivered and the listener gets onError.
					if(statusCode >= 200 && statusCode <=299){
						// success case
					}else{
						throw new IOException();
					}
				} catch (SocketTimeoutException e) {
					volleyError = new Error(e);
				} catch (ConnectTimeoutException e) {
					volleyError = new Error(e);
				} catch (MalformedURLException e) {
					volleyError = new Error(e);
				} catch (IOException e) {
					if(statusCode == 0){
						volleyError = new Error(e);
					}else if(statusCode == 401 || statusCode == 403){
						volleyError = new Error(e);
					}else{
						volleyError = new Error(e);
					}
				} catch (Exception e) {
					volleyError = new Error(e);
				}
				return data;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// An error takes priority over any data returned. The message passed is
				// getMessage() of an Error built from a cause, which is that cause's toString().
				if(volleyError != null){
					if(mListener != null)
						mListener.onError(volleyError, volleyError.getMessage());
					return;
				}
				
				if(mListener != null)
					mListener.onComplete(mFilePart.getAbsolutePath(), result);
			}
		};
		// The string argument is not read by doInBackground.
		task.execute(new String[]{""});
    }

	
	/**
	 * Actual upload file method. If you need header to bee passed add it in header parts.
	 * This network call.
	 * @return -- success will return the server content other-wise {@link Exception}
	 * @throws Exception
	 */
    private String doUploadFile() throws Exception {
    	InputStream fileInputStream = null;
		fileInputStream = new FileInputStream(mFilePart);
		entity = new SimpleMultipartEntity();
 
		HashMap<String, String> headerparts = new HashMap<String, String>();
		
		HttpClient httpClient = new DefaultHttpClient();
		 
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("Accept", "application/json");
		// addJsonHeader returns an empty object, so this header is sent as "{}".
		httpPost.setHeader("requestJson", addJsonHeader().toString());
		httpPost.setHeader("enctype", "multipart/form-data");
		// The boundary in this header must match the one the entity writes between parts.
		httpPost.setHeader("Content-type", "multipart/form-data; boundary="+entity.getBoundary());
		StringBuffer sbContentDispValue = new StringBuffer();
		sbContentDispValue.append("attachment;");
		sbContentDispValue.append(" filename="+mFilePart.getName());
		httpPost.setHeader("Content-Disposition", sbContentDispValue.toString());
		
		// Order matters: opening boundary, string parts, file part, then closing boundary.
		entity.writeFirstBoundaryIfNeeds();
		 
		if (headerparts != null) {
			Object[] keySet = headerparts.keySet().toArray();
			for (int i = 0; i < keySet.length; i++) {
				String key = keySet[i].toString();
				String value = headerparts.get(key);
				entity.addPart(key, value);
			}
		}
		// mStringPart must be non-null. Otherwise the NullPointerException ends up in onError.
		for (Map.Entry<String, String> entry : mStringPart.entrySet()) {
			entity.addPart(entry.getKey(), entry.getValue());
		}
		 
		entity.addPart(fileKey, mFilePart.getName(), fileInputStream);
		fileInputStream.close();
		entity.writeLastBoundaryIfNeeds();
		httpPost.setEntity(entity);
		 
		HttpResponse response = httpClient.execute(httpPost);
		String mResponse = EntityUtils.toString(response.getEntity());
		StatusLine statusLine = response.getStatusLine();
		// statusCode is set only after the body is read. If execute throws, it stays 0.
		statusCode = statusLine.getStatusCode();
		return mResponse;
	}
	
	private JSONObject addJsonHeader() {
		return new JSONObject();
	}


	/**
	 * Listener that notify when the upload completes or error happens.
	 * 
	 */
	public static abstract class UploadListener{
		public abstract void onComplete(String filePath, String response);
		public abstract void onError(Error error, String errorMessage);
	}
    
}
