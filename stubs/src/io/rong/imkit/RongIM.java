/*
 * Stand-in for the RongCloud IM kit (io.rong.imkit 1.x), which can't be had here: only the calls
 * that this app makes, with no network. connect accepts any non-empty token, the friends come from
 * the app's provider.
 */
package io.rong.imkit;

import android.content.Context;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

public final class RongIM {
	private static Context sContext;
	private static GetFriendsProvider sFriendsProvider;

	private RongIM() {
	}

	public static void init(Context context, String appKey, int notificationIcon) {
		// appKey and notificationIcon are ignored in this stub, unlike RongCloud's init, which
		// registers with the key.
		sContext = context.getApplicationContext();
	}

	/**
	 * Answers through the callback: a non-empty token connects as the user it was issued to (its
	 * part before the first '.'), any other is refused.
	 */
	public static void connect(String token, RongIMClient.ConnectCallback callback) {
		if (sContext == null) {
			callback.onError(RongIMClient.ConnectCallback.ErrorCode.NOT_INIT);
		} else if (token == null || token.isEmpty()) {
			callback.onError(RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT);
		} else {
			callback.onSuccess(token.split("\\.")[0]);
		}
	}

	public static void setGetFriendsProvider(GetFriendsProvider provider) {
		sFriendsProvider = provider;
	}

	/** The friends the app has handed over, none before it has. */
	public static List<RongIMClient.UserInfo> getFriends() {
		return sFriendsProvider == null ? new ArrayList<RongIMClient.UserInfo>() : sFriendsProvider.getFriends();
	}

	public interface GetFriendsProvider {
		List<RongIMClient.UserInfo> getFriends();
	}
}
