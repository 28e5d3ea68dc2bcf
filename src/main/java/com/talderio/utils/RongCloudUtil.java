/*
 * Starts the chat session and supplies its friend list. init must run first with the app key.
 * start then sends two independent requests through Ion, and their replies can arrive in either
 * order. The token reply stores the static token and calls connect, which reports success or
 * failure to mHandler. The buddy reply fills the static buddies list and registers a friends
 * provider that reads that list each time it is asked.
 */
package com.talderio.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.talderio.R;
import com.talderio.app.AppContext;
import com.talderio.entity.db.BuddyEntity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RongCloudUtil
{
    private static Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Message 0 comes from a successful connect and 1 from a failed one. Both cases only
            // break.
            switch (msg.what)
            {
                case 0:
                    break;
                
                case 1:
                    break;
                
                default:
                    break;
            }
        }
    };
    
    /**
     * Written by the token reply in start and read by connect, so connect has to follow a
     * non-empty reply.
     */
    public static String token;
    
    /**
     * Replaced as a whole by each buddy reply. The provider reads it on every call, so it always
     * returns the latest list.
     */
    public static ArrayList<BuddyEntity> buddies;
    
    public static void init(Context context)
    {
        // Passes the app key and the launcher icon to RongIM.
        RongIM.init(context, "YOUR_RONGCLOUD_APP_KEY", R.drawable.ic_launcher);
    }
    
    public static void start(Context context)
    {
        String url = NetU.getUrlRongCloudToken(AppContext.config.getUid(), AppContext.config.getName(),
            AppContext.config.getHeadimage());
        Ion.with(context).load(url).asJsonObject().setCallback(new FutureCallback<JsonObject>()
        {
            
            @Override
            public void onCompleted(Exception e, JsonObject json)
            {
                // Ion hands back a null json when the request or parse fails. The exception e is
                // not read in either callback.
                if (json != null)
                {
                    // A reply without a token, such as an error, fails like an empty one.
                    token = json.has("token") ? json.get("token").getAsString() : null;
                    if (!TextUtils.isEmpty(token))
                    {
                        connect();
                    }
                    else
                    {
                        ToastUtil.showShort("\u804a\u5929\u542f\u52a8\u5931\u8d25");
                    }
                }
                else
                {
                    ToastUtil.showShort("\u804a\u5929\u542f\u52a8\u5931\u8d25");
                }
            }
        });
        // This request is sent right after the token request without waiting for it.
        String urlBuddy = NetU.getUrlBuddy(AppContext.config.getUid());
        Ion.with(context).load(urlBuddy).asJsonObject().setCallback(new FutureCallback<JsonObject>()
        {
            @Override
            public void onCompleted(Exception e, JsonObject json)
            {
                if (json != null)
                {
                    // errcode is read without a has check. Any value of zero or below counts as
                    // success.
                    int errcode = json.get("errcode").getAsInt();
                    if (errcode <= 0)
                    {
                        buddies = new Gson().fromJson(json.get("datainfo"),
                            new TypeToken<ArrayList<BuddyEntity>>()
                            {
                            }.getType());
                        if (buddies != null)
                        {
                            // only buddies of user type "1" are offered as chat friends
                            Iterator<BuddyEntity> iterator = buddies.iterator();
                            while (iterator.hasNext())
                            {
                                BuddyEntity buddy = iterator.next();
                                // "1".equals is false for a null usertype, so such a buddy is
                                // removed as well.
                                if (!"1".equals(buddy.usertype))
                                {
                                    iterator.remove();
                                }
                            }
                            // Registered only after a usable list arrives. It does not wait on the
                            // connect result.
                            setFriendProvider();
                        }
                    }
                }
            }
        });
    }
    
    public static void connect()
    {
        // Uses the static token as it stands. Called before the token reply, it passes null.
        RongIM.connect(token, new RongIMClient.ConnectCallback()
        {
            
            @Override
            public void onSuccess(final String userId)
            {
                mHandler.sendEmptyMessage(0);
            }
            
            @Override
            public void onError(final RongIMClient.ConnectCallback.ErrorCode errorCode)
            {
                mHandler.sendEmptyMessage(1);
            }
        });
    }
    
    public static void setFriendProvider()
    {
        RongIM.setGetFriendsProvider(new RongIM.GetFriendsProvider()
        {
            
            @Override
            public List<RongIMClient.UserInfo> getFriends()
            {
                // Builds a new list on every call. It stays empty while buddies is null, and
                // otherwise maps each buddy's id, name and face to a UserInfo.
                List<RongIMClient.UserInfo> list = new ArrayList<RongIMClient.UserInfo>();
                if (buddies != null)
                {
                    for (BuddyEntity buddy : buddies)
                    {
                        RongIMClient.UserInfo user = new RongIMClient.UserInfo(buddy.buddyid, buddy.buddyname,
                            buddy.face);
                        list.add(user);
                    }
                    return list;
                }
                else
                {
                    return list;
                }
            }
        });
    }
}
