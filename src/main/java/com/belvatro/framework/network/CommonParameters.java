/*
 * Gathers device, app and network facts for outgoing requests from the plugin's application
 * context and platform Build fields, at construction time only. It renders them either as Gson
 * JSON of the public fields or as a short pipe-separated header string.
 */
package com.belvatro.framework.network;

import android.os.Build;

import com.belvatro.framework.utils.SystemTool;
import com.belvatro.framework.utils.SystemUtil;
import com.google.gson.Gson;

import java.util.ArrayList;

import meri.pluginsdk.PiApplicationContext;
import meri.pluginsdk.PluginContext;

import tmsdk.common.utils.NetworkUtil;

public class CommonParameters extends GsonEntity {

	/**
	 * These placeholders are overwritten by the constructor, as is net_name.
	 */
	public String 	IMEI 			= "1";
	public String 	market_channel 	= "2";
	public String 	product_model 	= "3";
	public String 	manufacturer	= "4";
	public String 	sdk_version		= "5";
	public String 	vname			= "6";
	public String 	vcode			= "7";
	public String 	net_type		= "8";
	
	public int net_name = 1;
	public String id_ext = "";

	/**
	 * Gets Build.MODEL, while product_model gets Build.PRODUCT.
	 */
	public String product_model_2 = "";
	public String IMSIS = "";

	/**
	 * piContext.getPiInstance() must be non-null, and SystemUtil.getImsi must return a list, since
	 * isEmpty is called on it.
	 */
	public CommonParameters(PluginContext piContext){
		PiApplicationContext piApplicationContext = piContext.getPiInstance().getPiApplicationContext();
		product_model_2 = Build.MODEL;
		product_model = Build.PRODUCT;
		manufacturer = Build.MANUFACTURER;
		sdk_version = String.valueOf(Build.VERSION.SDK_INT);
		vname = SystemUtil.getVersionNM(piApplicationContext);
		vcode = String.valueOf(SystemUtil.getVersionCD(piApplicationContext));
		IMEI = SystemUtil.getIMEI(piApplicationContext);
		market_channel = SystemTool.getChannel(piApplicationContext);
		net_type = NetworkUtil.getNetworkType().toString();
		net_name = SystemUtil.getDefaultOperator(piApplicationContext);
		id_ext = SystemUtil.getExtId(piContext);
		
		// 最多取前两个IMSI，用"|"分隔
		ArrayList<String> imsi = SystemUtil.getImsi(piApplicationContext);
		// For IMSIs ["a", "b", "c"] the result is "a|b". A single entry gives "a", and an empty
		// list leaves "".
		if(!imsi.isEmpty()){
			IMSIS = imsi.get(0);
			if(imsi.size() > 1){
				IMSIS = IMSIS + "|" + imsi.get(1);
			}
		}
	}
	
	@Override
	public String toString() {
		Gson gson = new Gson();
		// The class is passed explicitly, so Gson serializes exactly the fields declared for
		// CommonParameters.
		return gson.toJson(this, CommonParameters.class);
	}
	
	public String toStringForHeader(){
		StringBuilder sb = new StringBuilder();
		// With channel "x", vcode "12", net_type "CT_WIFI" and net_name 1, this yields
		// "c|x|v|12|nt|CT_WIFI|sp|1".
		sb.append("c").append("|").append(market_channel).append("|")
			.append("v").append("|").append(vcode).append("|")
			.append("nt").append("|").append(net_type).append("|")
			.append("sp").append("|").append(net_name);
		return sb.toString();
	}
}
