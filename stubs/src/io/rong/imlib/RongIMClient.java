/*
 * Stand-in for the RongCloud IM client types (io.rong.imlib 1.x) that this app uses; see RongIM.
 */
package io.rong.imlib;

public final class RongIMClient {
	private RongIMClient() {
	}

	public interface ConnectCallback {
		void onSuccess(String userId);

		void onError(ErrorCode errorCode);

		enum ErrorCode {
			NOT_INIT, TOKEN_INCORRECT
		}
	}

	public static class UserInfo {
		private final String userId;
		private final String name;
		private final String portraitUri;

		public UserInfo(String userId, String name, String portraitUri) {
			this.userId = userId;
			this.name = name;
			this.portraitUri = portraitUri;
		}

		public String getUserId() {
			return userId;
		}

		public String getName() {
			return name;
		}

		public String getPortraitUri() {
			return portraitUri;
		}
	}
}
