/*
 * Sells a single lossless song through the Alipay client. payLosslessSong checks the OAuth token
 * and the login, asks the music server for an order on a pool thread, and hands the order string
 * to MobileSecurePayer in the job's post-run step. The payer answers through onFinish, which
 * parses the result status. On success a second server call confirms the payment before the
 * listener hears of it. One shared instance holds the first context it was given and a single
 * listener; handleResult drops results while no listener is set.
 */
package com.baidu.music.payment.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.baidu.music.SDKEngine;
import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.login.LoginManager;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.VirtualObject;
import com.baidu.music.oauth.OAuthHelper;
import com.baidu.music.oauth.OAuthToken;
import com.baidu.utils.LogUtil;
import com.baidu.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class LosslessPaymentManager implements MobileSecurePayer.PayCallback{
	private static final String TAG = "LosslessPaymentManager";
	private static LosslessPaymentManager manager;
	private LosslessPaymentListener listener;
	private Context context;
	/**
	 * Values of the resultStatus field in the payer's result string; handleResult turns them into
	 * listener codes.
	 */
	private static final String NETWORK_ERROR = "6002";
	private static final String UNKNOW_ERROR = "4000";
	private static final String USER_CANCEL = "6001";
	private static final String PAYMENT_SUCCESS = "9000";

	//服务器接口地址
	public static final String server_url = "https://msp.alipay.com/x.htm";

	private LosslessPaymentManager(Context context) {
		this.context = context;
	}


	public void registerPaymentListener(LosslessPaymentListener listener){
		this.listener = listener;
	}

	public void unregisterPaymentListener(){
		this.listener = null;
	}

	/**
	 * The fast path skips locking once the instance exists, and the recheck inside the lock stops
	 * two racing callers from building two instances; the context argument is ignored after the
	 * first call.
	 */
	public static LosslessPaymentManager getInstance(Context context) {
		if (manager != null) {
			return manager;
		}else{
			synchronized (LosslessPaymentManager.class) {
				if (manager == null) {
					manager = new LosslessPaymentManager(context);
				}
			}
			return manager;
		}
	}

	/**
	 * Blocking call, made only from the pool job in payLosslessSong; the server response fills
	 * obj, whose orderInfo becomes the string given to the payer, and appid is null when no token
	 * is stored.
	 */
	private String buyLosslessSong(final String songId){
		VirtualObject obj = new VirtualObject( );
		String url = "https://openapi.baidu.com/rest/2.0/music/lossless/buysong?";
		HashMap< String, String> params = new HashMap<String, String>( );
		params.put( "song_id", songId );
		params.put( "partner_type",
				"sdk" );
		params.put( "appid", getClientId() );
		try {
			params.put( "partner_model",URLEncoder.encode(Build.MODEL, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		DataAcquirer<VirtualObject> acquirer = new DataAcquirer< VirtualObject>( );
		acquirer.acquire( context, url, params, obj, 0L, 3 );
		return obj.orderInfo;
	}

	private boolean payCallBackSync(String content) {
		VirtualObject obj = new VirtualObject( );
		String url = "https://openapi.baidu.com/rest/2.0/music/lossless/paycallback?";
		HashMap< String, String> params = new HashMap<String, String>( );
		params.put( "content", content );
		params.put( "appid", getClientId() );
		params.put( "partner_type",
				"sdk" );
		try {
			params.put( "partner_model",URLEncoder.encode(Build.MODEL, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		DataAcquirer<VirtualObject> acquirer = new DataAcquirer< VirtualObject>( );
		acquirer.acquire( context, url, params, obj, 0L, 3 );
		// Confirmation counts only when the server's error code is exactly 50000.
		return obj.getErrorCode() == 50000;
	}


	/**
	 * Confirms off the calling thread and reports 1 or -8 in onPostRun; the returned true says
	 * nothing about the outcome.
	 */
	private boolean payCallBack(final String content){
		Job job = new Job( ) {
			boolean isOk = false;
			@Override
			protected void run( ) {
				isOk = payCallBackSync(content);
			}
			@Override
			protected void onPostRun( ) {
				if(isOk){
					listener.onGetResult(1);//支付成功
				}else{
					listener.onGetResult(-8);//其他
				}
			}
		};
		DataRequestThreadPool.submit( job );
		return true;
	}


	/** 充值无损音乐包
	 * @param songId 歌曲ID
	 * @param activity 发起支付的Activity
	 */
	public void payLosslessSong(final String songId,final Activity activity){
		// A token whose validate result is zero or below is reported to the SDK engine's interface
		// and nothing else happens, so the activity check comes only after it.
		if(isValid(context)){
			if (activity == null)
				throw new IllegalArgumentException("param: activity is null");

			if(LoginManager.getInstance(activity.getApplicationContext()).validate() < 0){
				if (listener != null) {
					listener.onGetResult(-6);//用户没有登录
				}
			}else{
				MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(context);
				boolean isMobile_spExist = mspHelper.detectMobile_sp();
				// Without the payment service the request ends with a log line and the listener is
				// never called.
				if(!isMobile_spExist){
					LogUtil.debug(TAG, "service is not install");
				}else{
					Job job = new Job( ) {
						String orderInfo;
						@Override
						protected void run( ) {
							orderInfo = buyLosslessSong(songId);
						}
						@Override
						protected void onPostRun( ) {
							MobileSecurePayer msp = new MobileSecurePayer();
							msp.pay(orderInfo, LosslessPaymentManager.this, activity);
						}
					};
					DataRequestThreadPool.submit( job );
				}

			}
		}
	}

	private void handleResult(String result){
		LogUtil.debug(TAG, "handleResult result = "+result);
		if(listener == null){
			LogUtil.debug(TAG, "handleResult the listener is null");
			return;
		}
		if(StringUtils.isBlank( result )){
			listener.onGetResult(-8);//其他
		}else{
			String tradeStatus = "resultStatus={";
			// The status starts 14 characters past "resultStatus=" and ends before "};memo=": for
			// "resultStatus={9000};memo={}" that is substring(14, 18), giving "9000"; both markers
			// must be present because the indexes go straight into substring.
			int imemoStart = result.indexOf("resultStatus=");
			imemoStart += tradeStatus.length();
			int imemoEnd = result.indexOf("};memo=");
			tradeStatus = result.substring(imemoStart, imemoEnd);
			if (tradeStatus.equals(PAYMENT_SUCCESS)) {//判断交易状态码，只有等于9000时才表示交易成功
				payCallBack(result);
			}else if (tradeStatus.equals(USER_CANCEL)){
				listener.onGetResult(-9);//用户取消购买
			}else if (tradeStatus.equals(NETWORK_ERROR)){
				listener.onGetResult(-7);//网络不可达
			}else{
				listener.onGetResult(-8);//其他
			}
		}
	}

	@Override
	public void onFinish(String result) {
		handleResult(result);
	}

	private String getClientId(){
		OAuthToken token = OAuthHelper.getToken( context, "user_implicit_grant_token" );
		if(token != null){
			return token.getClientId();
		}
		return null;
	}

	private boolean isValid(Context context){
		if(OAuthHelper.validate(context, "user_implicit_grant_token") <= 0){
			SDKEngine.getInstance().getInterface().onAccountTokenInvalid();
			return false;
		}
		return true;
	}

	public interface LosslessPaymentListener{
		void onGetResult(int status);
	}
}
