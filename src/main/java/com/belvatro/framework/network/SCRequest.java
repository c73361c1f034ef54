/*
 * A Volley POST request that sends RequestUtil.URL a single form field, "data". That field holds
 * the Gson JSON of b_params, compressed and then encrypted when the flags ask for it, and the
 * headers come from RequestUtil's static state. Callers chain addParam, addParamWithoutCommon or
 * setResponseLabel before queuing the request. getParams serializes the map when Volley asks for
 * the body. parseNetworkResponse reads a "status" field from the response. A 3xx refreshes the key
 * and fails, any other non-200 falls back to the cache entry under the request id, and 200
 * deserializes the labelled member into mClass.
 */
package com.belvatro.framework.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.belvatro.framework.system.MyLog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SCRequest<T> extends Request<T> {

    protected Response.Listener<T> mListener;
    /**
     * Both flags default to false here, but every constructor sets them, and the shorter ones pass
     * true.
     */
    protected boolean mNeedZip = false;
    protected boolean mNeedEncryption = false;
    protected Class<T> mClass;
    protected Gson mGson;
    /**
     * Called only when a response produces no typed result.
     */
    protected InternalSuccessProcessor mProcessor;
    protected String mDataString = "";
    protected Map<String, String> params = new HashMap<String, String>();
    /**
     * Raw map whose values may be any object. Gson serializes it in insertion order.
     */
    protected LinkedHashMap b_params = new LinkedHashMap();
    /**
     * The JSON member taken from a 200 response. A null label, or a member the response lacks,
     * gives no typed result.
     */
    private String responseLabel = "response";
    protected String mRequestID;

    public SCRequest(String requestID, boolean needZip, boolean needEncryption,
                     Class<T> jsonClass, Response.Listener<T> listener,
                     Response.ErrorListener errorListener) {
        // The URL is captured here, so changing RequestUtil.URL later does not affect this
        // request.
        super(Method.POST, RequestUtil.URL, errorListener);
        mGson = new Gson();
        mClass = jsonClass;
        mListener = listener;
        mRequestID = requestID;
        mNeedZip = needZip;
        mNeedEncryption = needEncryption;
    }

    public SCRequest(String requestID, Class<T> jsonClass,
                     Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(requestID, true, true, jsonClass, listener, errorListener);
    }

    public SCRequest(String requestID, boolean needZip, boolean needEncryption,
                     Response.ErrorListener errorListener) {
        // With no class and no listener, a successful response only carries the status, and
        // deliverResponse drops it.
        this(requestID, needZip, needEncryption, null, null, errorListener);
    }

    /**
     * 默认压缩并加密
     */
    public SCRequest(String requestID, Response.ErrorListener errorListener) {
        this(requestID, true, true, null, null, errorListener);
    }

    public SCRequest(String requestID,
                     Response.ErrorListener errorListener, InternalSuccessProcessor processor) {
        this(requestID, errorListener);
        mProcessor = processor;
    }

    public SCRequest(String requestID, boolean needZip, boolean needEncryption,
                     Class<T> jsonClass, Response.Listener<T> listener, Response.ErrorListener errorListener, InternalSuccessProcessor processor) {
        this(requestID, needZip, needEncryption, jsonClass, listener, errorListener);
        mProcessor = processor;
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Charset", "UTF-8");
        headers.put("RequestVer", String.valueOf(RequestUtil.REQUEST_VER));
        headers.put("RequestID", mRequestID);
        headers.put("Zip", String.valueOf(mNeedZip));
        headers.put("Encryption", String.valueOf(mNeedEncryption));
        headers.put("UserID", RequestUtil.USER_ID);
        // Needs RequestUtil.Init to have run first. Otherwise getCommonParams returns null and
        // this throws NullPointerException.
        headers.put("ClientInfo", RequestUtil.getCommonParams().toStringForHeader());
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            MyLog.e("Header", "Key = " + entry.getKey() + ", Value = " + entry.getValue());
        }
        return headers;
    }

    public SCRequest addParam(String key, Object value) {
        // Re-putting "common" on every call keeps its first position, because LinkedHashMap keeps
        // a key's position when its value is replaced.
        b_params.put("common", RequestUtil.getCommonParams());
        return addParamWithoutCommon(key, value);
    }

    public SCRequest addParamWithoutCommon(String key, Object value) {
        b_params.put(key, value);
        return this;
    }

    public SCRequest setResponseLabel(String label) {
        responseLabel = label;
        return this;
    }

    protected String preproccessDatastring(String dataString) {
        MyLog.e("原始：", dataString);
        // Compression runs before encryption. With REQUEST_VER 3 and both flags set, the order is
        // JSON, then getZipData, then getEncryptedDataSimple. A failing step yields "", which the
        // next step still receives.
        if (mNeedZip) {
            dataString = RequestUtil.getZipData(dataString);
            MyLog.e("压缩后：", dataString);
        }
        if (mNeedEncryption) {
            if(RequestUtil.REQUEST_VER > 2){
                dataString = RequestUtil.getEncryptedDataSimple(dataString);
            }else{
                dataString = RequestUtil.getEncryptedData(dataString);
            }
            MyLog.e("加密后：", dataString);
        }
        return dataString;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Rebuilt from the current b_params on each call, so parameters added before Volley reads
        // the body are included.
        mDataString = preproccessDatastring(mGson.toJson(b_params));
        params.put("data", mDataString);
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = PretreatmentUtil.PretreatmentResponse(response);
            String jsonEntity = "";
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = jsonParser.parse(jsonString).getAsJsonObject();
            // A response without "status" throws NullPointerException here. The outer catch turns
            // it into a plain RequestException.
            int status = jsonObject.get("status").getAsInt();
            if (status >= 300 && status < 400) {
                RequestManager.getInstance().refreshKey();
                throw new RequestException(status);
            } else if (status != 200) {
                // For a status such as 500, the request succeeds with cached data stored under
                // mRequestID if there is any, and fails with that status if there is none.
                if (RequestManager.getInstance().getCache().get(mRequestID) == null) {
                    throw new RequestException(status);
                }
                jsonEntity = new String(RequestManager.getInstance().
                        getCache().get(mRequestID).data);
            } else {
                if ("0001".equals(mRequestID)) {
                    // toString gives the JSON form, so the surrounding quotes are stripped before
                    // the id is saved.
                    String userId = jsonObject.get("userId").toString().replaceAll("\"", "");
                    MyLog.e("UserID", userId);
                    RequestUtil.saveUserId(userId);
                }
                if (responseLabel != null && jsonObject.has(responseLabel)) {
                    jsonEntity = jsonObject.get(responseLabel).toString();
                } else {
                    jsonEntity = null;
                }
            }
            // Cached data from a non-200 response is also parsed and re-cached here with
            // CACHE_TIME.
            if (mClass != null && jsonEntity != null) {
                Cache.Entry entry = CustomHttpHeaderParser
                        .parseCacheHeaders(response, jsonEntity, RequestUtil.CACHE_TIME);
                return Response.success(mGson.fromJson(jsonEntity, mClass), entry);
            } else if (mProcessor != null) {
                mProcessor.onSuccess();
            }
            // The Integer status is passed as T without checking, and no cache entry is stored.
            return Response.success((T) (Object) status, null);
        } catch (RequestException re) {
            return Response.error(re);
        } catch (Exception e) {
            return Response.error(new RequestException());
        }
    }

    // 缓存按请求id存取，见parseNetworkResponse中非200时的读取
    @Override
    public String getCacheKey() {
        return mRequestID;
    }

    @Override
    protected void deliverResponse(T response) {
        // Null for the constructors that take no listener, so the result is then discarded.
        if (mListener != null)
            mListener.onResponse(response);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    /**
     * Runs inside parseNetworkResponse, which Volley calls on a network dispatcher thread, not the
     * main thread.
     */
    public interface InternalSuccessProcessor {
        public void onSuccess();
    }
}
