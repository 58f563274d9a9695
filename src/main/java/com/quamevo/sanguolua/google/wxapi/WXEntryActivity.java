/*
 * Receives WeChat SDK callbacks. onCreate builds the static IWXAPI with WX_APPKEY and hands it the
 * launching intent, while onNewIntent passes later intents to Sanguo.api. Share responses are
 * reported to Sanguo.sActivity, after which the activity finishes.
 */
package com.quamevo.sanguolua.google.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.quamevo.sanguolua.Sanguo;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * App id passed to WXAPIFactory each time the activity is created.
     */
    public static String WX_APPKEY = "YOUR_WX_APP_ID";

	public static IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.e("leo_k", "WXEntryActivity------------");
		
		api = WXAPIFactory.createWXAPI(this, WX_APPKEY, true);
		api.handleIntent(this.getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// setIntent runs first so getIntent returns the new intent; dispatch uses Sanguo's api,
		// not this class's.
		Sanguo.api.handleIntent(getIntent(), this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		// Incoming requests are accepted and ignored.
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
	    // Send failure, denied authorization and user cancel each show a share-failed alert.
	    // ERR_OK invokes the weixinSuccess callback with an empty argument, and any other code
	    // falls through to finish.
	    switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_SENT_FAILED: {
			Log.e("leo_k", "errCode = ERR_SENT_FAILED");
			Sanguo.sActivity.showDialog("分享失败", "微信分享失败！");
			break;
		}
        case BaseResp.ErrCode.ERR_AUTH_DENIED: {
        	Log.e("leo_k", "errCode = DENIED");
        	Sanguo.sActivity.showDialog("分享失败", "无法分享，授权有误！");
            break;
        }
        case BaseResp.ErrCode.ERR_OK: {
        	Log.e("leo_k", "errCode = OK");
        	Sanguo.sActivity.doCallbackByName("weixinSuccess", "");
        	break;
        }
        case BaseResp.ErrCode.ERR_USER_CANCEL: {
        	Log.e("leo_k", "errCode = CANCEL");
        	Sanguo.sActivity.showDialog("分享失败", "用户取消！");
        	break;
        }
	    }
	    
	    // Runs for every response, so the activity does not stay on screen after a result.
	    this.finish();
	}
}
