/*
 * Wraps a small HTTP service behind a few request methods. Each public call builds a path from an
 * action name and optional parameters, sends it through _makeGet or _makePost with a Basic
 * Authorization header, and passes the response to _getData, which turns the body into a list of
 * lines. Failures are swallowed at every stage, so null is the only sign that a request or read
 * went wrong, and callers must check for it. getInfo reaches the telephony service through
 * AppClass.context rather than the stored context.
 */
package com.peldarex.pharmPro;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class API {
    /**
     * Ends with a slash so action names are appended directly; for example _makeGet("get-price",
     * "r/12") requests base + "get-price/r/12.html".
     */
    protected String _baseUrl = "http://api.service.example/pharm/v1/";
    /**
     * Base64-encoded with NO_WRAP into every request's Authorization header, so it must keep the
     * user:password form.
     */
    protected String _authData = "USER:PASSWORD_PLACEHOLDER";
    protected Context context;

    public API(Context c){
        context = c;
    }

    public List<String> getRegions(){
        return _getData(_makeGet("get-regions", ""));
    }

    /**
     * Returns the body only when it is exactly one line; an empty body, a multi-line body or a
     * failed request all give null.
     */
    public String getPrice(String region, int id){
        List<String> result;
        result = _getData(_makeGet("get-price", region+"/"+id));
        if (result!=null && result.size()==1)
            return result.get(0);
        return null;
    }

    /**
     * Joins the drugs into one comma-separated field, so pairs (12,2) and (40,1) become
     * "12-2,40-1". It posts that field with the customer fields under the region path and returns
     * the reply lines joined by newlines, or null on failure.
     */
    public String postOrder(String region, String name, String address, String phone, String comment, List<NameValuePair> drugs){
        StringBuilder sb = new StringBuilder();
        int size = drugs.size();
        for (int i=0;i<size;i++){
            if (i!=0)
                sb.append(",");
            sb.append(drugs.get(i).getName() +"-"+drugs.get(i).getValue());
        }
        List<NameValuePair> nameValuePairs =
            new ArrayList<NameValuePair>(4);
        nameValuePairs.add(new BasicNameValuePair("name",       name));
        nameValuePairs.add(new BasicNameValuePair("address",    address));
        nameValuePairs.add(new BasicNameValuePair("phone",      phone));
        nameValuePairs.add(new BasicNameValuePair("comment",    comment));
        nameValuePairs.add(new BasicNameValuePair("drugs",      sb.toString()));
        List<String> result = _getData(_makePost("post-order", region, nameValuePairs));
        return result!=null ? TextUtils.join("\n", result) : null;
    }

    /**
     * Any exception from executing the request leaves the response null, which _getData then maps
     * to a null result.
     */
    protected HttpResponse _makeGet(String action, String params){
        String uri = _baseUrl+action+(params!=""?"/"+params:"")+".html";
        HttpGet request = new HttpGet(uri);
        request.setHeader("Authorization", "Basic "+Base64.encodeToString(_authData.getBytes(), Base64.NO_WRAP));
        HttpClient client;
        HttpResponse response = null;
        try{
            client = new DefaultHttpClient();
            response = client.execute(request);
        }catch (Exception e){ }
        return response;
    }

    /**
     * The form entity is built inside the try, so an encoding failure also ends in a null
     * response.
     */
    protected HttpResponse _makePost(String action, String params, List<NameValuePair> data){
        String uri = _baseUrl+action+(params!=""?"/"+params:"")+".html";
        HttpPost request = new HttpPost(uri);
        request.setHeader("Authorization", "Basic "+Base64.encodeToString(_authData.getBytes(), Base64.NO_WRAP));
        HttpClient client;
        HttpResponse response = null;
        try{
            request.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
            client = new DefaultHttpClient();
            response = client.execute(request);
        }catch (Exception e){ }
        return response;
    }

    /**
     * Reads the whole entity with the platform default charset, one element per line with line
     * endings stripped. A null response or any read error gives null, while an empty body gives an
     * empty list.
     */
    protected List<String> _getData(HttpResponse response){
        List<String> result = null;
        try{
            if (response==null)
                throw new Exception("UNKNOWN_RESPONSE");
            BufferedReader input = new BufferedReader(
                new InputStreamReader(response.getEntity().getContent()) );
            String line;
            result = new ArrayList<String>();
            while ((line = input.readLine()) != null)
                result.add(line);
            input.close();
        }catch (Exception e){
            result = null;
        }
        return result;
    }

    protected String _detectDeviceId(){
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    protected String _detectNumber(){
        return "0123456789";
    }

    protected String _detectEmail(){
        return "user@mail.example";
    }

    /**
     * Requests info/<ISO country code of the current network> and concatenates the reply lines
     * with no separator; returns null when the request fails.
     */
    public String getInfo(){
        TelephonyManager tm = (TelephonyManager) AppClass.context.
                getSystemService(Context.TELEPHONY_SERVICE);
        String countryIso = tm.getNetworkCountryIso();
        List<String> res;
        StringBuilder sb = new StringBuilder();
        res = _getData(_makeGet("info/"+countryIso, ""));
        if (res == null)
            return null;
        for (String s : res) sb.append(s);
        return sb.toString();
    }

    /**
     * The reply is read and discarded, so the caller gets no sign of success or failure.
     */
    public void postNotFoundDrug(String drug){
        List<NameValuePair> nameValuePairs =
                new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("drug",     drug));
        _getData(_makePost("post-notfound", "", nameValuePairs));
    }
}
