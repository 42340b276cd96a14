/*
 * Wraps blocking HTTP calls: a form-encoded POST, GETs that return text, a bitmap or a file, and
 * an authenticated multipart upload and file download. The plain helpers use HttpURLConnection and
 * return null or false on any failure; errors are only printed. The upload and download build an
 * Apache DefaultHttpClient on a ThreadSafeClientConnManager. They attach basic credentials from
 * the current user held by BaseApplication and add a version_info query parameter. executeHttp
 * maps its outcome to a Msg, and the download picks a non-clashing name under the app's receive
 * folder. Every call blocks the calling thread until the response has been read.
 */
package com.dranefen.doctor.android.util;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.entity.CustomMultipartEntity;
import com.dranefen.doctor.android.model.ApiModel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
    /**
     * Returns the body of strUrl decoded as UTF-8 through getText, or null on a bad URL, an I/O
     * error or a non-200 status.
     */
    public static String testGet(String strUrl) {
        String strResult = null;
        Map<String, String> pargram = new HashMap<String, String>();
        pargram.put("book", "book");
        strResult =getText(strUrl, "UTF-8");
        return strResult;
    }

    public static String Post(String ip, int port, String path, NameValues parameters, String encoding) {
        StringBuilder params = new StringBuilder();
        HttpURLConnection conn = null;
        try {
            // Builds "k1=v1&k2=v2&", e.g. {a:"x y"} gives "a=x+y&". Pair order follows HashMap
            // iteration and is not fixed. A null value throws here and the method returns null.
            for (java.util.Map.Entry<String, String> items : parameters.entrySet()) {
                params.append(items.getKey());
                params.append("=");
                params.append(URLEncoder.encode(items.getValue(), "UTF-8"));
                params.append("&");
            }
            // Drops the trailing '&'; an empty map leaves an empty body.
            if (params.length() > 0) {
                params.deleteCharAt(params.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            byte[] data = params.toString().getBytes();
            URL realUrl = new URL("http", ip, port, path);
            conn = (HttpURLConnection) realUrl.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // The declared length is taken from the same byte array that is written below, so the
            // two always match.
            conn.setRequestProperty("Content-Length", String.valueOf(data.length));
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
            outStream.write(data);
            outStream.flush();
            outStream.close();
            // For status codes of 400 and above getInputStream throws, so those responses reach
            // the catch and give null before the code check.
            InputStream is = conn.getInputStream();
            Log.e("conn.getResponseCode()",String.valueOf(conn.getResponseCode()));
            // Only 200 is read; any other code the stream allows, such as 204 or 3xx, falls
            // through to null.
            if (conn.getResponseCode() == 200) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                byte[] reData = os.toByteArray();
                os.close();
                is.close();
                return new String(reData, encoding);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            conn.disconnect();
        }
        return null;
    }

    /**
     * Decodes a 200 response body into a Bitmap. The result is null for a bad URL, an I/O error, a
     * non-200 status, or data BitmapFactory cannot decode.
     */
    public static Bitmap getImageBitmap(String strUrl) {
        Bitmap bmp = null;
        try {
            URL url = new URL(strUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            if (conn.getResponseCode() == 200) {
                bmp = BitmapFactory.decodeStream(is);
                is.close();
            } else
                is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Reads the whole body into memory in 1 KB chunks, then decodes it with the named charset. An
     * unknown charset name raises UnsupportedEncodingException, an IOException, so it also yields
     * null.
     */
    public static String getText(String strUrl, String encoding) {
        String strResult = null;
        try {
            URL url = new URL(strUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            Log.e("conn.getResponseCode()",String.valueOf(conn.getResponseCode()));
            if (conn.getResponseCode() == 200) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                byte[] data = os.toByteArray();
                os.close();
                is.close();
                strResult = new String(data, encoding);
            } else
                is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strResult;
    }

    /**
     * Streams a 200 body straight into filePath, replacing any file already there. Returns true
     * only after the whole body is copied, and false on a bad URL, an I/O error or a non-200
     * status.
     */
    public static boolean getFile(String strUrl, String filePath) {
        boolean isOK = false;
        try {
            URL url = new URL(strUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();

            InputStream is = conn.getInputStream();
            if (conn.getResponseCode() == 200) {
                File file = new File(filePath);
                OutputStream os = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                os.close();
                is.close();
                isOK = true;
            } else
                is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return isOK;
    }

    /**
     * Posts the multipart entity to the upload URL with basic auth from the current user and maps
     * the outcome to a Msg. Results are OK with the body for 200, FAIL with the body for other
     * codes, and FAIL with fixed texts for missing credentials, network failure or 401.
     */
    public static Msg executeHttp(
            CustomMultipartEntity multipartContent) {
        Msg mReMsg = new Msg();
        DefaultHttpClient mHttpClient = null;
        mHttpClient = new DefaultHttpClient();
        ClientConnectionManager mgr = mHttpClient.getConnectionManager();
        HttpParams params = mHttpClient.getParams();
        // The second client reuses the first client's params and scheme registry but swaps in a
        // thread-safe connection manager.
        mHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(
                params, mgr.getSchemeRegistry()), params);
        String userid = BaseApplication.getInstance().mCurrentUser.getUSERID();
        String password = BaseApplication.getInstance().mCurrentUser.getPASSWORD();
        if (userid != null)
            Log.i("认证账号", userid);
        // Missing credentials end the call before any request is sent.
        if (userid == null || password == null) {
            mReMsg.status = Msg.FAIL;
            mReMsg.msg = "用户验证失败，请重新登录";
            return mReMsg;
        }
        BasicCredentialsProvider provider = new BasicCredentialsProvider();
        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(
                userid, password);
        // AuthScope(null, -1, null) matches any host, port and realm, so these credentials answer
        // any server's challenge.
        provider.setCredentials(new AuthScope(null, -1, null), credentials);
        mHttpClient.setCredentialsProvider(provider);
        HttpPost httppost = null;
        String URI_VERSIONINFO=null;
        try {
            URI_VERSIONINFO="1."+ BaseApplication.getInstance().getPackageManager().getPackageInfo(BaseApplication.getInstance().getPackageName(), 0).versionCode+"."+BaseApplication.getInstance().getPackageManager().getPackageInfo(BaseApplication.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String url=ApiModel.URI_UPLOADFILE+"?version_info="+URI_VERSIONINFO;
        Log.e("url",url);
        // result always ends with two entries. They are [status code, body] on success, ["-3",
        // read error] if the response can't be read, or ["-1", network failure] if execute throws.
        List<String> result = new ArrayList<String>(2);
        try {
            httppost = new HttpPost(url);
            httppost.setEntity(multipartContent);
            HttpResponse response = mHttpClient.execute(httppost);
            try {
                HttpEntity resEntity = response.getEntity(); // 获取返回的内容
                result.add(String.valueOf(response.getStatusLine().getStatusCode())); // 返回的状态码
                // Uses the charset from the response Content-Type, falling back to UTF-8 when none
                // is given.
                String charSet = EntityUtils.getContentCharSet(resEntity);
                if (charSet == null) {
                    charSet = "UTF-8";
                }
                String content = EntityUtils.toString(resEntity, charSet);
                // A null body becomes a single space so the list still holds two entries.
                if (content == null) {
                    content = " ";
                }
                result.add(content);
            } catch (Exception e) {
                e.printStackTrace();
                result.add("-3");
                result.add("数据读取错误");
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.add("-1");
            result.add("网络连接失败");
        }

        List<String> httpResult = result;
        try {
            String httpCode = httpResult.get(0);
            String httpContent = httpResult.get(1);
            // Code "-3" matches no branch and falls to the last one, so its read-error text
            // becomes the FAIL message.
            if (httpCode.equals("-1")) {
                mReMsg.status = Msg.FAIL;
                mReMsg.msg = "网络连接失败";
            } else if (httpCode.equals("401")) {
                mReMsg.status = Msg.FAIL;
                mReMsg.msg = "用户验证失败，请重新登录";
            } else if (httpCode.equals("200")) {
                mReMsg.status = Msg.OK;
                mReMsg.msg = httpContent;
            } else {
                mReMsg.status = Msg.FAIL;
                mReMsg.msg = httpContent;
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            mReMsg.status = Msg.FAIL;
            mReMsg.msg = "数据读取错误";
        }
        return mReMsg;
    }

    /**
     * @param parameters
     *            参数
     */
    public static File executDownWithProgress(Map<String, String> parameters) {
        // Downloads a file by an authenticated GET to the file URL, with parameters as the query
        // string. It saves the file in the receive folder under the base name of "showname" and
        // returns the File. Returns null on missing credentials, request failure, a non-200 status
        // or a write error.
        DefaultHttpClient mHttpClient = null;
        mHttpClient = new DefaultHttpClient();
        ClientConnectionManager mgr = mHttpClient.getConnectionManager();
        HttpParams params = mHttpClient.getParams();
        mHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(
                params, mgr.getSchemeRegistry()), params);
        String userid = BaseApplication.getInstance().mCurrentUser.getUSERID();
        String password = BaseApplication.getInstance().mCurrentUser.getPASSWORD();
        if (userid != null)
            Log.i("认证账号", userid);
        if (userid == null || password == null) {
            return null;
        }
        BasicCredentialsProvider provider = new BasicCredentialsProvider();
        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(
                userid, password);
        provider.setCredentials(new AuthScope(null, -1, null), credentials);
        mHttpClient.setCredentialsProvider(provider);
        HttpGet httpGet = null;
        String URI_VERSIONINFO=null;
        try {
            URI_VERSIONINFO="1."+ BaseApplication.getInstance().getPackageManager().getPackageInfo(BaseApplication.getInstance().getPackageName(), 0).versionCode+"."+BaseApplication.getInstance().getPackageManager().getPackageInfo(BaseApplication.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String baseUrl = ApiModel.URI_GETFILE;
        // Adds version_info to the caller's map, so it appears in the query string and stays in
        // the map afterwards.
        parameters.put("version_info",URI_VERSIONINFO);
        if (parameters != null) {
            baseUrl += getQueryString(parameters);
        }
        Log.e("Json Request", baseUrl);
        httpGet = new HttpGet(baseUrl);

        HttpResponse res = null;
        try {
            res = mHttpClient.execute(httpGet);
        } catch (Exception e2) {
           e2.printStackTrace();
            return null;
        }
        // mkdir creates only the last directory level; missing parents make it fail, and the write
        // below then throws.
        File fileDir = new File(BaseApplication.getInstance().PATH_FILE_RECEIVE);
        if(!fileDir.exists()){
            fileDir.mkdir();
        }
        // "showname" must be present, or this throws outside any try. getName strips directories,
        // e.g. "a/b/report.PDF" gives "report.PDF".
        String fileName=new File(parameters.get("showname").toString()).getName();
        String pathFileName = BaseApplication.getInstance().PATH_FILE_RECEIVE+fileName;
        // suffName is the lowercased extension from the last dot, e.g. ".pdf", or empty when there
        // is no dot.
        int number=fileName.lastIndexOf(".");
        String suffName="";
        if(number>=0)
        {
             suffName = fileName.substring(number,fileName.length()).toLowerCase();
        }
        File fil=null;
        int i=1;
        try{
            // 文件已存在时依次尝试 name(1).ext、name(2).ext ...
            while(true)
            {
                fil = new File(pathFileName);
                Log.e("文件创建成功",pathFileName);
                if(!fil.exists())
                {
                    break;
                }else
                {
                    if(suffName.length()!=0)
                    {
                        number=fileName.lastIndexOf(".");
                        pathFileName=BaseApplication.getInstance().PATH_FILE_RECEIVE+fileName.substring(0,number);
                    }else
                    {
                        pathFileName =BaseApplication.getInstance().PATH_FILE_RECEIVE+fileName;
                    }
                    // For "report.PDF" the tries are report.PDF, then report(1).pdf,
                    // report(2).pdf, and so on; numbered names take the lowercased extension. A
                    // name with no dot such as "notes" goes to notes(1), notes(2).
                    pathFileName +="("+(i++)+")"+suffName;
                }}

            // The free name is chosen first, but a file is only created once the server has
            // answered 200.
            if (res.getStatusLine().getStatusCode() == 200) {
                InputStream is = res.getEntity().getContent();
                OutputStream os = new FileOutputStream(fil);
                byte[] bs = new byte[1024 * 8];
                int length;
                while ((length = is.read(bs, 0, 1024 * 8)) != -1) {
                    os.write(bs, 0, length);
                }
                is.close();
                os.close();
                Log.e("文件写入成功","输入输出流关闭");
                return fil;
            }
            return null;
        }catch (Exception e){
            e.printStackTrace();
            Log.e("文件下载错误",e.getMessage());
        }
        return null;
    }

    /**
     * Builds "?k1=v1&k2=v2" in map iteration order, or "" for an empty map. The one-argument
     * URLEncoder.encode uses the platform default charset.
     */
    private static String getQueryString(Map<String, String> parameters) {
        StringBuffer param = new StringBuffer();
        int i = 0;
        for (String key : parameters.keySet()) {
            if (i == 0)
                param.append("?");
            else
                param.append("&");
            param.append(key).append("=")
                    .append(URLEncoder.encode(parameters.get(key)));
            i++;
        }
        return param.toString();
    }


}
