/*
 * Client side of the location service: binds to PushLocationService and talks to it through
 * Messengers. Every operation binds with its own ServiceConnection. On connect, init stores the
 * service Messenger and sends a START message carrying this manager's Messenger so the service can
 * reply, and then the operation sends its ADD, REMOVE or REMOVE_ALL messages. Replies arrive on
 * PushHandler, and handleMessage forwards each one by its what code to the registered add, remove
 * or location listener. mGeofenceHashMap collects fences sent through addPushGeofence and is
 * flushed to the service and emptied whenever the main connection used by start connects.
 */
package com.pelvavia.android.location;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.pelvavia.android.PushManager;
import com.pelvavia.android.common.PushResponse;
import com.pelvavia.android.common.PushStatusCodes;
import com.pelvavia.android.http.NetworkStatus;
import com.pelvavia.android.location.geofence.PushGeofence;
import com.pelvavia.android.location.service.PushLocationService;
import com.pelvavia.android.log.LogUtil;
import com.pelvavia.android.register.RegisterAssistant;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PushLocationManager {
	/**
	 * Message what codes shared with the service, used both for requests and for the replies
	 * dispatched in handleMessage.
	 */
	public static final int MESSAGE_WHAT_START = 701;
	public static final int MESSAGE_WHAT_STOP = 703;
	public static final int MESSAGE_WHAT_ADD = 704;
	public static final int MESSAGE_WHAT_REMOVE = 705;
	public static final int MESSAGE_WHAT_REMOVE_ALL = 706;
	public static final int MESSAGE_WHAT_LOCATION = 707;

	/**
	 * Status values carried in replies under push-status-code; handleMessage treats a missing code
	 * as 1.
	 */
	public static int lOCATION_STATUS_SUCCESS = 0;
	public static int lOCATION_STATUS_ERROR = 1;
	public static int lOCATION_STATUS_OUT_OF_SERVICE = 2;

	private final ServiceConnection mServiceConnection;
	private final PushHandler mHandler;
	private final Messenger mMessenger;
	/**
	 * Set by init on each connect and cleared when the main connection disconnects;
	 * sendMessageToService and stop need it non-null.
	 */
	private Messenger mServiceMessenger;

	private static PushLocationManager mInstance = null;
	/**
	 * Static and written by the constructor, so sendMockLocation only works after init(Context).
	 */
	private static Context mContext = null;

	private OnRemoveGeofenceListener mRemoveGeofenceListener;
	private OnAddGeofenceListener mAddGeofenceListener;
	private OnLocationChangedListener mLocationChangedListener;

	/**
	 * 存储需要加入的围栏，连接service成功后加入到service中， 同时将该集合清空
	 */
	private HashMap<String, PushGeofence> mGeofenceHashMap = new HashMap<String, PushGeofence>();

	private PushLocationManager(Context context) {
		LogUtil.info("com.pelvavia.android.pushlocationmanager", "init push location manager.");
		mServiceConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName className, IBinder service) {
				init(className, service);
				// init must come first, because it sets mServiceMessenger, which the cached ADD
				// messages are sent through.
				sendCacheGeofenceToService();
			}

			public void onServiceDisconnected(ComponentName className) {
				LogUtil.warn("com.pelvavia.android.geofence", className + "  is disconnected");
				mServiceMessenger = null;
			}
		};

		this.mContext = context;
		// The handler binds to the Looper of the thread running init(Context), so that thread
		// needs a Looper, and service replies are handled on it.
		this.mHandler = new PushHandler(this);
		this.mMessenger = new Messenger(this.mHandler);
	}

	/**
	 * 判断是否支持google 服务
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isGoogleServiceAvailable(Context context) {
		return false;
	}

	/**
	 * 用于测试
	 * 
	 * @param location
	 */
	public static void sendMockLocation(Location location) {
		// Passes the location to PushLocationService as an Intent extra through startService
		// rather than as a bound message.
		if (isGoogleServiceAvailable(mContext) == false) {
			Intent intent = new Intent(mContext.getApplicationContext(),
					PushLocationService.class);
			intent.putExtra("location", location);
			mContext.getApplicationContext().startService(intent);
		}
	}

	/**
	 * Only the first call builds the manager, from the caller's application context; later calls
	 * return it and ignore their argument.
	 */
	public static PushLocationManager init(Context context) {
		if (mInstance == null) {
			mInstance = new PushLocationManager(context.getApplicationContext());
		}

		return mInstance;
	}

	/**
	 * 绑定push-location服务，并且持续定位
	 */
	public void start() throws NullPointerException {
		LogUtil.info("com.pelvavia.android.pushlocationmanager", "start push location manager.");

		// The web fetch runs when on Wi-Fi or when no fences are cached. Its callback acts only on
		// ack code 0: a non-empty list is added through addPushGeofence, and an empty one removes
		// every fence from the service.
		if (NetworkStatus.isConnectedAsWifi(this.mContext)
				|| mGeofenceHashMap.size() < 1) {
			PushManager.retrieveGeofenceFromWebInBackground(new RegisterAssistant.PushRequestCallBack() {

				@Override
				public void onFinishRequest(PushResponse pushResponse) {

					if (pushResponse.getAckCode() == 0) {
						if (PushManager.getGeofences().size() > 0) {
							// 如果发现web有fence，则添加到本地
							addPushGeofence(PushManager.getGeofences());
						} else {
							// 如果发现web没有fence,则删除本地所有fence
							LogUtil.info(
									"com.pelvavia.android.pushlocationmanager",
									"No fence on web, so remove all local geofence");
							removeAllGeofence();
						}
					}
				}
			});
		}

		// The main connection is bound whether or not a fetch started; its connect handler sends
		// START and flushes the cache.
		Intent intent = new Intent(this.mContext, getAvailableService());
		connectService(intent, mServiceConnection);
	}

	/**
	 * 通知服务停止定位
	 */
	public void stop() throws NullPointerException {
		LogUtil.info("com.pelvavia.android.pushlocationmanager", "stop push location manager.");
		// Throws when no service Messenger is held, i.e. before any connection or after the main
		// one disconnects.
		if (this.mServiceMessenger == null) {
			throw new NullPointerException("The service has not start");
		}

		this.sendMessageToService(this.MESSAGE_WHAT_STOP, null, null);
	}

	/**
	 * 
	 * 将电子围栏加入到服务中
	 * 
	 */
	public void addPushGeofence(final List<PushGeofence> geofences) {

		Intent intent = new Intent(mContext, getAvailableService());
		// A separate connection for each call; each connect sends START first through init.
		ServiceConnection conn = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// A disconnect is reported as GEOFENCE_NOT_AVAILABLE with no id.
				if (mAddGeofenceListener != null) {
					mAddGeofenceListener.onGeofenceAdded(PushStatusCodes.GEOFENCE_NOT_AVAILABLE, null);
				}

			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				PushLocationManager.this.init(name, service);

				for (int index = 0; index < geofences.size(); index++) {
					PushGeofence fence = geofences.get(index);

					// Each fence is cached by id before sending and stays cached until the main
					// connection flushes the map, which also affects the cache-size test in start.
					PushLocationManager.this.mGeofenceHashMap.put(
							fence.getId(), fence);
					Messenger serviceMessenger = PushLocationManager.this.mServiceMessenger;
					if (serviceMessenger == null) {
						continue;
					}
					Bundle data = fence.toGeofenceBundle();
					data.putString("packageName", mContext
							.getApplicationContext().getPackageName());

					// Every ADD carries the total batch size: three fences give three ADD
					// messages, each with push-count 3.
					data.putInt("push-count", geofences.size());
					PushLocationManager.this.sendMessageToService(
							PushLocationManager.this.MESSAGE_WHAT_ADD, null,
							data);
				}

			}
		};
		connectService(intent, conn);

	}

	public void registerOnAddGeofenceListener(OnAddGeofenceListener listener) {
		this.mAddGeofenceListener = listener;
	}

	public void removePushGeofence(final List<String> geofenceIds) {

		Intent intent = new Intent(mContext, getAvailableService());
		ServiceConnection conn = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				if (mRemoveGeofenceListener != null) {
					mRemoveGeofenceListener.onGeofenceRemoved(PushStatusCodes.GEOFENCE_NOT_AVAILABLE, null);
				}

			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				PushLocationManager.this.init(name, service);

				Bundle data = new Bundle();
				// One REMOVE message per id, each tagged with this app's package name.
				for (int index = 0; index < geofenceIds.size(); index++) {
					data.putString("push-geofence-id", geofenceIds.get(index));
					data.putString("packageName", mContext
							.getApplicationContext().getPackageName());

					// mServiceMessenger has been set by the init call above.
					PushLocationManager.this.sendMessageToService(
							PushLocationManager.this.MESSAGE_WHAT_REMOVE,
							null, data);
				}
			}
		};

		this.connectService(intent, conn);

	}

	public void removeAllGeofence() {
		Intent intent = new Intent(mContext, getAvailableService());
		ServiceConnection conn = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				if (mRemoveGeofenceListener != null) {
					mRemoveGeofenceListener.onGeofenceRemoved(PushStatusCodes.GEOFENCE_NOT_AVAILABLE, null);
				}
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				PushLocationManager.this.init(name, service);

				// A single REMOVE_ALL with no bundle, so no package name is sent.
				PushLocationManager.this.sendMessageToService(
						PushLocationManager.this.MESSAGE_WHAT_REMOVE_ALL,
						null, null);
			}
		};

		this.connectService(intent, conn);
	}

	public void registerOnRemoveGeofenceListener(
			OnRemoveGeofenceListener listener) {
		this.mRemoveGeofenceListener = listener;
	}

	public void registerOnLocationChangedListener(
			OnLocationChangedListener onLocationChangedListener) {
		this.mLocationChangedListener = onLocationChangedListener;
	}

	/**
	 * 保存服务的Messenger，并向服务发送启动消息
	 * 
	 * @param className
	 * @param binder
	 */
	private void init(ComponentName className, IBinder binder) {
		LogUtil.info("com.pelvavia.android.service.geolocationservice", "succefully bind service:"
				+ className + " binder:" + binder);
		this.mServiceMessenger = new Messenger(binder);
		this.sendMessageToService(this.MESSAGE_WHAT_START, mMessenger, null);

	}

	private void connectService(Intent intent, ServiceConnection connection) {
		LogUtil.info("com.pelvavia.android.pushlocationmanager", "connectService");
		// bindService returns false when the service cannot be bound, e.g. when the manifest does
		// not declare it; the add listener then gets status 100 with no id.
		boolean serviceEnable = mContext.bindService(intent, connection,
				Context.BIND_AUTO_CREATE);

		if (serviceEnable == false) {
			LogUtil.warn("com.pelvavia.android.pushlocationmanager",
					"Service is not available, mContext:" + mContext
							+ "  mServiceConnection:"
							+ mServiceConnection
							+ "  . please ensure that the manifest file is be configred correctly.");

			if (mAddGeofenceListener != null) {
				mAddGeofenceListener.onGeofenceAdded(100, null);
			}
		}
	}

	/**
	 * 根据配置信息加载正确的服务
	 * 
	 * @return 返回服务类型
	 */
	private Class<?> getAvailableService() {
		Class<?> className = PushLocationService.class;
		return className;
	}

	/**
	 * 处理服务返回的消息
	 * 
	 * @param message
	 */
	private void handleMessage(Message message) {
		if (message == null) {
			return;
		}

		Bundle dataBundle = message.getData();

		// A bundle without push-status-code is read as 1, the error value; 0 means success.
		int code = dataBundle
				.getInt("push-status-code", 1);

		String geofenceId = dataBundle.getString("push-geofence-id");

		switch (message.what) {
		case MESSAGE_WHAT_START:

			// A failed START without Google service is reported to the add listener as
			// LOCATION_SERVICE_IS_NOT_AVAILABLE; with Google service, the main connection is bound
			// again instead.
			if (code == 1
					&& !isGoogleServiceAvailable(this.mContext)
					&& mAddGeofenceListener != null) {
				mAddGeofenceListener
						.onGeofenceAdded(
								PushStatusCodes.LOCATION_SERVICE_IS_NOT_AVAILABLE,
								null);
			}
			if (code == 1
					&& isGoogleServiceAvailable(this.mContext)) {
				Intent intent = new Intent(mContext, getAvailableService());
				connectService(intent, mServiceConnection);
			}
			break;
		case MESSAGE_WHAT_ADD:
			// Every ADD reply reaches the listener, success or not; a non-zero code triggers a
			// rebind only when Google service is available.
			if (null != mAddGeofenceListener) {
				mAddGeofenceListener.onGeofenceAdded(code, geofenceId);
			}

			if (code != 0
					&& isGoogleServiceAvailable(this.mContext)) {
				Intent intent = new Intent(mContext, getAvailableService());
				connectService(intent, mServiceConnection);
			}

			break;
		case MESSAGE_WHAT_REMOVE:
			if (null != this.mRemoveGeofenceListener) {
				this.mRemoveGeofenceListener.onGeofenceRemoved(code,
						geofenceId);
			}
			break;
		case MESSAGE_WHAT_REMOVE_ALL:
			if (null != this.mRemoveGeofenceListener) {
				// REMOVE_ALL replies use the same remove listener; geofenceId is whatever the
				// service put, possibly null.
				this.mRemoveGeofenceListener.onGeofenceRemoved(code,
						geofenceId);
			}
			break;
		case MESSAGE_WHAT_LOCATION:
			Location currentLocation = (Location) dataBundle
					.getParcelable("location");
			String enterGeofenceIds = dataBundle
					.getString("push-geofence-id");
			String enterGefoceDistances = dataBundle.getString("distance");

			// Ids and distances are parallel comma lists: "a,b" and "12.5,40" give {"a","b"} and
			// {"12.5","40"}. Both strings must be present, or split throws NullPointerException.
			String[] geofenceIds = enterGeofenceIds.split(",");
			String[] distances = enterGefoceDistances.split(",");

			if (this.mLocationChangedListener != null) {
				LogUtil.debug("com.pelvavia.android.geofence",
						this.mLocationChangedListener.toString());

				this.mLocationChangedListener.onLocationChanged(
						currentLocation, geofenceIds, distances);
			} else {
				LogUtil.debug("com.pelvavia.android.geofence",
						"mLocationChangedListener == null");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 向service发送消息
	 * 
	 * @param what
	 * @param replyTo
	 * @param data
	 */
	private void sendMessageToService(int what, Object replyTo, Bundle data) {
		Message msg = new Message();
		msg.what = what;
		// The reply Messenger travels as msg.obj; a null replyTo or null data leaves that field
		// unset.
		if (replyTo != null) {
			msg.obj = replyTo;
		}

		if (data != null) {
			msg.setData(data);
		}
		try {
			// mServiceMessenger must be set; a RemoteException is logged and dropped, so callers
			// get no failure signal.
			this.mServiceMessenger.send(msg);
		} catch (RemoteException e) {
			LogUtil.error("com.pelvavia.android.service.geolocationservice",
					"can not send message to location service, data:" + data,
					e);
		}
	}

	/**
	 * Static nested handler that holds the manager explicitly and forwards every incoming message
	 * to handleMessage on the handler's thread.
	 */
	private static class PushHandler extends Handler {
		PushLocationManager mLocationManager;

		public PushHandler(PushLocationManager locationManager) {
			this.mLocationManager = locationManager;
		}

		public void handleMessage(Message message) {
			LogUtil.info("com.pelvavia.android.pushlocationmanager", "Get message:"
					+ message);
			int what = message.what;
			mLocationManager.handleMessage(message);

		}
	}

	private void sendCacheGeofenceToService() {
		Set<String> keys = mGeofenceHashMap.keySet();
		Iterator<String> iter = keys.iterator();
		while (iter.hasNext()) {
			PushGeofence fence = mGeofenceHashMap.get(iter.next());
			Bundle data = fence.toGeofenceBundle();
			data.putString("packageName", mContext.getApplicationContext()
					.getPackageName());

			// push-count is the size of the whole cache: two cached fences send two ADDs, each
			// with count 2. The map is then replaced with an empty one, so the next start
			// refetches from the web even off Wi-Fi.
			data.putInt("push-count", mGeofenceHashMap.size());
			sendMessageToService(this.MESSAGE_WHAT_ADD, null, data);
		}
		mGeofenceHashMap = new HashMap<String, PushGeofence>();
	}

	public interface OnLocationChangedListener {
		/**
		 * distances[i] belongs to enterGeofenceIds[i]; both come straight from the service's comma
		 * lists.
		 */
		public void onLocationChanged(Location location,
				String[] enterGeofenceIds, String[] distances);
	}

	public interface OnRemoveGeofenceListener {
		/**
		 * Called with a service status code, or with GEOFENCE_NOT_AVAILABLE and a null id on
		 * disconnect.
		 */
		public void onGeofenceRemoved(int statusCode, String geofenceId);
	}

	public interface OnAddGeofenceListener {
		public void onGeofenceAdded(int statusCode, String geofenceId);
	}
}
