/*
 * Builds request URLs for the app's server API as strings and sends nothing itself. Most builders
 * fill a HashMap with the fixed pair c=interface, an action name under key a, and that call's own
 * fields. They then append the query from getParamString to the base index.php address. A few
 * builders write their query by hand instead, and a few use https rather than http. Callers take
 * the returned string and make the request, and they supply any body the action needs.
 */
package com.talderio.utils;

import android.net.Uri;

import com.talderio.app.AppContext;
import com.talderio.entity.db.CarSourceDetialEntity;

import java.util.HashMap;
import java.util.Map;

public class NetU
{
    /**
     * Asks the server to send a code to the phone number. The int optype is turned into its
     * decimal text, so 2 goes out as optype=2.
     */
    public static String getUrlPhonecode(String phone, int optype)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "phonecode");
        params.put("phone", phone);
        params.put("optype", optype + "");
        String url = "http://app.host.example/index.php" + getParamString(params);
        return url;
    }
    
    /**
     * Calls a separate getcode script with a query written by hand. Uri.encode still escapes the
     * phone, so a leading plus becomes %2B.
     */
    public static String getUrlPhoneCode2(String phone)
    {
        String url = "http://app.host.example/getcode.php?phone=" + Uri.encode(phone);
        return url;
    }
    
    /** The password goes in the POST body, as "upass". */
    public static String getUrlDologin(String phone)
    {
        // The device id from AppContext goes in as token next to the phone, and the address uses
        // https.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "dologin");
        params.put("phone", phone);
        params.put("token", AppContext.DEVICE_ID);
        String url = "https://app.host.example/index.php" + getParamString(params);
        return url;
    }
    
    /** The password goes in the POST body, as "password"; so for the company form below. */
    public static String getUrlRegPerson(String phone, String name, String province, String city, String code)
    {
        // Registers a personal account. usertype is fixed at 1, and the device id again travels as
        // token over https.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "register");
        params.put("phone", phone);
        params.put("name", name);
        params.put("province", province);
        params.put("city", city);
        params.put("usertype", "1");
        params.put("code", code);
        params.put("token", AppContext.DEVICE_ID);
        String url = "https://app.host.example/index.php" + getParamString(params);
        return url;
    }
    
    public static String getUrlRegCompany(String phone, String name, String province, String city, String code,
        String fullname, String address)
    {
        // Uses the same register action as the personal form. It differs only by usertype 2 and
        // the two added fields, fullname and address.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "register");
        params.put("phone", phone);
        params.put("name", name);
        params.put("province", province);
        params.put("city", city);
        params.put("usertype", "2");
        params.put("code", code);
        params.put("token", AppContext.DEVICE_ID);
        params.put("fullname", fullname);
        params.put("address", address);
        String url = "https://app.host.example/index.php" + getParamString(params);
        return url;
    }
    
    /**
     * Checks a received phone code against the number. It carries no authkey, only phone and code.
     */
    public static String getUrlCheckCode(String phone, String code)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "checkphonecode");
        params.put("phone", phone);
        params.put("code", code);
        String url = "http://app.host.example/index.php" + getParamString(params);
        return url;
    }
    
    /**
     * Fetches a user by uid. Before returning, the finished URL is also written to the log through
     * LogUtil.e under a tag of dashes.
     */
    public static String getUrlGetUser(String uid)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "getuser");
        params.put("uid", uid);
        String url = "http://app.host.example/index.php" + getParamString(params);
        LogUtil.e("----", "" + url);
        return url;
    }
    
    /**
     * The edituser action serves several builders here. The op value picks which field changes, so
     * this call sends op=address with the new address and the session authkey.
     */
    public static String getUrlEidtAddress(String authkey, String address)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "edituser");
        params.put("authkey", authkey);
        params.put("address", address);
        params.put("op", "address");
        String url = "http://app.host.example/index.php" + getParamString(params);
        return url;
    }
    
    /**
     * Same edituser pattern as the address builder, with op=intro selecting the introduction text.
     */
    public static String getUrlEidtIntro(String authkey, String intro)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "edituser");
        params.put("authkey", authkey);
        params.put("intro", intro);
        params.put("op", "intro");
        String url = "http://app.host.example/index.php" + getParamString(params);
        return url;
    }
    
    /** The new password goes in the POST body, as "password"; so for resetpass below. */
    public static String getUrlEidtPwd(String authkey, String phone)
    {
        // op=pass selects the password edit. Both phone and authkey go in the query, and the
        // address uses https.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "edituser");
        params.put("phone", phone);
        params.put("authkey", authkey);
        params.put("op", "pass");
        String url = "https://app.host.example/index.php" + getParamString(params);
        return url;
    }
    
    /**
     * Resets the password with only phone and code in the query, sent over https and without an
     * authkey.
     */
    public static String getUrlResetpass(String phone, String code)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "resetpass");
        params.put("phone", phone);
        params.put("code", code);
        String url = "https://app.host.example/index.php" + getParamString(params);
        return url;
    }
    
    /**
     * op here is msg_visib, while the value itself goes under the longer key msg_visible. Both are
     * sent exactly as written.
     */
    public static String getUrlEidtMsgVisible(String authkey, String msg_visible)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "edituser");
        params.put("authkey", authkey);
        params.put("msg_visible", msg_visible);
        params.put("op", "msg_visib");
        String url = "http://app.host.example/index.php" + getParamString(params);
        return url;
    }
    
    /**
     * Logs the user out by uid alone.
     */
    public static String getUrlLogout(String uid)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "dologout");
        params.put("uid", uid);
        String url = "http://app.host.example/index.php" + getParamString(params);
        return url;
    }
    
    /**
     * Only the two fixed pairs are sent, since the notice list takes no arguments. The URL is also
     * logged under the tag notice.
     */
    public static String getUrlNoticeList()
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "getnoticelist");
        String url = "http://app.host.example/index.php" + getParamString(params);
        LogUtil.e("notice", "" + url);
        return url;
    }
    
    /**
     * Fetches one notice by its nid.
     */
    public static String getUrlNotice(String nid)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "getnotice");
        params.put("nid", nid);
        String url = "http://app.host.example/index.php" + getParamString(params);
        return url;
    }
    
    /**
     * Asks for page 1 with page size 1000 in a single call. getUrlMySearch, by contrast, takes
     * page and ps from its caller.
     */
    public static String getUrlMySource(String uid)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "getmycheyuan");
        params.put("uid", uid);
        params.put("page", "1");
        params.put("ps", "1000");
        String url = "http://app.host.example/index.php" + getParamString(params);
        return url;
    }
    
    /**
     * Deletes one source entry, named by cid, for the session in authkey.
     */
    public static String getUrlDeleteMySource(String authkey, String cid)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "delcheyuan");
        params.put("authkey", authkey);
        params.put("cid", cid);
        String url = "http://app.host.example/index.php" + getParamString(params);
        return url;
    }
    
    /**
     * Fetches one source entry by cid and also sends uid and authkey.
     */
    public static String getUrlSingleSource(String authkey, String cid, String uid)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "getsinglecheyuan");
        params.put("authkey", authkey);
        params.put("cid", cid);
        params.put("uid", uid);
        String url = "http://app.host.example/index.php" + getParamString(params);
        return url;
    }
    
    /**
     * The flushcheyuan action takes the entry id as cid together with authkey.
     */
    public static String getUrlUpdateSourceDate(String cid, String authkey)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "flushcheyuan");
        params.put("cid", cid);
        params.put("authkey", authkey);
        String url = "http://app.host.example/index.php" + getParamString(params);
        return url;
    }
    
    /**
     * Same as the source refresh but for the search entry, which is identified by xid.
     */
    public static String getUrlUpdateXuncheDate(String xid, String authkey)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "flushxunche");
        params.put("xid", xid);
        params.put("authkey", authkey);
        String url = "http://app.host.example/index.php" + getParamString(params);
        return url;
    }
    
    /**
     * Copies the entity's fields one by one, with cid taken from e.id. car_custom is turned into
     * text with + "", and the other fields go in as they are.
     */
    public static String getUrlUpdateSource(String authkey, CarSourceDetialEntity e)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "editcheyuan");
        params.put("authkey", authkey);
        params.put("cid", e.id);
        params.put("car", e.car);
        params.put("car_custom", e.car_custom + "");
        params.put("carname_custom", e.carname_custom);
        params.put("spot_future", e.spot_future);
        params.put("color_out", e.color_out);
        params.put("color_in", e.color_in);
        params.put("carfrom", e.carfrom);
        params.put("cardiscrib", e.cardiscrib);
        params.put("price", e.price);
        params.put("photo", e.photo);
        params.put("build_time", e.build_time);
        params.put("color_out_z", e.color_out_z);
        params.put("color_in_z", e.color_in_z);
        String url = "http://app.host.example/index.php" + getParamString(params);
        return url;
    }
    
    /**
     * Paging comes from the caller as strings, for example page "2" and ps "20".
     */
    public static String getUrlMyCollect(String authkey, String page, String ps)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "getshoucang");
        params.put("authkey", authkey);
        params.put("page", page);
        params.put("ps", ps);
        String url = "http://app.host.example/index.php" + getParamString(params);
        return url;
    }
    
    /**
     * All ids travel in one sids parameter, which getParamString encodes as a single value.
     */
    public static String getUrlDeleteMyCollect(String authkey, String sids)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "delshoucang");
        params.put("authkey", authkey);
        params.put("sids", sids);
        String url = "http://app.host.example/index.php" + getParamString(params);
        return url;
    }
    
    /**
     * Sends the same entity fields as getUrlUpdateSource, except that it has no cid.
     */
    public static String getUrlAddSource(String authkey, CarSourceDetialEntity e)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "addcheyuan");
        params.put("authkey", authkey);
        params.put("car", e.car);
        params.put("car_custom", e.car_custom + "");
        params.put("carname_custom", e.carname_custom);
        params.put("build_time", e.build_time);
        params.put("price", e.price);
        params.put("spot_future", e.spot_future);
        params.put("color_out", e.color_out);
        params.put("color_in", e.color_in);
        params.put("carfrom", e.carfrom);
        params.put("cardiscrib", e.cardiscrib);
        params.put("photo", e.photo);
        params.put("color_out_z", e.color_out_z);
        params.put("color_in_z", e.color_in_z);
        String url = "http://app.host.example/index.php" + getParamString(params);
        return url;
    }
    
    /**
     * Unlike the source builders, it adds province, city and deposit. It sends no price, photo,
     * build_time or the _z colour fields.
     */
    public static String getUrlAddxunche(String authkey, CarSourceDetialEntity e)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "addxunche");
        params.put("authkey", authkey);
        params.put("province", e.province);
        params.put("city", e.city);
        params.put("car", e.car);
        params.put("car_custom", e.car_custom + "");
        params.put("carname_custom", e.carname_custom);
        params.put("spot_future", e.spot_future);
        params.put("deposit", e.deposit);
        params.put("color_out", e.color_out);
        params.put("color_in", e.color_in);
        params.put("carfrom", e.carfrom);
        params.put("cardiscrib", e.cardiscrib);
        String url = "http://app.host.example/index.php" + getParamString(params);
        return url;
    }
    
    /**
     * Lists the user's search entries with caller-given paging. The URL is also logged under the
     * tag api.
     */
    public static String getUrlMySearch(String uid, String page, String ps)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "getmyxunche");
        params.put("uid", uid);
        params.put("page", page);
        params.put("ps", ps);
        String url = "http://app.host.example/index.php" + getParamString(params);
        LogUtil.e("api", "" + url);
        return url;
    }
    
    /**
     * Deletes one search entry, named by xid.
     */
    public static String getUrlDeleteMySearch(String authkey, String xid)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "delxunche");
        params.put("authkey", authkey);
        params.put("xid", xid);
        String url = "http://app.host.example/index.php" + getParamString(params);
        return url;
    }
    
    /**
     * Fetches one search entry by xid with the session authkey.
     */
    public static String getUrlSingleSearch(String authkey, String xid)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "getsinglexunche");
        params.put("authkey", authkey);
        params.put("xid", xid);
        String url = "http://app.host.example/index.php" + getParamString(params);
        return url;
    }
    
    /**
     * xid comes from e.id. Unlike getUrlAddxunche, it sends no car_custom or carname_custom.
     */
    public static String getUrlEditSearch(String authkey, CarSourceDetialEntity e)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "editxunche");
        params.put("authkey", authkey);
        params.put("xid", e.id);
        params.put("province", e.province);
        params.put("city", e.city);
        params.put("car", e.car);
        params.put("spot_future", e.spot_future);
        params.put("deposit", e.deposit);
        params.put("color_out", e.color_out);
        params.put("color_in", e.color_in);
        params.put("carfrom", e.carfrom);
        params.put("cardiscrib", e.cardiscrib);
        String url = "http://app.host.example/index.php" + getParamString(params);
        return url;
    }
    
    /**
     * Lists the buddies of uid. RongCloudUtil.start loads this URL to build the chat friend list.
     */
    public static String getUrlBuddy(String uid)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "getbuddy");
        params.put("uid", uid);
        String url = "http://app.host.example/index.php" + getParamString(params);
        return url;
    }
    
    /**
     * edituser with op=headimg. The URL holds only the action and authkey, with no image data.
     */
    public static String getUrlHead(String authkey)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "edituser");
        params.put("op", "headimg");
        params.put("authkey", authkey);
        String url = "http://app.host.example/index.php" + getParamString(params);
        return url;
    }
    
    /**
     * Carries only the action and authkey.
     */
    public static String getUrlAddpic(String authkey)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "addpic");
        params.put("authkey", authkey);
        String url = "http://app.host.example/index.php" + getParamString(params);
        return url;
    }
    
    /**
     * Adds the user given by buddyid as a buddy of the session in authkey.
     */
    public static String getUrlAddbuddy(String authkey, String buddyid)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "addbuddy");
        params.put("authkey", authkey);
        params.put("buddyid", buddyid);
        String url = "http://app.host.example/index.php" + getParamString(params);
        return url;
    }
    
    /**
     * Like getUrlAddpic, it holds only the action and authkey, here for the talkpic action.
     */
    public static String getUrlChatpic(String authkey)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "interface");
        params.put("a", "talkpic");
        params.put("authkey", authkey);
        String url = "http://app.host.example/index.php" + getParamString(params);
        return url;
    }
    
    /**
     * Returns a fixed address on a different host, with no parameters to encode.
     */
    public static String getUrlChatIp()
    {
        String url = "http://forum.host.example/index.php?c=forum&a=openfireip";
        return url;
    }
    
    /**
     * Builds the chat token query by hand and encodes each of the three values.
     * RongCloudUtil.start fills them with the uid, name and head image from AppContext.config.
     */
    public static String getUrlRongCloudToken(String userid, String name, String portraituri)
    {
        String url = "http://app.host.example/rongcloud_api.php" + "?userid=" + Uri.encode(userid) + "&name="
            + Uri.encode(name) + "&portraituri=" + Uri.encode(portraituri);
        return url;
    }
    
    /**
     * Turns the map into a query that starts with "?". Each pair becomes key=value followed by
     * "&", and the last character is cut off.
     */
    public static String getParamString(HashMap<String, String> params)
    {
        StringBuilder content = new StringBuilder();
        content.append("?");
        // HashMap iteration order is not insertion order, so pairs can appear in any order in the
        // URL.
        for (Map.Entry<String, String> entry : params.entrySet())
        {
            // Keys and values are encoded separately, so a value such as "A&B" becomes "A%26B" and
            // can't split into two parameters.
            content.append(Uri.encode(entry.getKey()) + "=" + Uri.encode(entry.getValue()) + "&");
        }
        String strContent = content.toString();
        // drop the trailing '&' (or the lone '?' when there are no params)
        strContent = strContent.substring(0, strContent.length() - 1);
        // Example: {c=interface, a=getnotice} builds "?c=interface&a=getnotice&" and returns
        // "?c=interface&a=getnotice", in either pair order. An empty map builds "?" and returns
        // "".
        return strContent;
    }
}
