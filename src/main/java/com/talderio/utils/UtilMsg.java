/*
 * Converts chat messages between an XML string and MessageEntity in both directions. getMsg reads
 * the message element's attributes and an optional img element in one pass. Only when that pass
 * leaves the body empty does it parse the string again, to take the body text and choose between
 * chat and share. toMsg writes the same shape back: a message element with attributes, and a body
 * holding either text or an img element, with the XML declaration removed. An img message written
 * by toMsg is read back with its src as the body and msgType img.
 */
package com.talderio.utils;

import android.text.TextUtils;
import android.util.Xml;

import com.talderio.app.U;
import com.talderio.entity.db.MessageEntity;

import java.io.StringReader;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class UtilMsg {

	public final static String SHARE_TYPE_SOURCE = "SHARE_CARSOURCE";
	public final static String SHARE_TYPE_FINDCAR = "SHARE_FINDCAR";
	
	/**
	 * 解析xml为MessageEntity
	 */
	public static MessageEntity getMsg(String message) {
		// Stays null for a null or empty input, so callers get null rather than an empty entity in
		// that case.
		MessageEntity msg = null;
		if(!TextUtils.isEmpty(message)){
			msg = new MessageEntity();
			try {
				
				//取节点属性
				XmlPullParser parser = Xml.newPullParser();// 创建一个pull解析器对象
				parser.setInput(new StringReader(message));
				
				int event = parser.getEventType();// 触发第一个事件
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if ("message".equals(parser.getName())) {// 判断元素节点名称
							int count = parser.getAttributeCount();// 获取属性的数量
							for (int i = 0; i < count; i++) {
								String name = parser.getAttributeName(i);// 获取属性名
								if ("type".equals(name)) {// 判断属性名
									msg.setType(parser.getAttributeValue(i));// 获取属性值
								}else if ("MESSAGE_SHATE_LINK".equals(name)) {// 判断属性名
									msg.setMESSAGE_SHATE_LINK(parser.getAttributeValue(i));// 获取属性值
								}else if ("shareType".equals(name)) {// 判断属性名
									msg.setShareType(parser.getAttributeValue(i));// 获取属性值
								}else if ("senderName".equals(name)) {// 判断属性名
									msg.setSenderName(parser.getAttributeValue(i));// 获取属性值
								}else if ("senderId".equals(name)) {// 判断属性名
									msg.setSenderId(parser.getAttributeValue(i));// 获取属性值
								}else if ("to".equals(name)) {// 判断属性名
									// Keeps only the part before the first @, so "123@host" is
									// stored as "123"; toMsg appends @ and the server again when
									// writing.
									msg.setTo_phone(parser.getAttributeValue(i).split("@")[0]);// 获取属性值
								}else if ("from".equals(name)) {// 判断属性名
									msg.setFrom_phone(parser.getAttributeValue(i));// 获取属性值
								}
							}
						}else if("body".equals(parser.getName())){
						}else if("img".equals(parser.getName())){
							//图片img
							int count = parser.getAttributeCount();// 获取属性的数量
							for (int i = 0; i < count; i++) {
								String name = parser.getAttributeName(i);// 获取属性名
								if ("height".equals(name)) {// 判断属性名
									msg.setImgHeight(parser.getAttributeValue(i));// 获取属性值
								}else if ("width".equals(name)) {// 判断属性名
									msg.setImgWidth(parser.getAttributeValue(i));// 获取属性值
								}else if ("src".equals(name)) {// 判断属性名
									msg.setBody(parser.getAttributeValue(i));// 获取属性值
								}
							}
							// Because src has already filled the body, the empty-body check below
							// skips the second pass for image messages.
							msg.setMsgType("img");
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					}
					event = parser.next();// 触发下一个事件
				}				
			} catch (Exception e) {
				// Any parse error is printed and swallowed, and the entity is returned with
				// whatever fields were set before the failure.
				e.printStackTrace();
			}
			if(msg != null){
				// The second pass runs only when no img src was found, so a text body is read only
				// for messages without an image.
				if(TextUtils.isEmpty(msg.getBody())){
					try {
						XmlPullParser parser = Xml.newPullParser();// 创建一个pull解析器对象
						parser.setInput(new StringReader(message));
						
						int event = parser.getEventType();// 触发第一个事件
						while (event != XmlPullParser.END_DOCUMENT) {
							switch (event) {
							case XmlPullParser.START_DOCUMENT:
								break;
							case XmlPullParser.START_TAG:
								if ("message".equals(parser.getName())) {// 判断元素节点名称
								}else if("body".equals(parser.getName())){
									//文字body
									String Body = parser.nextText();
									msg.setMsgType("chat");
									msg.setBody(Body);
									// The share link read in the first pass decides the type: an
									// empty link gives chat, and any link gives share.
									if(TextUtils.isEmpty(msg.getMESSAGE_SHATE_LINK())){
										msg.setMsgType("chat");//如果没有分享链接，设置为聊天类型
									}else{
										msg.setMsgType("share");//如果有分享链接，设置为分享类型
									}
								}else if("img".equals(parser.getName())){
								}
								break;
							case XmlPullParser.END_TAG:
								break;
							}
							event = parser.next();// 触发下一个事件
						}				
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return msg;
	}
	public static String toMsg(MessageEntity msg) {
		
		//标准xml传输格式
		/*<message type="chat" senderId="..." senderName="..." to="手机号@聊天服务器" from="手机号" >
         <body>
                 <img src='' width='300' height='200'/>
         </body>
         </message>*/
		XmlSerializer xml = Xml.newSerializer();// 创建xml序列化器
		
		StringWriter write = new StringWriter();

		try {
			// 设置输出方向，输出到一个指定的流 setOutput的参数必须设置
			xml.setOutput(write);

			// 设置文档的开始
			xml.startDocument("UTF-8", true);
			
			xml.startTag("", "message");// 文档开始标签
			// The type attribute is always chat; the real kind is carried by the share attributes
			// or the img element, which getMsg uses to rebuild msgType.
			xml.attribute("", "type", "chat");// 设置属性
			
			// msgType must be non-null here; only share messages carry the link and shareType
			// attributes.
			if(msg.getMsgType().equals("share")){
				xml.attribute("", "MESSAGE_SHATE_LINK", msg.getMESSAGE_SHATE_LINK());// 设置属性
				xml.attribute("", "shareType", msg.getShareType());// 设置属性
			}
			xml.attribute("", "senderName", msg.getSenderName());// 设置属性
			xml.attribute("", "senderId", msg.getSenderId());// 设置属性
			// The recipient is written as phone@server, the form getMsg splits on @.
			xml.attribute("", "to", msg.getTo_phone()+"@"+U.CHAT_SERVER);// 设置属性
			xml.attribute("", "from", msg.getFrom_phone());// 设置属性
			xml.startTag("", "body");// 文档一段标签
			// Image messages put the body into the img src attribute instead of text content,
			// which is where getMsg reads it.
			if(msg.getMsgType().equals("img")){
				xml.startTag("", "img");// 文档一段标签
				xml.attribute("", "height", msg.getImgHeight());// 设置属性
				xml.attribute("", "width", msg.getImgWidth());// 设置属性
				xml.attribute("", "src", msg.getBody());// 设置属性
				xml.endTag("", "img");// 文档结束段标签
			}else{
				xml.text(msg.getBody());// 文档一段文本内容
			}
			xml.endTag("", "body");// 文档结束段标签
			xml.endTag("", "message");// 文档结束标签
			xml.endDocument();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Removes the declaration written by startDocument with standalone true, so the result
		// starts at the message tag. If an exception occurred, the partial output is still
		// returned.
		return write.toString().replace("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>", "");
	}
}
