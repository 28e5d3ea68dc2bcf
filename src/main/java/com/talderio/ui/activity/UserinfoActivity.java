/*
 * Displays one user's profile and a list of that user's car sources or car searches, both fetched
 * as JSON with Ion using the "id" and "type" intent extras. The two lists are cached in static U
 * fields keyed by U.userId, and the sorted list is shared between that cache, the sources or
 * searches field and the adapter. The user field stays null until the profile request succeeds,
 * and the add-friend, call and chat handlers check it first. Tapping a list row opens
 * CarDetialActivity for that entry.
 */
package com.talderio.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.AppContext;
import com.talderio.app.U;
import com.talderio.entity.db.AreaEntity;
import com.talderio.entity.db.CarSourceDetialEntity;
import com.talderio.entity.db.UserInfoEntity;
import com.talderio.ui.adapter.adapter_lv_fragsource;
import com.talderio.ui.adapter.adapter_lv_fragxunche;
import com.talderio.utils.NetU;
import com.talderio.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

public class UserinfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView iv_userinfo_head, img_userinfo_avaster, iv_userinfo_add;
    private TextView tv_userinfo_name, tv_userinfo_province, tv_userinfo_phone, tv_userinfo_address, tv_userinfo_intro, tv_userinfo_username, tv_userinfo_usertype,
            tv_userinfo_address_bottom;
    private TextView tv_userinfo_dianhua, tv_userinfo_liaotian, tv_userinfo_tel, tv_userinf_lvtype;
    private ListView lv_userinfo_source;
    /**
     * Filled only by a successful profile response. Until then the click handlers for add, call
     * and chat do nothing.
     */
    private UserInfoEntity user;
    /**
     * These hold the same list objects as U.u_userSources and U.u_userSearches, not copies.
     * onItemClick reads the one matching type by row position.
     */
    private ArrayList<CarSourceDetialEntity> sources, searches;
    private adapter_lv_fragsource mAdapter1;
    private adapter_lv_fragxunche mAdapter2;
    /**
     * Comes from the "type" extra and defaults to U.TYPE_CARSOURCE. Any other value shows the
     * search list and the label set in initVars.
     */
    private int type;
    String uid;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        findViews();
        initVars();
        setListeners();
    }
    
    @Override
    public void findViews() {
        TextView tv_common_actionbar_title = (TextView) findViewById(R.id.tv_common_actionbar);
        tv_common_actionbar_title.setText("个人资料");
        ImageView iv_common_actionbar_back = (ImageView) findViewById(R.id.iv_common_actionbar_back);
        iv_common_actionbar_back.setVisibility(View.VISIBLE);
        iv_common_actionbar_back.setOnClickListener(this);
        iv_userinfo_head = (ImageView) findViewById(R.id.iv_userinfo_head);
        tv_userinfo_name = (TextView) findViewById(R.id.tv_userinfo_name);
        tv_userinfo_province = (TextView) findViewById(R.id.tv_userinfo_province);
        tv_userinfo_phone = (TextView) findViewById(R.id.tv_userinfo_phone);
        tv_userinfo_address = (TextView) findViewById(R.id.tv_userinfo_address);
        tv_userinfo_intro = (TextView) findViewById(R.id.tv_userinfo_intro);
        lv_userinfo_source = (ListView) findViewById(R.id.lv_userinfo_source);
        tv_userinf_lvtype = (TextView) findViewById(R.id.tv_userinf_lvtype);
        tv_userinfo_dianhua = (TextView) findViewById(R.id.tv_userinfo_dianhua);
        tv_userinfo_liaotian = (TextView) findViewById(R.id.tv_userinfo_liaotian);
        tv_userinfo_tel = (TextView) findViewById(R.id.tv_userinfo_tel);
        tv_userinfo_username = (TextView) findViewById(R.id.tv_userinfo_username);
        tv_userinfo_usertype = (TextView) findViewById(R.id.tv_userinfo_usertype);
        tv_userinfo_address_bottom = (TextView) findViewById(R.id.tv_userinfo_address_bottom);
        img_userinfo_avaster = (ImageView) findViewById(R.id.img_userinfo_avaster);
        iv_userinfo_add = (ImageView) findViewById(R.id.iv_userinfo_add);
        // The superclass step runs after this class has looked up its own views.
        super.findViews();
    }
    
    @Override
    public void initVars() {
        uid = getIntent().getStringExtra("id");
        type = getIntent().getIntExtra("type", U.TYPE_CARSOURCE);
        if (type != U.TYPE_CARSOURCE) {
            tv_userinf_lvtype.setText("在寻车辆：");
        }
        // With a missing or empty id, no request is sent and the list stays without an adapter.
        if (!TextUtils.isEmpty(uid)) {
            String urlUser = NetU.getUrlGetUser(uid);
            // The error argument is ignored. A null json leaves the profile views blank with no
            // message.
            Ion.with(this).load(urlUser).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                
                @Override
                public void onCompleted(Exception error, JsonObject json) {
                    if (json != null) {
                        int errcode = json.get("errcode").getAsInt();
                        // An errcode of zero or below is treated as success, the same rule the
                        // list callbacks use. A positive code leaves the views unchanged.
                        if (errcode <= 0) {
                            user = new Gson().fromJson(json.get("datainfo"), UserInfoEntity.class);
                            if (user != null) {
                                ImageLoader.getInstance().displayImage(user.headimage, iv_userinfo_head, AppContext.UILOptions_avaster);
                                tv_userinfo_name.setText(user.name);
                                tv_userinfo_phone.setText("电话：" + user.phone);
                                tv_userinfo_address.setText("地址：" + user.address);
                                tv_userinfo_intro.setText("简介：" + user.intro);
                                
                                // The same head image and name are shown in two places, the upper
                                // card and the lower contact area.
                                ImageLoader.getInstance().displayImage(user.headimage, img_userinfo_avaster, AppContext.UILOptions_avaster);
                                tv_userinfo_tel.setText(user.phone);
                                tv_userinfo_username.setText(user.name);
                                String strProvince = null, strCity = null;
                                // Province and city are stored as numeric id strings and resolved
                                // to names in the local area table. parseInt runs outside the try,
                                // so a non-empty id must be numeric.
                                if (!TextUtils.isEmpty(user.province)) {
                                    AreaEntity entity = new AreaEntity();
                                    entity.setProvinceId(Integer.parseInt(user.province));
                                    // Provinces are matched on provinceId with isProvince 1, while
                                    // cities below are matched on id with isProvince 0. The two
                                    // lookups key on different fields.
                                    entity.setIsProvince(1);
                                    try {
                                        ArrayList<AreaEntity> areas = (ArrayList<AreaEntity>) U.daoArea.queryForMatchingArgs(entity);
                                        if (areas != null && areas.size() > 0) {
                                            strProvince = areas.get(0).getName();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (!TextUtils.isEmpty(user.city)) {
                                    AreaEntity entity = new AreaEntity();
                                    entity.setIsProvince(0);
                                    entity.setId(Integer.parseInt(user.city));
                                    try {
                                        ArrayList<AreaEntity> areas = (ArrayList<AreaEntity>) U.daoArea.queryForMatchingArgs(entity);
                                        if (areas != null && areas.size() > 0) {
                                            strCity = areas.get(0).getName();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Falls back to the raw id. For example, province "12" with no
                                // matching row shows "省份：12". The bottom line joins only the names
                                // that were found, or shows empty text when neither was found.
                                tv_userinfo_province.setText("省份：" + (TextUtils.isEmpty(strProvince) ? user.province : strProvince));
                                tv_userinfo_address_bottom.setText((TextUtils.isEmpty(strProvince) ? "" : strProvince) + (TextUtils.isEmpty(strCity) ? "" : strCity));
                                // Only "1" gives the personal label, and every other value gives
                                // the business label. usertype must be non-null here.
                                tv_userinfo_usertype.setText(user.usertype.equals("1") ? "个人" : "商家");
                            }
                        }
                    }
                }
            });
            
            // U keeps one cached source list and one search list for the last viewed uid. When a
            // different uid is opened, both lists are dropped, and U.userId moves to the new uid.
            if (type == U.TYPE_CARSOURCE) {
                if (!U.userId.equals(uid)) {
                    U.userId = uid;
                    U.u_userSources = null;
                    U.u_userSearches = null;
                }
                // A non-null cache for the current uid is reused without a request. After the
                // reset above it is always null for a new uid.
                if (U.u_userSources == null) {
                    String urlSource = NetU.getUrlMySource(uid);
                    Ion.with(this).load(urlSource).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                        
                        @Override
                        public void onCompleted(Exception error, JsonObject json) {
                            if (json != null) {
                                int errcode = json.get("errcode").getAsInt();
                                if (errcode <= 0) {
                                    JsonObject datainfo = json.get("datainfo").getAsJsonObject();
                                    // A total of 0 leaves the cache null, so each later open of
                                    // the same user sends the request again and no adapter is set.
                                    if (datainfo.get("total").getAsInt() > 0) {
                                        U.u_userSources = new Gson().fromJson(datainfo.get("data"), new TypeToken<ArrayList<CarSourceDetialEntity>>() {
                                        }.getType());
                                        if (U.u_userSources != null) {
                                            sources = U.u_userSources;
                                            // Sorts the cached list in place with
                                            // CarSourceDetialEntity's own ordering, so the cache
                                            // stays sorted for later reuse.
                                            Collections.sort(sources);
                                            mAdapter1 = new adapter_lv_fragsource(UserinfoActivity.this, sources);
                                            lv_userinfo_source.setAdapter(mAdapter1);
                                        }
                                    }
                                }
                            } else {
                                // The failure toast appears only when no JSON arrives. A positive
                                // errcode is silent.
                                ToastUtil.showShort("获取车源列表失败");
                            }
                        }
                    });
                } else {
                    // The cached path fills the list at once, before the profile request finishes.
                    sources = U.u_userSources;
                    Collections.sort(sources);
                    mAdapter1 = new adapter_lv_fragsource(this, sources);
                    lv_userinfo_source.setAdapter(mAdapter1);
                }
            } else {
                // The search branch applies the same per-user cache reset, because both lists
                // share one U.userId.
                if (!U.userId.equals(uid)) {
                    U.userId = uid;
                    U.u_userSources = null;
                    U.u_userSearches = null;
                }
                if (U.u_userSearches == null) {
                    String urlSearch = NetU.getUrlMySearch(uid, "1", "1000");
                    // Mirrors the source request: success needs errcode <= 0 and total > 0, and
                    // the result is cached, sorted and bound with the search adapter.
                    Ion.with(this).load(urlSearch).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                        
                        @Override
                        public void onCompleted(Exception error, JsonObject json) {
                            if (json != null) {
                                int errcode = json.get("errcode").getAsInt();
                                if (errcode <= 0) {
                                    JsonObject datainfo = json.get("datainfo").getAsJsonObject();
                                    if (datainfo.get("total").getAsInt() > 0) {
                                        U.u_userSearches = new Gson().fromJson(datainfo.get("data"), new TypeToken<ArrayList<CarSourceDetialEntity>>() {
                                        }.getType());
                                        if (U.u_userSearches != null) {
                                            searches = U.u_userSearches;
                                            Collections.sort(searches);
                                            mAdapter2 = new adapter_lv_fragxunche(UserinfoActivity.this, searches);
                                            lv_userinfo_source.setAdapter(mAdapter2);
                                        }
                                    }
                                }
                            } else {
                                ToastUtil.showShort("获取寻车列表失败");
                            }
                        }
                    });
                } else {
                    // Reuses the cached search list without a network call, sorting it again in
                    // place before binding.
                    searches = U.u_userSearches;
                    Collections.sort(searches);
                    mAdapter2 = new adapter_lv_fragxunche(this, searches);
                    lv_userinfo_source.setAdapter(mAdapter2);
                }
            }
        }
        // As in findViews, the superclass step runs last.
        super.initVars();
    }
    
    @Override
    public void setListeners() {
        tv_userinfo_dianhua.setOnClickListener(this);
        tv_userinfo_liaotian.setOnClickListener(this);
        lv_userinfo_source.setOnItemClickListener(this);
        iv_userinfo_add.setOnClickListener(this);
        super.setListeners();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        
            case R.id.iv_common_actionbar_back:
                finish();
                break;
            case R.id.iv_userinfo_add:
                // This uses user.uid, so a tap before the profile has loaded does nothing.
                if (user == null) {
                    break;
                }
                // The auth key comes from the config row loaded at start. The target is the
                // profile's uid, not the intent id.
                final String urlAdd = NetU.getUrlAddbuddy(AppContext.config.getAuthkey(), user.uid);
                // The hud is dismissed on every callback path: before returning on a null
                // response, and otherwise after the result toast.
                U.showHud(this, "添加好友");
                Ion.with(this).load(urlAdd).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                    
                    @Override
                    public void onCompleted(Exception error, JsonObject json) {
                        if (json == null) {
                            ToastUtil.showShort("添加好友失败");
                            U.disHud();
                            return;
                        }
                        int errinfo = json.get("errcode").getAsInt();
                        // A positive errcode is a failure. The server's errinfo text is shown when
                        // present, or else a generic failure message.
                        if (errinfo > 0) {
                            String info = json.get("errinfo").getAsString();
                            if (!TextUtils.isEmpty(info)) {
                                ToastUtil.showShort(info);
                            } else {
                                ToastUtil.showShort("添加好友失败");
                            }
                        } else {
                            ToastUtil.showShort("添加好友成功");
                        }
                        U.disHud();
                    }
                });
                break;
            case R.id.tv_userinfo_dianhua:
                // As in the chat branch, nothing happens before the profile has loaded.
                if (user != null && !TextUtils.isEmpty(user.phone)) {
                    // Calling your own number is blocked by comparing it with the phone in the
                    // logged-in config.
                    if (user.phone.equals(AppContext.config.getPhone())) {
                        ToastUtil.showShort("不能和自己通话");
                        break;
                    }
                    // The dialog's text and buttons are set through static U fields right after
                    // getCustomDialog and before show.
                    final AlertDialog dialog = U.getCustomDialog(UserinfoActivity.this);
                    U.tv_custom_dialog_content.setText("您确定要拨打电话吗？");
                    U.btn_custom_dialog_cancel.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    U.btn_custom_dialog_ok.setText("拨打");
                    U.btn_custom_dialog_ok.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // ACTION_CALL places the call directly rather than opening the dialer,
                            // which on Android needs the CALL_PHONE permission.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + user.phone));
                            startActivity(intent);
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.tv_userinfo_liaotian:
                if (user != null) {
                    // The same self-check as the call branch, so a user cannot open a chat with
                    // their own phone number.
                    if (user.phone.equals(AppContext.config.getPhone())) {
                        ToastUtil.showShort("不能与自己聊天");
                        break;
                    }
                    Intent intent = new Intent();
                    // The chat screen receives the profile's name and uid as "name" and "id"
                    // extras.
                    intent.setClass(this, RongChatActivity.class);
                    intent.putExtra("name", user.name);
                    intent.putExtra("id", user.uid);
                    startActivity(intent);
                }
                break;
            default:
                
                break;
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent mintent = new Intent();
        mintent.setClass(this, CarDetialActivity.class);
        if (type == U.TYPE_CARSOURCE) {
            mintent.putExtra("id", sources.get(position).id);
            mintent.putExtra("type", U.TYPE_CARSOURCE);
        } else {
            mintent.putExtra("id", searches.get(position).id);
            mintent.putExtra("type", U.TYPE_CARSEARCH);
        }
        // The "from" extra tells CarDetialActivity it was opened from this profile screen.
        mintent.putExtra("from", "userinfo");
        startActivity(mintent);
    }
}
