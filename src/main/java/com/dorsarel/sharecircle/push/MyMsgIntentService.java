/*
 * Turns each delivered push message into a system notification that opens MainActivity. The "type"
 * field picks one of four kinds (message, comment, like, follow), each with its own notification
 * id and PendingIntent request code, so a new push of a kind replaces the one already shown for
 * that kind. The push's "com_pushyun_nid" value is parsed and appended to the public static list
 * for its kind. A successful registration raises PUSH_REGISTER on MainContext.sController, and a
 * registration error is only logged.
 */
package com.dorsarel.sharecircle.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.activity.MainContext;
import com.dorsarel.sharecircle.activity.main.MainActivity;
import com.pelvavia.android.service.NotificationIntentService;

import java.util.ArrayList;
import java.util.HashMap;

public class MyMsgIntentService extends NotificationIntentService {

	public static ArrayList<Integer> nid_comment = new ArrayList<Integer>();
	public static ArrayList<Integer> nid_like = new ArrayList<Integer>();
	public static ArrayList<Integer> nid_message = new ArrayList<Integer>();
	public static ArrayList<Integer> nid_follow = new ArrayList<Integer>();

	private NotificationManager mNotificationManager;
	private int NOTIFICATION_DEFAULT = 0x1110;
	private int NOTIFICATION_COMMENT_ID = 0x1111;
	private int NOTIFICATION_LIKE_ID = 0x1112;
	private int NOTIFICATION_MESSAGE_ID = 0x1113;
	private int NOTIFICATION_FOLLOW_ID = 0x1114;

	private int REQUEST_DEFAULT = 0x1110;
	private int REQUES_COMMENT = 0x1111;
	private int REQUES_LIKE = 0x1112;
	private int REQUES_MESSAGE = 0x1113;
	private int REQUES_FOLLOW = 0x1114;

	@Override
	protected void onMessageDelivered(Context context,
			HashMap<String, String> msgMap) {
		String msg = msgMap.get("body");
		String type = msgMap.get("type");
		String nid = msgMap.get("com_pushyun_nid");
		String item_id = msgMap.get("item_id");
		Log.e("PUSH", msgMap.toString());
		Log.e("PUSH_NID", nid);

		// The manager is looked up on the first delivery and then reused by this service instance.
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}

		// Uses the older public Notification fields: FLAG_AUTO_CANCEL removes it when tapped, and
		// the LED blinks 500 ms on, 500 ms off.
		Notification notice = new Notification();

		notice.icon = R.drawable.app_logo_small;
		notice.flags |= Notification.FLAG_AUTO_CANCEL;
		notice.ledARGB = 0xff4ec0b9;
		notice.ledOnMS = 500;
		notice.ledOffMS = 500;
		notice.flags |= Notification.FLAG_SHOW_LIGHTS;

		Intent intent = new Intent(getApplicationContext(),
				MainActivity.class);

		intent.putExtra("nid", nid);

		// A missing or unknown type keeps these default values, and the intent then carries no
		// "target" extra.
		int mNotificationId = NOTIFICATION_DEFAULT;
		int mRequestCode = REQUEST_DEFAULT;

		if ("message".equals(type)) {
			intent.putExtra("target", "message");

			// nid must be a decimal integer string; otherwise parseInt throws before any
			// notification is posted.
			nid_message.add(Integer.parseInt(nid));
			mNotificationId = NOTIFICATION_MESSAGE_ID;
			mRequestCode = REQUES_MESSAGE;

		} else if ("comment".equals(type)) {
			intent.putExtra("target", "comment");
			intent.putExtra("item_id", item_id);
			System.out.println("comment:" + item_id);

			nid_comment.add(Integer.parseInt(nid));
			mNotificationId = NOTIFICATION_COMMENT_ID;
			mRequestCode = REQUES_COMMENT;
		} else if ("like".equals(type)) {
			intent.putExtra("target", "like");
			intent.putExtra("item_id", item_id);
			System.out.println("like:" + item_id);

			nid_like.add(Integer.parseInt(nid));
			mNotificationId = NOTIFICATION_LIKE_ID;
			mRequestCode = REQUES_LIKE;
		} else if ("follow".equals(type)) {
			intent.putExtra("target", "follow");

			nid_follow.add(Integer.parseInt(nid));
			mNotificationId = NOTIFICATION_FOLLOW_ID;
			mRequestCode = REQUES_FOLLOW;
		}

		// Cancelling the same id first means only the newest push of this kind stays in the shade.
		mNotificationManager.cancel(mNotificationId);

		// A separate request code for each kind keeps the PendingIntents apart, and
		// FLAG_UPDATE_CURRENT makes a reused one carry this push's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, mRequestCode,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notice.setLatestEventInfo(context, getResources().getString(R.string.app_name), msg,
				contentIntent);

		mNotificationManager.notify(mNotificationId, notice);

	}

	@Override
	protected void onRegistered(Context context, String regId, String zeroId) {
		super.onRegistered(context, regId, zeroId);
		// Every handler registered for PUSH_REGISTER receives the single argument "onRegistered".
		MainContext.sController.raiseEvent(MainContext.MainEvent.PUSH_REGISTER,
				"onRegistered");
		System.out.println("=========onRegistered " + regId);
		Log.e("PUSH", regId);
	}

	@Override
	protected void onError(Context context, String error) {
		super.onError(context, error);
		Log.e("PUSH", error);
	}

}
