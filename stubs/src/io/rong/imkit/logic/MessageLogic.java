/*
 * Stand-in for the RongCloud IM kit's message broadcasts (io.rong.imkit 1.x); see RongIM.
 */
package io.rong.imkit.logic;

public final class MessageLogic {
	public static final String ACTION_P2P_MESSAGE_RECEVICE = "io.rong.imkit.message.p2p";
	public static final String ACTION_GROUP_MESSAGE_RECEVICE = "io.rong.imkit.message.group";
	public static final String ACTION_DISCUSSION_MESSAGE_RECEVICE = "io.rong.imkit.message.discussion";
	public static final String ACTION_CHATROOM_MESSAGE_RECEVICE = "io.rong.imkit.message.chatroom";
	public static final String ACTION_CUSTOMER_SERVICE_MESSAGE_RECEVICE = "io.rong.imkit.message.customer_service";

	private MessageLogic() {
	}
}
