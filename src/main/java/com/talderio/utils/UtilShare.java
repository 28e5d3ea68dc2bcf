/*
 * getShare builds the title, link and text from a listing. The app's own share passes them to
 * ShareZhanneiActivity; the others send them as a plain-text ACTION_SEND aimed at one installed
 * app, with a toast when that app is missing.
 */
package com.talderio.utils;

import android.content.Context;
import android.content.Intent;

import com.talderio.app.AppContext;
import com.talderio.app.U;
import com.talderio.entity.db.CarSourceDetialEntity;
import com.talderio.entity.db.ShareEntity;
import com.talderio.ui.activity.ShareZhanneiActivity;

/**
 * Shares a car for sale (type 1) or a wanted ad (type 2): to a friend in the app, or through
 * Android's share to WeChat, QQ or Weibo.
 */
public class UtilShare {
	private static final String PAGE = "http://autoapp.example/index.php?c=web&a=";
	private static final String WECHAT = "com.tencent.mm";

	private UtilShare() {
	}

	public static void shareWXFriend(CarSourceDetialEntity e, int type) {
		// Both targets use one package and differ only in the explicit activity.
		send(getShare(e, type), WECHAT, WECHAT + ".ui.tools.ShareImgUI", "微信");
	}

	public static void shareWXCircle(CarSourceDetialEntity e, int type) {
		send(getShare(e, type), WECHAT, WECHAT + ".ui.tools.ShareToTimeLineUI", "微信");
	}

	public static void shareQQ(CarSourceDetialEntity e, int type) {
		// Only the package is set, so the system picks that app's matching activity.
		send(getShare(e, type), "com.tencent.mobileqq", null, "QQ");
	}

	public static void shareSina(CarSourceDetialEntity e, int type) {
		send(getShare(e, type), "com.sina.weibo", null, "微博");
	}

	/** Lets the user pick a friend, whose chat then offers the share message. */
	public static void shareZhannei(CarSourceDetialEntity e, int type, Context context) {
		Intent intent = new Intent(context, ShareZhanneiActivity.class);
		intent.putExtra(U.EXT_LIST, getShare(e, type).content);
		// The link extra joins id and type, e.g. id 123 with type 1 gives "123,1".
		intent.putExtra(U.EXT_ZHANNEI_SHARELINK, e.id + "," + type);
		intent.putExtra(U.EXT_ZHANNEI_SHARETYPE, type);
		context.startActivity(intent);
	}

	static ShareEntity getShare(CarSourceDetialEntity e, int type) {
		ShareEntity share = new ShareEntity();
		// Any type other than TYPE_CARSOURCE is titled as a wanted ad.
		share.title = (type == U.TYPE_CARSOURCE ? "【车源】" : "【求购】") + e.car_name;
		share.titleUrl = PAGE + (type == U.TYPE_CARSOURCE ? "singleCheyuan&cid=" : "singleXunche&xid=") + e.id;
		share.clickurl = share.titleUrl;
		StringBuilder text = new StringBuilder(share.title);
		// Empty or null parts are skipped, and each kept part follows a space.
		for (String part : new String[] { e.carfrom, e.spot_future, e.color_out, e.color_in }) {
			if (part != null && part.length() > 0) {
				text.append(' ').append(part);
			}
		}
		// Only a car for sale gets the price, followed by its unit.
		if (type == U.TYPE_CARSOURCE && e.price != null && e.price.length() > 0) {
			text.append(' ').append(e.price).append("万元");
		}
		share.content = text.toString();
		if (e.image != null && e.image.size() > 0) {
			share.imgUrl = e.image.get(0).link;
		}
		return share;
	}

	/** Hands the text to the app's share screen: activity, or whichever the app has when null. */
	private static void send(ShareEntity share, String app, String activity, String appName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, share.title);
		// The image URL is not sent; only the text, a space and the link.
		intent.putExtra(Intent.EXTRA_TEXT, share.content + " " + share.clickurl);
		// Starting from a context that isn't an activity, as the one below may be, requires a new
		// task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (activity != null) {
			intent.setClassName(app, activity);
		} else {
			intent.setPackage(app);
		}
		Context context = AppContext.getInstance();
		// No activity resolves when the app is missing, so a toast names it and nothing starts.
		if (intent.resolveActivityInfo(context.getPackageManager(), 0) == null) {
			ToastUtil.showShort("未安装" + appName);
			return;
		}
		context.startActivity(intent);
	}
}
