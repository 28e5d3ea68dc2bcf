/*
 * Process-wide helper for blocking HTTP calls on Apache HttpClient. GET and form POST return the
 * response body as a string, and a separate GET streams its body into a file. Every request builds
 * its own DefaultHttpClient with fixed timeouts and shuts its connection manager down afterwards,
 * so nothing is pooled between calls. doGet and doPost report any failure as null. The map-taking
 * doGet builds a query string and hands it to the plain doGet.
 */
package com.talderio.net;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * @Description: 1、以post方式提交，向url发送post参数请求获取网络信息
 * 2、以get方式提交，向url发送get参数请求获取网络信息
 * 3、下载文件
 */
@SuppressWarnings("deprecation")
public class HttpClientHelper {
    /**
     * Kept from the first initHelper call; later calls do not replace it.
     */
    private Context mContext;
    private static HttpClientHelper helper;
    private Handler mHandler;

    private HttpClientHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Creates the singleton on the first call only. Call it before getInstance, which returns null
     * until then.
     */
    public static void initHelper(Context context) {
        if (helper == null) {
            helper = new HttpClientHelper(context);
        }

    }

    public static HttpClientHelper getInstance() {
        return helper;
    }


    /**
     * get方式提交，向url发送请求获取网络信息
     *
     * @param url
     *            {String} 提交的url
     * @param encoder
     *            {String} 编码
     *
     * @return 网络返回信息
     */
    public String doGet(String url, String encoder) {
        // Starts empty, so a response with no entity yields an empty string. Any exception,
        // timeouts included, turns the result into null.
        String strRtn = "";
        HttpClient httpclient = new DefaultHttpClient();

        // Timeouts are in milliseconds: 15 s to connect and 20 s of socket silence while reading.
        httpclient.getParams().setParameter("http.connection.timeout", 15000);
        httpclient.getParams().setParameter("http.socket.timeout", 20000);
        try {

            HttpGet httpRequest = new HttpGet(url);

            HttpResponse response = httpclient.execute(httpRequest);


            response.getStatusLine().getStatusCode();


            HttpEntity resEntity = response.getEntity();

            if (resEntity != null) {
                // Decodes the whole body with the charset named by encoder.
                strRtn = EntityUtils.toString(resEntity, encoder);
            }

        } catch (Exception e) {
            strRtn = null;

        } finally {
            // Shut down after each call, whether it succeeded or not, because every call builds
            // its own client.
            httpclient.getConnectionManager().shutdown();
        }
        return strRtn;
    }

    public String doGet(String httpUrl, HashMap<String, String> params,
                        String encoder) throws Exception {
        // Appends the encoded query, so {q=a b} gives httpUrl?q=a%20b. An empty map leaves a bare
        // trailing question mark.
        return doGet(httpUrl + "?" + getParamString(params), encoder);
    }


    public String doPost(String url, Map<String, String> params,
                         String encoder) {
        String strRtn = "";
        HttpClient httpclient = new DefaultHttpClient();

        httpclient.getParams().setParameter("http.connection.timeout", 15000);
        httpclient.getParams().setParameter("http.socket.timeout", 20000);
        try {

            // Each map entry becomes one form field, sent URL-encoded in the given charset. A null
            // map throws inside the try, so the method returns null.
            List<NameValuePair> formParams = new ArrayList<NameValuePair>();

            for (Map.Entry<String, String> entry : params.entrySet()) {
                formParams.add(new BasicNameValuePair(entry.getKey(), entry
                        .getValue()));
            }
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams,
                    encoder);

            HttpPost request = new HttpPost(url);
            request.setEntity(entity);

            HttpResponse response = httpclient.execute(request);

            response.getStatusLine().getStatusCode();

            HttpEntity resEntity = response.getEntity();

            if (resEntity != null) {
                strRtn = EntityUtils.toString(resEntity, encoder);
            }

        } catch (Exception e) {

            strRtn = null;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return strRtn;
    }



    public void downloadFile(String url, String fileSavePath) {
        HttpClient httpclient = new DefaultHttpClient();

        // Longer limits than the string requests: 20 s to connect and 30 s per read.
        httpclient.getParams().setParameter("http.connection.timeout", 20000);
        httpclient.getParams().setParameter("http.socket.timeout", 30000);
        try {

            HttpGet httpRequest = new HttpGet(url);

            HttpResponse response = httpclient.execute(httpRequest);

            // Only a file that was found is saved; an error page is not.
            if (response.getStatusLine().getStatusCode() != 200) {
                return;
            }

            HttpEntity resEntity = response.getEntity();

            if (resEntity != null) {
                // Stops once the declared length has been read; with a length of 2500 the reads
                // can be 1024, 1024 and 452. An unknown length is -1, so in that case the loop
                // runs to the end of the stream.
                long length = resEntity.getContentLength();
                InputStream is = resEntity.getContent();
                FileOutputStream fileOutputStream = null;
                if (is != null) {
                    // FileOutputStream truncates any existing file at this path.
                    File file = new File(fileSavePath);
                    fileOutputStream = new FileOutputStream(file);
                    byte[] buf = new byte[1024];
                    int ch = -1;
                    int count = 0;
                    while ((ch = is.read(buf)) != -1) {
                        fileOutputStream.write(buf, 0, ch);
                        count += ch;
                        if (length == count)
                            break;
                    }
                }
                fileOutputStream.flush();
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }

        } catch (Exception e) {

        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }

    /***
     * @Description: 拼凑get方式参数
     */
    private String getParamString(HashMap<String, String> params) {
        // Joins Uri-encoded key=value pairs with & and drops the final one, so {k=a&b} gives
        // k=a%26b. Pair order follows HashMap iteration, not insertion order.
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            content.append(Uri.encode(entry.getKey()) + "=" + Uri.encode(entry.getValue())
                    + "&");
        }
        String strContent = content.toString();
        if (strContent.length() == 0) {
            return strContent;
        }
        return strContent.substring(0, strContent.length() - 1);
    }


}
