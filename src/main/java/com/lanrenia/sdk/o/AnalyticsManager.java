/*
 * Forwards game and account events to three analytics sinks: the in-house AnalyticsAgent, Adjust
 * and the Facebook app-events logger. init must run once first, because it stores the application
 * context, starts Facebook (which creates facebookLogger) and then Adjust. Every event method
 * except onRoleOn, onRoleOff and onPaySuccessTest dereferences facebookLogger. Each event method
 * works on a new thread, so calls return at once and events from separate calls may be sent in any
 * order. Adjust event tokens are looked up by event name from a bundled asset file, loaded lazily
 * into tokenMap under a lock. The lifecycle methods refresh appContext, which those threads read
 * when they run.
 */
package com.lanrenia.sdk.o;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnDeviceIdsRead;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.data.model.GameRoleInfo;
import com.lanrenia.sdk.data.model.OrderInfo;
import com.lanrenia.sdk.util2.FileUtils;
import com.lanrenia.sdk.util2.LogUtils;
import com.lanrenia.sdk.util2.MetaDataUtils;
import com.lanrenia.sdk.analytics.AnalyticsAgent;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsManager {
	/**
	 * Application context that the event threads use for token lookup and manifest meta-data;
	 * every setter stores getApplicationContext() rather than the Context passed in.
	 */
	private Context appContext;
	/**
	 * volatile so that the double-checked locking in getInstance publishes a fully built instance
	 * to other threads.
	 */
	private static volatile AnalyticsManager instance = null;
	private static int sessionCount = 0;
	private static String sessionTag = "";

	private AnalyticsManager() {
	}

	/**
	 * Lazy singleton: the unlocked first check skips the lock once the instance exists, and the
	 * second check inside the lock stops two racing threads from each building one.
	 */
	public static AnalyticsManager getInstance() {
		if (instance == null) {
			synchronized (AnalyticsManager.class) {
				if (instance == null) {
					instance = new AnalyticsManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Configures Adjust for the production environment with verbose logging and listeners that
	 * only write to LogUtils, then starts it; init calls it with the token that AcehandSDK reads
	 * for the application.
	 */
	public void initAdjust(Context context, String appToken) {
		String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
		AdjustConfig config = new AdjustConfig(context, appToken, environment,
				true);

		config.setLogLevel(LogLevel.VERBOSE);

		// Delays the start of Adjust tracking by 3 seconds.
		config.setDelayStart(3);

		// Attribution changes are received but not acted on.
		config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
			@Override
			public void onAttributionChanged(AdjustAttribution attribution) {

			}
		});
		// The success and failure listeners only log the response's toString, at debug level for
		// success and warn level for failure.
		config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
			@Override
			public void onFinishedEventTrackingSucceeded(
					AdjustEventSuccess eventSuccessResponseData) {
				LogUtils.debug(eventSuccessResponseData.toString());
			}
		});
		config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
			@Override
			public void onFinishedEventTrackingFailed(
					AdjustEventFailure eventFailureResponseData) {
				LogUtils.warn(eventFailureResponseData.toString());
			}
		});
		config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
			@Override
			public void onFinishedSessionTrackingSucceeded(
					AdjustSessionSuccess sessionSuccessResponseData) {
				LogUtils.debug(sessionSuccessResponseData.toString());
			}
		});
		config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
			@Override
			public void onFinishedSessionTrackingFailed(
					AdjustSessionFailure sessionFailureResponseData) {
				LogUtils.warn(sessionFailureResponseData.toString());
			}
		});

		// Returning false tells Adjust not to open a received deferred deep link itself.
		config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
			@Override
			public boolean launchReceivedDeeplink(Uri uri) {
				return false;
			}
		});

		// Starts Adjust with the finished config, so every listener has to be set on config before
		// this line.
		Adjust.onCreate(config);
		// The Google advertising id arrives later through this callback, while the Amazon id and
		// the Adjust id below are read and logged straight away.
		Adjust.getGoogleAdId(context, new OnDeviceIdsRead() {
			@Override
			public void onGoogleAdIdRead(String googleAdId) {
				LogUtils.info("googleAdId:" + googleAdId);
			}
		});

		LogUtils.info("amazonAdId:" + Adjust.getAmazonAdId(context));
		LogUtils.info("adjustAdId:" + Adjust.getAdid());
	}

	// 事件名到 adjust token 的映射，首次调用时从 adjust_event.json 读取
	private synchronized String getEventToken(Context context, String eventName) {
		// Runs only on the first call: afterwards tokenMap is non-null even if parsing failed, so
		// the asset is never read again. The method is synchronized so that concurrent event
		// threads cannot both load it.
		if (tokenMap == null) {
			tokenMap = new HashMap<String, String>();
			// Expects a JSON array of objects with name and token keys, e.g.
			// [{"name":"accountLogin","token":...}, ...].
			String json = FileUtils.readAssetText(context, "adjust_event.json");
			try {
				JSONArray jsonArray = new JSONArray(json);
				JSONObject object;
				for (int i = 0; i < jsonArray.length(); i++) {
					object = (JSONObject) jsonArray.get(i);
					tokenMap.put(object.getString("name"),
							object.getString("token"));
				}
			} catch (Exception e) {
				// Any parse error stops the loop but keeps the entries read before it; if the
				// third object lacks a token, the first two stay in the map and the rest are never
				// added.
				e.printStackTrace();
			}
		}

		// Returns null for a name that is not in the file, and for every name if the file failed
		// before its first entry.
		return tokenMap.get(eventName);
	}

	/**
	 * Maps event name to Adjust event token; it stays null until the first getEventToken call.
	 */
	private Map<String, String> tokenMap;
	/**
	 * Assigned at the end of initFacebook, so event methods that log to Facebook need init to have
	 * run first.
	 */
	private AppEventsLogger facebookLogger;

	/**
	 * Starts the Facebook SDK, activates app-event logging for appId, requests deferred app-link
	 * data and creates the logger that the event methods share.
	 */
	private void initFacebook(Context context, String appId) {
		FacebookSdk.sdkInitialize(context);

		AppEventsLogger.activateApp(context, appId);

		FacebookSdk.setIsDebugEnabled(false);

		// 调试模式时打开日志
		if (FacebookSdk.isDebugEnabled()) {
			FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		}

		// 获取深度链接
		AppLinkData.fetchDeferredAppLinkData(context, context.getPackageName(),
				new AppLinkData.CompletionHandler() {
					@Override
					public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
						// The handler receives null when no deferred link exists, so only an
						// actual link is logged.
						if (appLinkData != null)
							LogUtils.info(appLinkData.toString());
					}
				});

		facebookLogger = AppEventsLogger.newLogger(context);
	}

	/**
	 * Call once before any event method. Facebook starts first so that facebookLogger exists, then
	 * Adjust; appContext is set before both.
	 */
	public void init(Application application) {
		appContext = application.getApplicationContext();
		// The Facebook app id comes from the manifest meta-data key
		// com.facebook.sdk.ApplicationId.
		initFacebook(application, MetaDataUtils.getMetaData(application, "com.facebook.sdk.ApplicationId"));
		initAdjust(application, AcehandSDK.getInstance().getAdjustAppToken(application));
	}

	/**
	 * Call from each Activity's onResume. Adjust relies on the onResume and onPause pair to track
	 * sessions, and appContext is refreshed from the Activity here.
	 */
	public void onResume(Context activity) {
		appContext = activity.getApplicationContext();
		AnalyticsAgent.onResume(appContext);
		Adjust.onResume();
	}

	/**
	 * Counterpart of onResume, to be called from the Activity's onPause.
	 */
	public void onPause(Context activity) {
		appContext = activity.getApplicationContext();
		AnalyticsAgent.onPause(appContext);
		Adjust.onPause();
	}

	/**
	 * Only refreshes appContext; attachContext below does exactly the same.
	 */
	public void bindContext(Context context, String userId) {
		appContext = context.getApplicationContext();
	}

	public void attachContext(Context context, String userId) {
		appContext = context.getApplicationContext();
	}

	///////////////////////////////////////////////////////////////////////////
	// Login Event beginning
	///////////////////////////////////////////////////////////////////////////

	public void onAccountLogin(final String userId, final String userName) {
		// Each event gets its own short-lived thread, so the SDK calls do not run on the caller's
		// thread and the caller returns immediately.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 数据统计
				AnalyticsAgent.trackAccountLogin(userId, userName);

				// adjust
				AdjustEvent adjustEvent = new AdjustEvent(getEventToken(
						appContext, "accountLogin"));
				adjustEvent.addCallbackParameter("userid", userId);
				adjustEvent.addCallbackParameter("username", userName);
				// gid is the value of the manifest meta-data key com.lanrenia.sdk.AppId, read on
				// this worker thread through appContext.
				adjustEvent.addCallbackParameter("gid", MetaDataUtils
						.getMetaData(appContext, "com.lanrenia.sdk.AppId"));
				Adjust.trackEvent(adjustEvent);

				// facebook
				facebookLogger.logEvent("accountLogin");
			}
		}).start();
	}

	public void onRoleOn(final String userId, final String userName,
			final GameRoleInfo roleInfo) {
		// Sends only an Adjust event carrying the server and role fields of roleInfo; unlike the
		// login methods, it calls neither AnalyticsAgent nor Facebook.
		new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtils.info("roleOn start" + userId + userName + roleInfo.getSid()
						+ roleInfo.getServerName() + roleInfo.getGameRoleID()
						+ roleInfo.getGameRoleName());
				AdjustEvent adjustEvent = new AdjustEvent(getEventToken(
						appContext, "roleOn"));
				adjustEvent.addCallbackParameter("userid", userId);
				adjustEvent.addCallbackParameter("username", userName);
				adjustEvent.addCallbackParameter("gid", MetaDataUtils
						.getMetaData(appContext, "com.lanrenia.sdk.AppId"));
				adjustEvent.addCallbackParameter("cp_sid", roleInfo.getServerID());
				adjustEvent.addCallbackParameter("cp_sid_name",
						roleInfo.getServerName());
				adjustEvent.addCallbackParameter("cp_role_id",
						roleInfo.getGameRoleID());
				adjustEvent.addCallbackParameter("cp_role_name",
						roleInfo.getGameRoleName());
				// If reading the role level throws, the error is logged and cp_role_level is left
				// out, but the event is still tracked.
				try {
					adjustEvent.addCallbackParameter("cp_role_level",
							String.valueOf(roleInfo.getGameRoleLevel()));
				} catch (Exception e) {
					LogUtils.error("GameRoleLevel 传值出错，只能传int 类型");
				}
				Adjust.trackEvent(adjustEvent);

				LogUtils.info("roleOn end");
			}
		}).start();
	}

	public void onRoleOff(final String userId, final String userName,
			final GameRoleInfo roleInfo) {
		// Same steps as onRoleOn under the roleOff token; keep the parameter keys of the two
		// methods in step.
		new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtils.info("roleOff start" + userId + userName + roleInfo.getSid()
						+ roleInfo.getServerName() + roleInfo.getGameRoleID()
						+ roleInfo.getGameRoleName());
				AdjustEvent adjustEvent = new AdjustEvent(getEventToken(
						appContext, "roleOff"));
				adjustEvent.addCallbackParameter("userid", userId);
				adjustEvent.addCallbackParameter("username", userName);
				adjustEvent.addCallbackParameter("gid", MetaDataUtils
						.getMetaData(appContext, "com.lanrenia.sdk.AppId"));
				adjustEvent.addCallbackParameter("cp_sid", roleInfo.getServerID());
				adjustEvent.addCallbackParameter("cp_sid_name",
						roleInfo.getServerName());
				adjustEvent.addCallbackParameter("cp_role_id",
						roleInfo.getGameRoleID());
				adjustEvent.addCallbackParameter("cp_role_name",
						roleInfo.getGameRoleName());
				try {
					adjustEvent.addCallbackParameter("cp_role_level",
							String.valueOf(roleInfo.getGameRoleLevel()));
				} catch (Exception e) {
					LogUtils.error("GameRoleLevel 传值出错，只能传int 类型");
				}
				Adjust.trackEvent(adjustEvent);

				LogUtils.info("roleOff end");
			}
		}).start();
	}

	public void onMailLogin(final String userId, final String userName) {
		// Unlike onAccountLogin, this Adjust event carries only userid and username, with no gid.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 数据统计
				AnalyticsAgent.trackMailLogin(userId, userName);

				// adjust
				AdjustEvent adjustEvent = new AdjustEvent(getEventToken(
						appContext, "mailLogin"));
				adjustEvent.addCallbackParameter("userid", userId);
				adjustEvent.addCallbackParameter("username", userName);
				Adjust.trackEvent(adjustEvent);

				// facebook
				facebookLogger.logEvent("mailLogin");
			}
		}).start();
	}

	public void onVisitorLogin(final String userId, final String userName) {
		// Visitor logins reach AnalyticsAgent as trackLoginTrial, while Adjust and Facebook use
		// the name visitorLogin.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 数据统计
				AnalyticsAgent.trackLoginTrial(userId, userName);

				// adjust
				AdjustEvent adjustEvent = new AdjustEvent(getEventToken(
						appContext, "visitorLogin"));
				adjustEvent.addCallbackParameter("userid", userId);
				adjustEvent.addCallbackParameter("username", userName);
				Adjust.trackEvent(adjustEvent);

				// facebook
				facebookLogger.logEvent("visitorLogin");
			}
		}).start();
	}

	public void onGoogleLogin(final String userId, final String userName) {
		// Follows onMailLogin, with the googleLogin name on all three sinks.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 数据统计
				AnalyticsAgent.trackGoogleLogin(userId, userName);

				// adjust
				AdjustEvent adjustEvent = new AdjustEvent(getEventToken(
						appContext, "googleLogin"));
				adjustEvent.addCallbackParameter("userid", userId);
				adjustEvent.addCallbackParameter("username", userName);
				Adjust.trackEvent(adjustEvent);

				// facebook
				facebookLogger.logEvent("googleLogin");
			}
		}).start();
	}

	public void onFacebookLogin(final String userId, final String userName) {
		// Follows onMailLogin, with the facebookLogin name on all three sinks.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 数据统计
				AnalyticsAgent.trackFacebookLogin(userId, userName);

				// adjust
				AdjustEvent adjustEvent = new AdjustEvent(getEventToken(
						appContext, "facebookLogin"));
				adjustEvent.addCallbackParameter("userid", userId);
				adjustEvent.addCallbackParameter("username", userName);
				Adjust.trackEvent(adjustEvent);

				// facebook
				facebookLogger.logEvent("facebookLogin");
			}
		}).start();
	}

	///////////////////////////////////////////////////////////////////////////
	// Login Event ending
	///////////////////////////////////////////////////////////////////////////

	///////////////////////////////////////////////////////////////////////////
	// Register Event beginning
	///////////////////////////////////////////////////////////////////////////

	public void onAccountRegister(final String userId, final String userName) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				// 数据统计
				AnalyticsAgent.trackAccountRegister(userId, userName);

				// adjust
				AdjustEvent adjustEvent = new AdjustEvent(getEventToken(
						appContext, "accountRegister"));
				adjustEvent.addCallbackParameter("userid", userId);
				adjustEvent.addCallbackParameter("username", userName);
				Adjust.trackEvent(adjustEvent);

				// facebook
				facebookLogger.logEvent("accountRegister");

				// Facebook receives the registration twice: as the custom event accountRegister
				// and as fb_mobile_complete_registration, with fb_registration_method set to
				// accountRegister.
				Bundle bundle = new Bundle();
				bundle.putString("fb_registration_method", "accountRegister");
				facebookLogger.logEvent("fb_mobile_complete_registration",
						bundle);
			}
		}).start();
	}

	public void onMailRegister(final String userId, final String userName) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 数据统计
				AnalyticsAgent.trackMailRegister(userId, userName);

				// adjust
				AdjustEvent adjustEvent = new AdjustEvent(getEventToken(
						appContext, "mailRegister"));
				adjustEvent.addCallbackParameter("userid", userId);
				adjustEvent.addCallbackParameter("username", userName);
				Adjust.trackEvent(adjustEvent);

				// facebook
				facebookLogger.logEvent("mailRegister");
				// Same double logging as onAccountRegister, with fb_registration_method set to
				// mailRegister.
				Bundle bundle = new Bundle();
				bundle.putString("fb_registration_method", "mailRegister");
				facebookLogger.logEvent("fb_mobile_complete_registration",
						bundle);
			}
		}).start();
	}

	public void onAccountActive(final String userId, final String userName) {
		// Sends accountActive to all three sinks, with only userid and username attached for
		// Adjust.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 数据统计
				AnalyticsAgent.trackAccountActive(userId, userName);

				// adjust
				AdjustEvent adjustEvent = new AdjustEvent(getEventToken(
						appContext, "accountActive"));
				adjustEvent.addCallbackParameter("userid", userId);
				adjustEvent.addCallbackParameter("username", userName);
				Adjust.trackEvent(adjustEvent);

				// facebook
				facebookLogger.logEvent("accountActive");
			}
		}).start();
	}

	public void onMailActive(final String userId, final String userName) {
		// Same as onAccountActive under the mailActive name.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AnalyticsAgent.trackMailActive(userId, userName);

				AdjustEvent adjustEvent = new AdjustEvent(getEventToken(
						appContext, "mailActive"));
				adjustEvent.addCallbackParameter("userid", userId);
				adjustEvent.addCallbackParameter("username", userName);
				Adjust.trackEvent(adjustEvent);

				// facebook
				facebookLogger.logEvent("mailActive");
			}
		}).start();
	}

	///////////////////////////////////////////////////////////////////////////
	// Register Event ending
	///////////////////////////////////////////////////////////////////////////

	///////////////////////////////////////////////////////////////////////////
	// Pay Event beginning
	///////////////////////////////////////////////////////////////////////////
	public void onPaySuccess(final String userId, final String userName,
			final OrderInfo order, final GameRoleInfo roleInfo) {
		// Reports a completed payment three ways: to AnalyticsAgent, to Adjust as revenue plus
		// callback parameters, and to Facebook as a purchase.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Falls back to 0 if getAmount throws; this local is used only for the Adjust
				// revenue.
				double amount = 0;
				try {
					amount = order.getAmount();
				} catch (Exception e) {
					LogUtils.error("pay statistics fail");
					e.printStackTrace();
				}

				// The amount is passed as a string, e.g. 9.99 becomes "9.99"; roleInfo supplies
				// the role id and getSid.
				AnalyticsAgent.trackPayment(userId, userName,
						order.getOrderIDFromSP(), order.getProductID(),
						"" + order.getAmount(), order.getCurrencyCode(),
						roleInfo.getGameRoleID(), roleInfo.getSid());

				AdjustEvent adjustEvent = new AdjustEvent(getEventToken(
						appContext, "paySuccess"));
				// Setting the order id lets Adjust deduplicate a repeated event with the same id.
				adjustEvent.setOrderId(order.getOrderIDFromSP());
				// Revenue pairs the fallback amount with the order's currency code, e.g. 4.99 with
				// "USD".
				adjustEvent.setRevenue(amount, order.getCurrencyCode());
				adjustEvent.addCallbackParameter("userid", userId);
				adjustEvent.addCallbackParameter("username", userName);
				adjustEvent.addCallbackParameter("order_id",
						order.getOrderIDFromSP());
				adjustEvent.addCallbackParameter("amount", ""
						+ order.getAmount());
				adjustEvent.addCallbackParameter("currency",
						order.getCurrencyCode());
				adjustEvent.addCallbackParameter("product_name",
						order.getProductName());
				adjustEvent.addCallbackParameter("channel_id", "36");
				adjustEvent.addCallbackParameter("game_role_id", ""
						+ roleInfo.getGameRoleID());
				adjustEvent.addCallbackParameter("game_role_name", ""
						+ roleInfo.getGameRoleName());
				// As in onRoleOn, a failing level read only drops cp_role_level and the event is
				// still tracked.
				try {
					adjustEvent.addCallbackParameter("cp_role_level",
							String.valueOf(roleInfo.getGameRoleLevel()));
				} catch (Exception e) {
					LogUtils.error("GameRoleLevel 传值出错，只能传int 类型");
				}
				Adjust.trackEvent(adjustEvent);

				// The Facebook purchase parameters carry the currency, product id, getItemTypes as
				// the content type, and the whole order's toString as content.
				Bundle bundle = new Bundle();
				bundle.putString("fb_currency", order.getCurrencyCode());
				bundle.putString("fb_content_id", order.getProductID());
				bundle.putString("fb_content_type", order.getItemTypes());
				bundle.putString("fb_content", order.toString());
				// BigDecimal.valueOf uses the double's decimal string, so 4.99 stays exactly 4.99.
				// Currency.getInstance throws IllegalArgumentException for a code that is not an
				// ISO 4217 currency code, and that ends this run before logPurchase.
				facebookLogger.logPurchase(
						BigDecimal.valueOf(order.getAmount()),
						Currency.getInstance(order.getCurrencyCode()), bundle);
			}
		}).start();
	}

	public void onPaySuccessTest(final String userId, final String userName,
			final OrderInfo order, final GameRoleInfo roleInfo) {
		// Adjust-only variant under the paySuccessTest token: it sends the same revenue and order
		// parameters as onPaySuccess, but has no cp_role_level and makes no AnalyticsAgent or
		// Facebook call.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Same fallback to 0 as in onPaySuccess.
				double amount = 0;
				try {
					amount = order.getAmount();
				} catch (Exception e) {
					LogUtils.error("pay statistics fail");
					e.printStackTrace();
				}

				// adjust
				AdjustEvent adjustEvent = new AdjustEvent(getEventToken(
						appContext, "paySuccessTest"));
				adjustEvent.setOrderId(order.getOrderIDFromSP());
				adjustEvent.setRevenue(amount, order.getCurrencyCode());
				adjustEvent.addCallbackParameter("userid", userId);
				adjustEvent.addCallbackParameter("username", userName);
				adjustEvent.addCallbackParameter("order_id",
						order.getOrderIDFromSP());
				adjustEvent.addCallbackParameter("amount", ""
						+ order.getAmount());
				adjustEvent.addCallbackParameter("currency",
						order.getCurrencyCode());
				adjustEvent.addCallbackParameter("product_name",
						order.getProductName());
				adjustEvent.addCallbackParameter("channel_id", "36");
				adjustEvent.addCallbackParameter("game_role_id", ""
						+ roleInfo.getGameRoleID());
				adjustEvent.addCallbackParameter("game_role_name", ""
						+ roleInfo.getGameRoleName());
				Adjust.trackEvent(adjustEvent);
			}
		}).start();
	}

	///////////////////////////////////////////////////////////////////////////
	// Pay Event ending
	///////////////////////////////////////////////////////////////////////////

	public void onGameRole(final String userId, final String userName,
			final String serverId, final String serverName,
			final String gameRoleId, final String gameRoleName,
			final int gameRoleLevel, final int gameRoleRevival) {
		// Takes the role fields directly instead of a GameRoleInfo. The level goes to
		// AnalyticsAgent, to Adjust as grade and to Facebook as fb_level, while revival goes only
		// to Adjust.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AnalyticsAgent.trackRoleInfo(userId, userName, serverId,
						gameRoleId, gameRoleName, "" + gameRoleLevel);

				// adjust
				AdjustEvent adjustEvent = new AdjustEvent(getEventToken(
						appContext, "gameRole"));
				adjustEvent.addCallbackParameter("userid", userId);
				adjustEvent.addCallbackParameter("username", userName);
				adjustEvent.addCallbackParameter("gid", MetaDataUtils
						.getMetaData(appContext, "com.lanrenia.sdk.AppId"));
				adjustEvent.addCallbackParameter("cp_sid", serverId);
				adjustEvent.addCallbackParameter("cp_sid_name", serverName);
				adjustEvent.addCallbackParameter("cp_role_id", gameRoleId);
				adjustEvent.addCallbackParameter("cp_role_name", gameRoleName);
				// Ints are sent as decimal strings, e.g. level 12 becomes "12".
				adjustEvent.addCallbackParameter("grade", "" + gameRoleLevel);
				adjustEvent.addCallbackParameter("revival", ""
						+ gameRoleRevival);
				Adjust.trackEvent(adjustEvent);

				// facebook
				Bundle bundle = new Bundle();

				bundle.putString("fb_level", "" + gameRoleLevel);
				// Reports the level to Facebook under its standard level-achieved event name.
				facebookLogger.logEvent("fb_mobile_level_achieved", bundle);
			}
		}).start();
	}

	public void onLogout(final String userId, final String userName) {
		// Logout sends no Adjust event; AnalyticsAgent records trackLogout and Facebook receives
		// logout.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 数据统计

				AnalyticsAgent.trackLogout(userId, userName);

				facebookLogger.logEvent("logout");
			}
		}).start();
	}

	public void onExit(final Context context, final String userId,
			final String userName) {
		// Records the same trackLogout as onLogout, but names the Facebook event exitApp.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 数据统计
				AnalyticsAgent.trackLogout(userId, userName);

				// facebook
				facebookLogger.logEvent("exitApp");
			}
		}).start();
	}
}
