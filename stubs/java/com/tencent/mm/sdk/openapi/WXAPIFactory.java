package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK (not served by any registry; the WeChat service is not rebuilt): its
 * IWXAPI reads the response that WeChat puts in an intent's extras.
 */
public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("_wxapi_command_type")) {
					return false;
				}
				// Unlike WeChat's SDK, any command gives a plain BaseResp.
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_OK);
				resp.errStr = intent.getStringExtra("_wxapi_baseresp_errstr");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
