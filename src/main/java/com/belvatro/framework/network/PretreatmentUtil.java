/*
 * Turns a Volley response body into plain text in three steps, logging each stage. It decodes the
 * body as UTF-8 and strips the first "data=", then decrypts it if the Encryption header says
 * "true", then unzips it if the Zip header says "true". RequestUtil.REQUEST_VER chooses which
 * decryption routine is used.
 */
package com.belvatro.framework.network;

import com.android.volley.NetworkResponse;
import com.belvatro.framework.system.MyLog;

import java.io.UnsupportedEncodingException;

/**
 * 预处理网络请求返回的数据，类似过滤器
 * 如：解密、解压缩
 */
public class PretreatmentUtil {
	/**
	 * 预处理网络请求返回的数据
	 * @param response
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String PretreatmentResponse(NetworkResponse response) throws UnsupportedEncodingException{
		//解析数据
		String parsed = new String(response.data, "UTF-8");
		//先处理返回的前缀
		parsed = parsed.replaceFirst("data=", "");
		MyLog.e("返回结果", parsed);
		// Both flags stay false when their header is absent. The value must equal "true" exactly,
		// case included.
		boolean isZip = false, isEncryption = false;
		///解析header
		if (response.headers.get("Zip") != null)
			isZip = response.headers.get("Zip").equals("true");
		if (response.headers.get("Encryption") != null)
			isEncryption = response.headers.get("Encryption").equals("true");
		// Decryption runs before unzipping, so a body marked Zip but not Encryption is unzipped as
		// it arrived.
		if(isEncryption){
			if(RequestUtil.REQUEST_VER > 2){
				parsed = RequestUtil.getDecryptedDataSimple(parsed);
			}else{
				parsed = RequestUtil.getDecryptedData(parsed);
			}
		}
		MyLog.e("解密结果", parsed);
		//再解压缩
		if (isZip) {
			parsed = RequestUtil.getUnzipData(parsed);
		}
		MyLog.e("解压缩结果", parsed);
		return parsed;
	}
}
