/*
 * Declares the SDK's server calls: initialization, registration and login, verification codes,
 * account binding, password changes, product and payment queries, and BI event reporting. Apart
 * from checkLoginType, getUser and setUser, each call takes a Context and reports its outcome
 * through an ObserverOnNextAndErrorListener typed with the result, such as User for logins or
 * String for plain acknowledgements. The exception is one sendBIData overload, which takes a
 * Retrofit Callback over the raw ResponseBody. Overloads of sendActivation and channelLogin add an
 * account or a country and zone id. BelrevexHttpMethods decides which implementation, global or
 * overseas, callers receive.
 */
package com.belrevex.overseas.sdk.service;

import android.content.Context;

import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.OrderInfo;
import com.belrevex.overseas.sdk.model.ProductInfo;
import com.belrevex.overseas.sdk.model.ShortTermItem;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.AccountType;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Callback;

/**
 * BelrevexHttpMethods SDK HTTP请求接口
 */
public interface BelrevexHttpMethodsInterface {

	/**
	 * 初始化接口
	 */
	void init(final Context context, final String appKey,
			  ObserverOnNextAndErrorListener<BelrevexChannelInfo> listener);

	/**
	 * 注册 (游客注册) 用户名密码 接口
	 */
	void registerByAccount(final Context context,
			String username, String password,
			ObserverOnNextAndErrorListener<User> listener);
	
	/**
	 * 删除临时guest账号接口
	 */
	void deleteAccount(final Context context,
			 ObserverOnNextAndErrorListener<String> listener);
	
	/**
	 * 获取账号验证码
	 */
	void getVerifyCode(final Context context, String account,
			ObserverOnNextAndErrorListener<String> listener);

	/**
	 * 获得绑定时的验证码
	 */
	void getBingVerifyCode(final Context context, String phone,
						ObserverOnNextAndErrorListener<Map<String, Object>> listener);

	/**
	 * 获得注册时的验证码
	 */
	void getRegistVerifyCode(final Context context, String phone,
						   ObserverOnNextAndErrorListener<Map<String, Object>> listener);
	/**
	 * 注册 手机+验证码+密码的格式 接口
	 */
	void registerByCode(final Context context,
			String account, String code, String password,
			ObserverOnNextAndErrorListener<User> listener);


	/**
	 * 获取商品信息
	 */
	void getProductInfo(Context context,String locale,int channel_id,String channel,
						ObserverOnNextAndErrorListener<List<ProductInfo>> listener);

	/**
	 * 谷歌 内购 支付接口
	 */
	void googleSurePay(final Context context,
				   String orderId, String productId, String purchaseToken, String googlePayData,
				   ObserverOnNextAndErrorListener<String> listener);

	/**
	 * 保存 支付订单
	 */
	void payOrderRegist(final Context context,OrderInfo info,ObserverOnNextAndErrorListener<Map<String,String>> listener);

	/**
	 * 获取我们的支付方式
	 */
	void getThirdPartyPayment(final Context context,
							  ObserverOnNextAndErrorListener<Map<String, List<String>>> listener);
	/**
	 * 获取短期商品信息
	 */
	void getShortTermItem(final Context context,
						  ObserverOnNextAndErrorListener<Map<String,List<ShortTermItem>>> listener);

	/**
	 * 修改密码
	 */
	void changePwd(final Context context,
			String oldPwd, String newPwd,
			ObserverOnNextAndErrorListener<String> listener);
	
	/**
	 * 绑定手机
	 */
	void bindPhone(final Context context,
			String phone, String code, String newPwd,
			ObserverOnNextAndErrorListener<String> listener);
	
	/**
	 * 绑定账号
	 */
	void bindAccount(final Context context,
			String account, String newPwd,
			ObserverOnNextAndErrorListener<String> listener);

	/**
	 * 渠道账号绑定海莱账号
	 */
	void bindChannelOrLogin(final Context context,
							Map<String, Object> params,
							ObserverOnNextAndErrorListener<User> listener);

	/**
	 * 重复账号 recoveryId为null时，则自动激活账号，否则自动绑定并激活账号
	 */
	void repeatCodeAccount(final Context context,
			Long uid, String recoveryId, String recoveryCode,
			ObserverOnNextAndErrorListener<User> listener);
	
	/**
	 * 忘记密码 接口
	 */
	void findPwd(final Context context, String account,
			String verifyCode, String newPwd,
			ObserverOnNextAndErrorListener<User> listener);
	
	/**
	 * accessToken登录 接口
	 */
	void accessTokenLogin(final Context context, Long uid,
			String channel, String accessToken, String nickName,
			ObserverOnNextAndErrorListener<User> listener);
	
	/**
	 * 登录 接口
	 */
	void login(final Context context,
			String username, String password,
			ObserverOnNextAndErrorListener<User> listener);
	
	/**
	 * 发送激活邮件
	 */
	void sendActivation(final Context context,
			int resendCount, String accessToken,
			ObserverOnNextAndErrorListener<String> listener);
	
	/**
	 * 发送激活邮件（游客绑定账号后激活）
	 */
	void sendActivation(final Context context,
			int resendCount, String accessToken, String account,
			ObserverOnNextAndErrorListener<String> listener);
	
	/**
	 * 第三方账号登陆
	 */
	void channelLogin(final Context context,
			String type, String channelUserId, String channelToken,
			ObserverOnNextAndErrorListener<User> listener);


	/**
	 * 第三方账号登陆 带有国家和时区
	 */
	void channelLogin(final Context context,
					  String country,String zoneId,
					  String type, String channelUserId, String channelToken,
					  ObserverOnNextAndErrorListener<User> listener);

	/**
	 * 快速登陆-试玩登陆
	 */
	void trialLogin(final Context context, Map<String, Object> params,
					ObserverOnNextAndErrorListener<User> listener);

	/**
	 * api updateBiLog日志接口
	 */
	void sendBIData(final Context context, Map<String,String> params,final Callback<ResponseBody> callback);

	/**
	 * biLog日志接口
	 */
	void sendBIData(final Context context,final Long uid,final int syncmode, final String eventid,  final String event,
			final String uuid, final String oldData, final String newData,final String count,final int playid,final int serverid,
			ObserverOnNextAndErrorListener<String> listener);

	/**
	 * api customBiLog上报接口,这里比较灵活，可以上报和海莱相应的事件日志，也可以上报与海莱不相关事件日志的结果
	 */
	void sendCustomBIData(final Context context,final Long uid, final String eventId, final String eventName, final String extendData,
							 final String eventGroup, final String parentId, final String description , final String otherInfo, final int playid, final int serverid,
							 ObserverOnNextAndErrorListener<String> listener);

	/**
	 * 检测是否支持第三方支付
	 */
	void isSupportThirdPay(final Context context,
			ObserverOnNextAndErrorListener<Boolean> listener);
	/**
	 * 账号登录类型校验
	 */
	AccountType checkLoginType(String account);

	/**
	 * Returns the user the implementation holds. In AbstractBelrevexHttpMethods this is a final
	 * accessor over a protected field with no initializer, so it is null unless setUser or
	 * subclass code assigned it, and callers should check for null before reading it.
	 */
	User getUser();

	/**
	 * Replaces the held user. AbstractBelrevexHttpMethods stores the reference as given, without a
	 * copy or check, so passing null clears it and later changes to the object show through
	 * getUser.
	 */
	void setUser(User user);
}
