/*
 * Sends the app's HTTP requests through one Apache DefaultHttpClient backed by a thread-safe
 * connection manager: JSON posts, query-string gets, bitmap and file downloads, and multipart
 * uploads. Every request method first rebuilds the app version string into the shared
 * URI_VERSIONINFO field and sends it as the version_info query parameter. The text-returning
 * methods return a list whose first entry is the HTTP status or a local negative code (-1 sending
 * failed, -2 body could not be built, -3 response could not be read) and whose next entry is the
 * body or a message. Downloads write into folders taken from BaseApplication and return null when
 * the request or the write throws. Credentials set by setDigestAuthentication apply to requests
 * made after that call.
 */
package com.dranefen.doctor.android.util;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.format.Time;
import android.util.Log;

import com.dranefen.doctor.android.BaseApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AuthenRequest {
	
	/**
	 * Replaced in the constructor; every request method and setDigestAuthentication go through
	 * this one client.
	 */
	private DefaultHttpClient mHttpClient = null;
	public final String DateTimeFormatStr = "yyyy/MM/dd HH:mm:ss";
	public final DateFormat DateTimeFormat = new SimpleDateFormat(DateTimeFormatStr);
	
	/**
	 * Overwritten at the start of each request; if the package lookup throws it keeps the previous
	 * call's value, or stays empty on the first call. For versionCode 12 and versionName 2.3 it
	 * reads 1.12.2.3.
	 */
	private String URI_VERSIONINFO = "";
	/**
	 * Creates a default client only to borrow its parameters and scheme registry, then replaces it
	 * with a client on ThreadSafeClientConnManager so one instance can run requests from several
	 * threads at once.
	 */
	public AuthenRequest()
	{
		mHttpClient = new DefaultHttpClient();
		ClientConnectionManager mgr = mHttpClient.getConnectionManager();
	 	HttpParams params = mHttpClient.getParams();
	 	mHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params,mgr.getSchemeRegistry()),params);
	}
	
	/**
	 * Registers one username and password for any host, port and realm (null host, ANY_PORT, null
	 * realm), and the client answers whichever scheme the server challenges with. Each call
	 * replaces the earlier provider.
	 */
	public void setDigestAuthentication(String userID, String password)
	{
		BasicCredentialsProvider mCredProvider = new BasicCredentialsProvider();
		mCredProvider.setCredentials(new AuthScope(null, AuthScope.ANY_PORT,null),
				new UsernamePasswordCredentials(userID, password));
		mHttpClient.setCredentialsProvider(mCredProvider);
	}
	
	/**
	 * Posts the JSON object as a UTF-8 application/json body and returns [status, body], or a
	 * negative code with a message.
	 */
	public List<String> doPost(String httpUri,JSONObject JsonPara)
	{
		try{
			URI_VERSIONINFO = 
					"1." + 
					BaseApplication.getInstance().getPackageManager().
						getPackageInfo(BaseApplication.getInstance().getPackageName(), 0).
						versionCode + 
					"." + 
					BaseApplication.getInstance().getPackageManager().
					getPackageInfo(BaseApplication.getInstance().getPackageName(), 0).
					versionName;
		} catch(PackageManager.NameNotFoundException e1)
		{
			e1.printStackTrace();
		}
		String postUrl = "";
		// The version string is appended as is, without the URL encoding that getQueryString
		// applies to GET parameters.
		postUrl = httpUri + "?version_info=" + URI_VERSIONINFO;
		Log.e("url",postUrl);
		StringEntity mstr = null;
		Log.e("Json Request",JsonPara.toString());
		List<String> resStr = new ArrayList<String>(2);
		HttpPost httppost = new HttpPost(postUrl);
		try{
			mstr = new StringEntity(JsonPara.toString(),HTTP.UTF_8);
			mstr.setContentEncoding("UTF-8");
			mstr.setContentType("application/json");
			httppost.setEntity(mstr);
		}catch(java.nio.charset.UnsupportedCharsetException e1){
			e1.printStackTrace();
			// -2 means the request body could not be built, so nothing was sent.
			resStr.add("-2");
			resStr.add("数据读取错误");
			return resStr;
		}
		HttpResponse response = null;
		try{
			response = mHttpClient.execute(httppost);
		}catch(Exception e2)
		{
			e2.printStackTrace();
			// -1 covers any exception from execute, such as no connection or a timeout, and
			// returns before a status exists.
			resStr.add("-1");
			resStr.add("网络连接失败");
			return resStr;
		}
		try{
				HttpEntity resEntity = response.getEntity();
				// The status goes in first whatever its value, so error bodies from the server
				// still reach the caller.
				resStr.add(String.valueOf(response.getStatusLine().getStatusCode()));
				Log.e("HTTP CODE",resStr.get(0));
				// Falls back to UTF-8 when the response Content-Type names no charset.
				String charset = EntityUtils.getContentCharSet(resEntity);
				if(charset == null)
					charset = HTTP.UTF_8;
				String temp = EntityUtils.toString(resEntity, charset);
				if(temp == null)
					temp = " ";
				resStr.add(temp);
				Log.e("Response Content",temp);
		}catch(Exception e3)
		{
			e3.printStackTrace();
			// If the status was already added, the list now holds three entries, and index 0 still
			// carries the HTTP status.
			resStr.add("-3");
			resStr.add("数据读取错误");
		}
		return resStr;
	}
	
	/**
	 * Sends a GET with the map as its query string and returns [status, body] in the same shape as
	 * doPost. The caller's map is modified: version_info is put into it and remains there after
	 * the call.
	 */
	public List<String> doGet(String httpUri,Map<String, String> parameters)
	{
		try{
			URI_VERSIONINFO = 
					"1." + 
					BaseApplication.getInstance().getPackageManager().
						getPackageInfo(BaseApplication.getInstance().getPackageName(), 0).
						versionCode + 
					"." + 
					BaseApplication.getInstance().getPackageManager().
					getPackageInfo(BaseApplication.getInstance().getPackageName(), 0).
					versionName;
		} catch(PackageManager.NameNotFoundException e1)
		{
			e1.printStackTrace();
		}
		parameters.put("version_info", URI_VERSIONINFO);
		String getUrl = "";
		getUrl = httpUri;
		if(parameters != null)
		{
			// Appends ?k=v&... built by getQueryString; an empty map adds nothing.
			getUrl += getQueryString(parameters);
		}
		Log.e("Json Request",getUrl);
		List<String> resStr = new ArrayList<String>(2);
		HttpGet httpGet = new HttpGet(getUrl);
		HttpResponse response =  null;
		try{
			response = mHttpClient.execute(httpGet);
		}catch(Exception e1)
		{
			e1.printStackTrace();
			Log.e("-1",e1.toString());
			resStr.add("-1");
			resStr.add("网络连接失败");
			return resStr;
		}
		try{
			HttpEntity resEntity = response.getEntity();
			resStr.add(String.valueOf(response.getStatusLine().getStatusCode()));
			Log.e("HTTP CODE",resStr.get(0));
			String charset = EntityUtils.getContentCharSet(resEntity);
			if(charset == null)
				charset = HTTP.UTF_8;
			
			InputStream inputStream = resEntity.getContent();
			StringBuffer stringBuffer = new StringBuffer();
			InputStreamReader inputReader = new InputStreamReader(inputStream,charset);
			BufferedReader bufReader = new BufferedReader(inputReader);
			String inLine = new String("");
			// readLine strips line terminators, so a body of "a\nb" comes back as "ab".
			while((inLine = bufReader.readLine()) != null)
			{
				stringBuffer.append(inLine);
			}
			bufReader.close();
			inputStream.close();
			inputReader.close();
			String temp = stringBuffer.toString();
			if(temp == null)
				temp = " ";
			resStr.add(temp);
			Log.e("Response Content",stringBuffer.toString() + " ");
		}catch(Exception e2)
		{
			e2.printStackTrace();
			resStr.add("-3");
			resStr.add("数据读取错误");
		}
		return resStr;
	}
	
	/**
	 * Fetches an image and returns the Bitmap from ImageCompres.compressBitmap. It returns null
	 * when sending fails, when the status is not 200, or when reading throws.
	 */
	public Bitmap doGetBitmap(String httpUri,Map<String, String> parameters)
	{
		try{
			URI_VERSIONINFO = 
					"1." + 
					BaseApplication.getInstance().getPackageManager().
						getPackageInfo(BaseApplication.getInstance().getPackageName(), 0).
						versionCode + 
					"." + 
					BaseApplication.getInstance().getPackageManager().
					getPackageInfo(BaseApplication.getInstance().getPackageName(), 0).
					versionName;
		} catch(PackageManager.NameNotFoundException e1)
		{
			e1.printStackTrace();
		}
		parameters.put("version_info", URI_VERSIONINFO);
		String getUrl = "";
		getUrl = httpUri;
		if(parameters != null)
		{
			getUrl += getQueryString(parameters);
		}
		Log.e("Json Request",getUrl);
		HttpGet httpGet = new HttpGet(getUrl);
		HttpResponse response =  null;
		try{
			response = mHttpClient.execute(httpGet);
		}catch(Exception e1)
		{
			e1.printStackTrace();
			return null;
		}
		Bitmap mBitmap = null;
		try{
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {  
			    InputStream is = response.getEntity().getContent(); 
			    mBitmap = ImageCompres.compressBitmap(is);
			    is.close();
			}
			else if (response.getEntity() != null) {
				// Reading out the unused body releases the connection back to the shared manager
				// for later requests.
				response.getEntity().consumeContent();
			} 
		}catch(Exception e2)
		{
			e2.printStackTrace();
			mBitmap = null;
		}
		return mBitmap;
	}
	/**
	 * Downloads the response into an .xls file under the current user's medrec folder and returns
	 * that File, or null. When pidList holds one id, the file is named after that patient.
	 */
	public File doGetBLIFile(String httpUri,Map<String, String> parameters)
	{
		try{
			URI_VERSIONINFO = 
					"1." + 
					BaseApplication.getInstance().getPackageManager().
						getPackageInfo(BaseApplication.getInstance().getPackageName(), 0).
						versionCode + 
					"." + 
					BaseApplication.getInstance().getPackageManager().
					getPackageInfo(BaseApplication.getInstance().getPackageName(), 0).
					versionName;
		} catch(PackageManager.NameNotFoundException e1)
		{
			e1.printStackTrace();
		}
		parameters.put("version_info", URI_VERSIONINFO);
		String getUrl = "";
		getUrl = httpUri;
		if(parameters != null)
		{
			getUrl += getQueryString(parameters);
		}
		Log.e("Json Request",getUrl);
		HttpGet httpGet = new HttpGet(getUrl);
		HttpResponse response =  null;
		try{
			response = mHttpClient.execute(httpGet);
		}catch(Exception e1)
		{
			e1.printStackTrace();
			return null;
		}
		File bliFile = null;
		Time time = new Time();
		time.setToNow();
		// Time.month counts from 0, hence +1. The pattern yields 14 digits: year, then month, day,
		// hour, minute and second, each zero-padded.
		String tempStr = String.format("%04d%02d%02d%02d%02d%02d", time.year,time.month + 1,time.monthDay,time.hour,time.minute,time.second);
		// Rebuilds the shared PATH_MEDREC from PATH_BASE and the current user id on every call, so
		// other code reading it sees this user's folder.
		BaseApplication.getInstance().PATH_MEDREC = BaseApplication.getInstance().PATH_BASE
		+ BaseApplication.getInstance().mCurrentUser.getUSERID()
		+ "medrec" + File.separator;
		File patientFile = new File(BaseApplication.getInstance().PATH_MEDREC);
		if(!patientFile.exists())
		{
			// mkdir creates only the last level. If PATH_BASE itself is missing, the folder is not
			// created, opening the output stream below throws, and the catch returns null.
			patientFile.mkdir();
		}
		String bliName = "";
		
		// A pidList without a comma is taken as one id. substring(2, length-2) drops two
		// characters from each end, so ["abc"] gives abc, which is matched against the mSuiFang
		// user ids.
		if(!parameters.get("pidList").toString().contains(","))
		{
			String strid = parameters.get("pidList").toString();
			strid = strid.substring(2, strid.length()-2);
			String strname = null;
			for(int j=0;j<BaseApplication.getInstance().mSuiFang.size();j++)
			{
				if(BaseApplication.getInstance().mSuiFang.get(j).getUSERID().equals(strid))
				{
					strname = BaseApplication.getInstance().mSuiFang.get(j).getUSERNAME();
				}
			}
			// If no entry in mSuiFang matches, strname stays null and the file name begins with
			// the text null.
			bliName = BaseApplication.getInstance().PATH_MEDREC + strname + "_" + 
			tempStr + "_病历" + ".xls";
		}
		else
		{
			// With several ids, the file is named by the timestamp only.
			bliName = BaseApplication.getInstance().PATH_MEDREC + tempStr + "_病历" + ".xls";
		}
		try{
			bliFile = new File(bliName);
			// Canonical paths catch names that resolve outside PATH_MEDREC, such as a patient name
			// containing ../. In that case nothing is written and null is returned.
			if(!isInsideFolder(patientFile, bliFile))
			{
				bliFile = null;
			}
			Log.e("文件创建成功",bliName);
			// On a status other than 200 the File is still returned, but nothing has been written
			// to it.
			if(bliFile != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				InputStream inputStream = response.getEntity().getContent();
				OutputStream outputStream = new FileOutputStream(bliFile);
				// Copies in 8192-byte chunks. read returns -1 only at end of stream, and each
				// write uses the count actually read.
				int dataLength = 8192;
				byte[] buf = new byte[dataLength];
				int index = 0;
				while((index = inputStream.read(buf,0,dataLength))!= -1)
				{
					outputStream.write(buf,0,index);
				}
				inputStream.close();
				outputStream.close();
				Log.e("文件写入成功","输入输出流关闭");
			}
		}catch(Exception e1)
		{
			e1.printStackTrace();
			bliFile = null;
			Log.e("文件下载错误", e1.getMessage());
			
		}finally{
			// Returning from finally ends any exception here; a failed download returns null.
			return bliFile;
		}
	}
	/**
	 * Saves the download in PATH_FILE_RECEIVE under the showname parameter and returns that File,
	 * or null. It adds (1), (2), ... to the name so an existing file is not overwritten.
	 */
	public File doGetFile(String httpUri,Map<String, String> parameters)
	{
		try{
			URI_VERSIONINFO = 
					"1." + 
					BaseApplication.getInstance().getPackageManager().
						getPackageInfo(BaseApplication.getInstance().getPackageName(), 0).
						versionCode + 
					"." + 
					BaseApplication.getInstance().getPackageManager().
					getPackageInfo(BaseApplication.getInstance().getPackageName(), 0).
					versionName;
		} catch(PackageManager.NameNotFoundException e1)
		{
			e1.printStackTrace();
		}
		parameters.put("version_info", URI_VERSIONINFO);
		String getUrl = "";
		getUrl = httpUri;
		if(parameters != null)
		{
			getUrl += getQueryString(parameters);
		}
		Log.e("Json Request",getUrl);
		HttpGet httpGet = new HttpGet(getUrl);
		HttpResponse response =  null;
		try{
			response = mHttpClient.execute(httpGet);
		}catch(Exception e1)
		{
			e1.printStackTrace();
			return null;
		}
		File fileInfor = null;
		File patientFile = new File(BaseApplication.getInstance().PATH_FILE_RECEIVE);
		if(!patientFile.exists())
		{
			patientFile.mkdir();
		}
		String fileName = BaseApplication.getInstance().PATH_FILE_RECEIVE 
		+ parameters.get("showname").toString();
		String shownameStr = parameters.get("showname").toString();
		int count = 1;
		String endstr ="";
		// The extension runs from the last dot and is lower-cased. For report.PDF it is .pdf, so
		// the first try is report.PDF and the next is report(1).pdf. With no dot, notes becomes
		// notes(1).
		int index = shownameStr.lastIndexOf(".");
		if(index >= 0)
		{
			endstr = shownameStr.substring(index,shownameStr.length()).toLowerCase();
		}
		try{
			// Try name, name(1), name(2), ... until a file that does not exist yet is found
			while(true)
			{
				fileInfor = new File(fileName);
				// Checked on every candidate, because showname comes from the caller and may
				// contain path parts such as ../.
				if(!isInsideFolder(patientFile, fileInfor))
				{
					fileInfor = null;
					break;
				}
				Log.e("文件创建成功",fileName);
				String preFileName = "";
				if(endstr.length() != 0)
				{
					index = shownameStr.lastIndexOf(".");
					preFileName = BaseApplication.getInstance().PATH_FILE_RECEIVE 
					+ shownameStr.substring(0,index);
				}
				else
				{
					preFileName = BaseApplication.getInstance().PATH_FILE_RECEIVE 
					+ shownameStr;
				}
				// The next candidate is prepared before the existence test, so when the current
				// name is taken the loop moves on to it.
				fileName = preFileName + "(" + (count++) + ")" + endstr;
				if(!fileInfor.exists())
				{
					// A non-200 status still ends the loop and returns the free name with no file
					// written.
					if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					{
						InputStream inputStream = response.getEntity().getContent();
						OutputStream outputStream = new FileOutputStream(fileInfor);
						int dataLength = 8192;
						byte[] buf = new byte[dataLength];
						int index1 = 0;
						while((index1 = inputStream.read(buf,0,dataLength))!= -1)
						{
							outputStream.write(buf,0,index1);
						}
						inputStream.close();
						outputStream.close();
						Log.e("文件写入成功","输入输出流关闭");
					}
					break;
				}
			}
		}catch(Exception e1)
		{
			e1.printStackTrace();
			fileInfor = null;
			Log.e("文件下载错误", e1.getMessage());
			
		}finally{
			// As in the BLI download, an exception in the write returns null.
			return fileInfor;
		}
	}

	/**
	 * Posts every listed file as a multipart form with parts named b1, b2, ... in list order, and
	 * returns [status, body] in the same shape as doPost.
	 */
	public List<String> upLoadFiles(String httpUri,List<String> mFiles)
	{
		try{
			URI_VERSIONINFO = 
					"1." + 
					BaseApplication.getInstance().getPackageManager().
						getPackageInfo(BaseApplication.getInstance().getPackageName(), 0).
						versionCode + 
					"." + 
					BaseApplication.getInstance().getPackageManager().
					getPackageInfo(BaseApplication.getInstance().getPackageName(), 0).
					versionName;
		} catch(PackageManager.NameNotFoundException e1)
		{
			e1.printStackTrace();
		}
		String postUrl = "";
		postUrl = httpUri + "?version_info=" + URI_VERSIONINFO;
		Log.e("url",postUrl);
		List<String> resStr = new ArrayList<String>(2);
		try{
			HttpPost httppost = new HttpPost(postUrl);
			MultipartEntityBuilder reqEntity = MultipartEntityBuilder.create();
			// BROWSER_COMPATIBLE mode writes only the part headers a browser form would send.
			reqEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			int i = 1;
			for(String filePath : mFiles){
				//设置要上传的文件
				if(filePath.endsWith("jpg") || filePath.endsWith("jpeg")){
				}else if(filePath.endsWith("png")){
				}
				reqEntity.addBinaryBody("b"+i, new File(filePath));
				i++;
			}
			httppost.setEntity(reqEntity.build());
			// Files are read while execute writes the body, so a missing file surfaces here and is
			// reported as -1.
			HttpResponse response = mHttpClient.execute(httppost);
			try{
					HttpEntity resEntity = response.getEntity();
					resStr.add(String.valueOf(response.getStatusLine().getStatusCode()));
					String charset = EntityUtils.getContentCharSet(resEntity);
					if(charset == null)
						charset = HTTP.UTF_8;
					String temp = EntityUtils.toString(resEntity, charset);
					if(temp == null)
						temp = " ";
					resStr.add(temp);
					Log.i("上传图片反馈1",temp);
			}catch(Exception e3)
			{
				e3.printStackTrace();
				Log.i("上传图片反馈2", e3.getMessage());
				resStr.add("-3");
				resStr.add("数据读取错误");
			}
		}catch(Exception e2)
		{
			e2.printStackTrace();
			resStr.add("-1");
			resStr.add("网络连接失败");
		}
		return resStr;
		
	}
	
	/**
	 * Works like upLoadFiles, except that each path first goes through ImageCompres.compressBitmap
	 * and PhotoUtils.savePhotoToSDCard. The path returned by savePhotoToSDCard is the one
	 * uploaded.
	 */
	public List<String> uploadImages(String httpUri,List<String> mFiles){
		List<String> resStr = new ArrayList<String>(2);
		try{
			URI_VERSIONINFO = 
					"1." + 
					BaseApplication.getInstance().getPackageManager().
						getPackageInfo(BaseApplication.getInstance().getPackageName(), 0).
						versionCode + 
					"." + 
					BaseApplication.getInstance().getPackageManager().
					getPackageInfo(BaseApplication.getInstance().getPackageName(), 0).
					versionName;
		} catch(PackageManager.NameNotFoundException e1)
		{
			e1.printStackTrace();
		}
		String postUrl = httpUri + "?version_info=" + URI_VERSIONINFO;
		Log.e("url",postUrl);
		try{
			HttpPost httppost = new HttpPost(postUrl);
			MultipartEntityBuilder reqEntity = MultipartEntityBuilder.create();
			reqEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			int i = 1;
			for(String filePath : mFiles){
				//设置要上传的文件
				Bitmap bitmap = ImageCompres.compressBitmap(filePath);
				filePath = PhotoUtils.savePhotoToSDCard(bitmap, filePath, 100);
				reqEntity.addBinaryBody("b"+i, new File(filePath));
				i++;
			}
			httppost.setEntity(reqEntity.build());
			HttpResponse response = mHttpClient.execute(httppost);
			try{
					HttpEntity resEntity = response.getEntity();
					int state = response.getStatusLine().getStatusCode();
					resStr.add(String.valueOf(state));
					//设置图片上传成功的回调信息
					String temp = "";
					// Only a 2xx body is read; otherwise the body is discarded to free the
					// connection, and the second entry is an empty string. Without a charset
					// argument, EntityUtils.toString uses the response's charset or ISO-8859-1.
					if(state >= 200 && state < 300){
						temp = EntityUtils.toString(resEntity);
					}else if(resEntity != null){
						resEntity.consumeContent();
					}
					resStr.add(temp);
					Log.i("上传压缩图片反馈",temp);
			}catch(Exception e3)
			{
				e3.printStackTrace();
				resStr.add("-3");
				resStr.add("数据读取错误");
			}
		}catch(Exception e2)
		{
			e2.printStackTrace();
			resStr.add("-1");
			resStr.add("网络连接失败");
		}
		return resStr;
	}
	
	/**
	 * Canonical paths resolve .. and symbolic links. The trailing separator stops folder /a/med
	 * from matching /a/medrec/x. An IOException reaches the caller's catch, which returns null.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException
	{
		String base = folder.getCanonicalPath();
		if(!base.endsWith(File.separator))
		{
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * Builds ?k1=v1&k2=v2 in the map's iteration order, or an empty string for an empty map.
	 * Values are encoded by the one-argument URLEncoder.encode, which uses the platform default
	 * charset, so {a: "x y"} gives ?a=x+y; keys are appended unencoded.
	 */
	private String getQueryString(Map<String, String> parameters)
	{
		StringBuffer queryStr = new StringBuffer();
		int i = 0;
		Iterator<String> keyIterator = parameters.keySet().iterator();
		while(keyIterator.hasNext())
		{
			String key = keyIterator.next();
			if(i == 0)
			{
				queryStr.append("?");
			}
			else
			{
				queryStr.append("&");
			}
			queryStr.append(key).append("=").append(URLEncoder.encode(parameters.get(key)));
			i++;
		}
		return queryStr.toString();
	}
}
