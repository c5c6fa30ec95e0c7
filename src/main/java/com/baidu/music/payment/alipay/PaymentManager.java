/*
 * Sells monthly products through the Alipay client. getProducts loads the product list on a pool
 * thread and returns it to a caller-supplied listener. pay checks the login, fetches an order
 * string for the chosen product's month on a pool thread, and starts MobileSecurePayer from the
 * job's post-run step. The payer reports through onFinish. A success status is then checked
 * against the server before the registered PaymentListener gets 1 or -8, and the other statuses
 * are mapped to codes at once. A single shared instance keeps the first context passed to
 * getInstance, and every request reads the one listener field.
 */
package com.baidu.music.payment.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.login.LoginManager;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.Product;
import com.baidu.music.model.ProductList;
import com.baidu.music.model.VirtualObject;
import com.baidu.music.oauth.OAuthHelper;
import com.baidu.music.oauth.OAuthToken;
import com.baidu.utils.LogUtil;
import com.baidu.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class PaymentManager implements MobileSecurePayer.PayCallback{
	private static final String TAG = "PaymentManager";
	private static PaymentManager manager;
	private PaymentListener listener;
	private Context context;
	private static final String NETWORK_ERROR = "6002";
	private static final String UNKNOW_ERROR = "4000";
	private static final String USER_CANCEL = "6001";
	private static final String PAYMENT_SUCCESS = "9000";

	public static final String server_url = "https://msp.alipay.com/x.htm";//服务器接口地址

	private PaymentManager(Context context) {
		this.context = context;
	}


	/**
	 * Double-checked creation; once the instance exists, later calls return it and ignore their
	 * context argument.
	 */
	public static PaymentManager getInstance(Context context) {
		if (manager != null) {
			return manager;
		}else{
			synchronized (PaymentManager.class) {
				if (manager == null) {
					manager = new PaymentManager(context);
				}
			}
			return manager;
		}
	}

	/**
	 * This listener is separate from the registered PaymentListener and is null-checked before
	 * use; the list is built on the pool thread and delivered in onPostRun.
	 */
	public void getProducts(final GetProductListener listener){
		Job job = new Job( ) {
			ProductList productList;

			@Override
			protected void run( ) {
				productList = getProductListSync();
			}

			@Override
			protected void onPostRun( ) {
				if(listener != null){
					listener.onGetProducts(productList);
				}
			}
		};

		DataRequestThreadPool.submit( job );
	}

	/**
	 * Blocking request; partner is the stored token's client id, or null when no token exists.
	 */
	private ProductList getProductListSync(){
		ProductList productList = new ProductList();
		String url = "https://openapi.baidu.com/rest/2.0/music/pay/product?";
		DataAcquirer<ProductList> acquirer = new DataAcquirer< ProductList>( );
		HashMap< String, String> params = new HashMap<String, String>( );
		params.put( "back", "pass" );
		params.put( "from", "music_sdk" );
		params.put( "partner_type",
				"sdk" );
		params.put( "partner", getClientId());
		try {
			params.put( "partner_model",URLEncoder.encode(Build.MODEL, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The cast relies on acquire returning the ProductList passed in or one of the same type.
		return (ProductList) acquirer.acquire(context, url, params, productList, 0L, 3);
	}

	private String getClientId(){
		OAuthToken token = OAuthHelper.getToken( context, "user_implicit_grant_token" );
		if(token != null){
			return token.getClientId();
		}
		return null;
	}

	/**
	 * Only the product's month goes to the server, which returns the order string later handed to
	 * the payer.
	 */
	private String getOrderInfoSync(Product product){
		VirtualObject obj = new VirtualObject( );
		String url = "https://openapi.baidu.com/rest/2.0/music/pay/trade?";
		HashMap< String, String> params = new HashMap<String, String>( );
		params.put( "back", "pass" );
		params.put( "from", "music_sdk" );
		params.put( "partner_type",
				"sdk" );
		params.put( "month", product.month);
		params.put( "partner", getClientId());
		try {
			params.put( "partner_model",URLEncoder.encode(Build.MODEL, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		DataAcquirer<VirtualObject> acquirer = new DataAcquirer< VirtualObject>( );
		acquirer.acquire( context, url, params, obj, 0L, 3 );
		return obj.orderInfo;
	}


	/**
	 * 生成商户订单号
	 *
	 */
	String getOutTradeNo() {
		// Ten date digits plus the text of a random int, cut to 15 characters: "0315142530" +
		// "-1234567890" gives "0315142530-1234". A random value shorter than five characters, such
		// as 7, leaves the string under 15 and substring throws.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",Locale.getDefault());
		Date date = new Date();
		String strKey = format.format(date);

		Random r = new Random();
		strKey = strKey + r.nextInt();
		strKey = strKey.substring(0, 15);
		return strKey;
	}

	/**
	 * Runs the server check off the calling thread and reports 1 or -8 in onPostRun; the returned
	 * true says nothing about the check itself.
	 */
	private boolean checkSign(final String info){
		Job job = new Job( ) {
			boolean isOk = false;
			@Override
			protected void run( ) {
				isOk = checkSignSync(info);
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

	/**
	 * Sends the whole payer result string as content, and passes only when the server's error code
	 * is exactly 50000.
	 */
	private boolean checkSignSync(String content) {
		VirtualObject obj = new VirtualObject( );
		String url = "https://openapi.baidu.com/rest/2.0/music/pay/callback?";
		HashMap< String, String> params = new HashMap<String, String>( );
		params.put( "back", "pass" );
		params.put( "from", "music_sdk" );
		params.put( "partner_type",
				"sdk" );
		params.put( "content", content);
		params.put( "partner", getClientId());
		try {
			params.put( "partner_model",URLEncoder.encode(Build.MODEL, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		DataAcquirer<VirtualObject> acquirer = new DataAcquirer< VirtualObject>( );
		acquirer.acquire( context, url, params, obj, 0L, 3 );
		LogUtil.debug(TAG, "checkSignSync obj.getErrorCode()  = "+obj.getErrorCode());
		return obj.getErrorCode() == 50000;
	}

	public void registerPaymentListener(PaymentListener listener){
		this.listener = listener;
	}

	public void unregisterPaymentListener(){
		this.listener = null;
	}


	/**
	 * Unlike the lossless flow, no OAuth token check comes first; a null activity throws before
	 * the login is read.
	 */
	public void pay(final Product product,final Activity activity){
		if (activity == null)
			throw new IllegalArgumentException("param: activity is null");

		// A failed login validation is reported as -6, and only when a listener is registered.
		if(LoginManager.getInstance(activity.getApplicationContext()).validate() < 0){
			if (listener != null) {
				listener.onGetResult(-6);//用户没有登录
			}
		}else{
			MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(context);
			boolean isMobile_spExist = mspHelper.detectMobile_sp();
			// When the payment service is missing the request ends with a log line and no listener
			// call.
			if(!isMobile_spExist){
				LogUtil.debug(TAG, "service is not install");
			}else{
				// The order is fetched on a pool thread, while the payer is started in onPostRun
				// with the activity captured here.
				Job job = new Job( ) {
					String orderInfo;
					@Override
					protected void run( ) {
						orderInfo = getOrderInfoSync(product);
					}
					@Override
					protected void onPostRun( ) {
						MobileSecurePayer msp = new MobileSecurePayer();
						msp.pay(orderInfo, PaymentManager.this, activity);
					}
				};
				DataRequestThreadPool.submit( job );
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
			// The status lies between "resultStatus={" and "};memo="; for
			// "resultStatus={6001};memo={}" the slice is "6001", which maps to -9, and both
			// markers must be present for substring to work.
			int imemoStart = result.indexOf("resultStatus=");
			imemoStart += tradeStatus.length();
			int imemoEnd = result.indexOf("};memo=");
			tradeStatus = result.substring(imemoStart, imemoEnd);
			// Only success waits for checkSign; cancel, network and other statuses reach the
			// listener directly.
			if (tradeStatus.equals(PAYMENT_SUCCESS)) {//判断交易状态码，只有等于9000时才表示交易成功
				checkSign(result);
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

	public interface GetProductListener{
		public void onGetProducts(ProductList list);
	}

	public interface PaymentListener{
		void onGetResult(int status);
	}
}
