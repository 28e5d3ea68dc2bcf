/*
 * Shows the detail page for one listing fetched by id: either a car offer with up to nine photos
 * in a three-per-page pager, or a purchase request shown as text only, chosen by the "type" extra.
 * onCreate binds views and listeners, then loadData fetches the listing JSON and, on success,
 * sends a second request for its owner's user record. Only when both succeed does updateView fill
 * the screen and dismiss the progress overlay. The fields mCarDetialEntity and user carry the two
 * responses into updateView and into the click handlers for calling, chatting, sharing, favoriting
 * and opening the photo viewer.
 */
package com.talderio.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talderio.R;
import com.talderio.app.AppContext;
import com.talderio.app.U;
import com.talderio.entity.db.AreaEntity;
import com.talderio.entity.db.CarSourceDetialEntity;
import com.talderio.entity.db.UserInfoEntity;
import com.talderio.utils.LogUtil;
import com.talderio.utils.NetU;
import com.talderio.utils.ToastUtil;
import com.talderio.utils.UIHelper;
import com.talderio.utils.UtilPhone;
import com.talderio.utils.UtilShare;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener itself, so one onClick switch serves the action bar, the contact
 * buttons and the user panel. The per-photo listeners are separate anonymous classes because each
 * one passes its own index.
 */
public class CarDetialActivity extends BaseActivity implements IActivity, View.OnClickListener {
    
    ImageView iv_common_actionbar_back, iv_common_actionbar_share, iv_common_actionbar_fav;
    TextView tv_common_actionbar;
    
    ScrollView layout_scrollview;
    
    RelativeLayout layout_cardetial_imgall;
    
    /**
     * Holds at most three pages, one for each inflated layout_cardetial_img_N.
     */
    ViewPager viewPager;
    
    /**
     * Pages handed to myAdapter. The list is rebuilt on each updateView call and holds only the
     * pages that have at least one photo.
     */
    List<View> views;
    
    /**
     * Three copies of the same page layout, inflated with no parent so that the pager adapter can
     * attach them later.
     */
    LinearLayout layout_cardetial_img_1, layout_cardetial_img_2, layout_cardetial_img_3;
    
    /**
     * Photo slots are numbered across pages: page p (0-based), slot s (1 to 3) is field 3p+s and
     * shows image list index 3p+s-1. For example, img_cardetial_5 is page 1, slot 2, and shows
     * index 4.
     */
    ImageView img_cardetial_1, img_cardetial_2, img_cardetial_3,
            img_cardetial_4, img_cardetial_5, img_cardetial_6,
            img_cardetial_7, img_cardetial_8, img_cardetial_9;
    
    /**
     * Wrappers around each slot, numbered like the images; hiding one removes an unused slot from
     * its page.
     */
    LinearLayout layout_item_pager_cardetial1, layout_item_pager_cardetial2, layout_item_pager_cardetial3,
            layout_item_pager_cardetial4, layout_item_pager_cardetial5, layout_item_pager_cardetial6,
            layout_item_pager_cardetial7, layout_item_pager_cardetial8, layout_item_pager_cardetial9;
    
    /**
     * Page indicator with one radio button per possible page, kept in step by the page-change
     * listener.
     */
    RadioGroup rdp_cardetial_point;
    
    RadioButton radio_img_layout_1, radio_img_layout_2, radio_img_layout_3;
    
    /**
     * Shared by both listing types. updateView writes different entity fields into these same
     * views depending on mTypeFav and rewrites the left_N captions to match.
     */
    TextView tv_cardetial_chexing, tv_cardetial_jiage, tv_cardetial_qixian,
            tv_cardetial_waise, tv_cardetial_neise,
            tv_cardetial_guige, tv_cardetial_riqi, tv_cardetial_shengchanriqi;
    
    TextView tv_cardetial_xiangqing;
    
    LinearLayout layout_publish_time, layout_left7;
    
    /**
     * Captions beside the detail values; only left_2 to left_8 are rewritten, and only for
     * purchase requests.
     */
    TextView left_1, left_2, left_3, left_4, left_5, left_6, left_7, left_8, left_9;
    
    TextView btn_cardetial_dianhua, btn_cardetial_gotoliaotian;
    
    TextView tv_cardetial_username, tv_cardetial_usertype, tv_cardetial_tel, tv_cardetial_address;
    
    ImageView img_cardetial_avaster;
    
    RelativeLayout layout_cardetial_showuser;
    
    /**
     * Listing parsed from the first datainfo element. It stays null until the first request
     * succeeds; updateView, addFav and some click cases check it before use.
     */
    private CarSourceDetialEntity mCarDetialEntity;
    
    /**
     * Listing id from the "id" extra, sent as cid or xid depending on mTypeFav.
     */
    private String mId;
    
    /**
     * Owner profile from the second request. updateView reads its province and city without a null
     * check, so it must be set before updateView runs.
     */
    private UserInfoEntity user;
    
    /**
     * Listing type from the "type" extra, defaulting to U.TYPE_CARSOURCE. That value selects the
     * car-offer endpoint and the photo layout; any other value selects the purchase-request
     * endpoint and the text layout. It is also sent as stype when favoriting.
     */
    private int mTypeFav;
    
    /**
     * Signed-in user's id from AppContext.config, sent with the detail request.
     */
    private String uId;
    
    /**
     * Reused by several handlers for the Intent they start; it holds only the most recent one
     * built.
     */
    Intent intent;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardetial);
        initVars();
        findViews();
        setListeners();
        mId = getIntent().getStringExtra("id");
        uId = AppContext.config.getUid();
        mTypeFav = getIntent().getIntExtra("type", U.TYPE_CARSOURCE);
        String from = getIntent().getStringExtra("from");
        // Any non-empty "from" extra hides the owner panel while loading; updateView sets it
        // visible again once data arrives.
        if (!TextUtils.isEmpty(from)) {
            layout_cardetial_showuser.setVisibility(View.GONE);
        }
        loadData();
    }
    
    @Override
    public void initVars() {
        super.initVars();
    }
    
    @Override
    public void findViews() {
        super.findViews();
        iv_common_actionbar_back = (ImageView) findViewById(R.id.iv_common_actionbar_back);
        tv_common_actionbar = (TextView) findViewById(R.id.tv_common_actionbar);
        tv_common_actionbar.setText("详情");
        iv_common_actionbar_share = (ImageView) findViewById(R.id.iv_common_actionbar_share);
        iv_common_actionbar_fav = (ImageView) findViewById(R.id.iv_common_actionbar_fav);
        
        layout_scrollview = (ScrollView) findViewById(R.id.layout_scrollview);
        // Hidden until updateView has data to show.
        layout_scrollview.setVisibility(View.GONE);
        layout_cardetial_imgall = (RelativeLayout) findViewById(R.id.layout_cardetial_imgall);
        
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Each call inflates a fresh copy of the same layout. With a null parent, no container
        // layout params apply until the pager adds the page.
        layout_cardetial_img_1 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_pageradapter_cardetial_use, null);
        layout_cardetial_img_2 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_pageradapter_cardetial_use, null);
        layout_cardetial_img_3 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_pageradapter_cardetial_use, null);
        
        // Lookups go through each page root because the three copies share ids. findViewById on
        // the activity cannot reach them before they are attached, and afterwards would return
        // only one copy.
        img_cardetial_1 = (ImageView) layout_cardetial_img_1.findViewById(R.id.img_cardetial_1);
        img_cardetial_2 = (ImageView) layout_cardetial_img_1.findViewById(R.id.img_cardetial_2);
        img_cardetial_3 = (ImageView) layout_cardetial_img_1.findViewById(R.id.img_cardetial_3);
        
        img_cardetial_4 = (ImageView) layout_cardetial_img_2.findViewById(R.id.img_cardetial_1);
        img_cardetial_5 = (ImageView) layout_cardetial_img_2.findViewById(R.id.img_cardetial_2);
        img_cardetial_6 = (ImageView) layout_cardetial_img_2.findViewById(R.id.img_cardetial_3);
        
        img_cardetial_7 = (ImageView) layout_cardetial_img_3.findViewById(R.id.img_cardetial_1);
        img_cardetial_8 = (ImageView) layout_cardetial_img_3.findViewById(R.id.img_cardetial_2);
        img_cardetial_9 = (ImageView) layout_cardetial_img_3.findViewById(R.id.img_cardetial_3);
        
        // Slot wrappers follow the same page-by-page numbering as the image fields.
        layout_item_pager_cardetial1 = (LinearLayout) layout_cardetial_img_1.findViewById(R.id.layout_item_pager_cardetial1);
        layout_item_pager_cardetial2 = (LinearLayout) layout_cardetial_img_1.findViewById(R.id.layout_item_pager_cardetial2);
        layout_item_pager_cardetial3 = (LinearLayout) layout_cardetial_img_1.findViewById(R.id.layout_item_pager_cardetial3);
        
        layout_item_pager_cardetial4 = (LinearLayout) layout_cardetial_img_2.findViewById(R.id.layout_item_pager_cardetial1);
        layout_item_pager_cardetial5 = (LinearLayout) layout_cardetial_img_2.findViewById(R.id.layout_item_pager_cardetial2);
        layout_item_pager_cardetial6 = (LinearLayout) layout_cardetial_img_2.findViewById(R.id.layout_item_pager_cardetial3);
        
        layout_item_pager_cardetial7 = (LinearLayout) layout_cardetial_img_3.findViewById(R.id.layout_item_pager_cardetial1);
        layout_item_pager_cardetial8 = (LinearLayout) layout_cardetial_img_3.findViewById(R.id.layout_item_pager_cardetial2);
        layout_item_pager_cardetial9 = (LinearLayout) layout_cardetial_img_3.findViewById(R.id.layout_item_pager_cardetial3);
        
        rdp_cardetial_point = (RadioGroup) findViewById(R.id.rdp_cardetial_point);
        radio_img_layout_1 = (RadioButton) findViewById(R.id.radio_img_layout_1);
        radio_img_layout_2 = (RadioButton) findViewById(R.id.radio_img_layout_2);
        radio_img_layout_3 = (RadioButton) findViewById(R.id.radio_img_layout_3);
        
        tv_cardetial_chexing = (TextView) findViewById(R.id.tv_cardetial_chexing);
        tv_cardetial_jiage = (TextView) findViewById(R.id.tv_cardetial_jiage);
        tv_cardetial_qixian = (TextView) findViewById(R.id.tv_cardetial_qixian);
        tv_cardetial_waise = (TextView) findViewById(R.id.tv_cardetial_waise);
        tv_cardetial_neise = (TextView) findViewById(R.id.tv_cardetial_neise);
        tv_cardetial_guige = (TextView) findViewById(R.id.tv_cardetial_guige);
        tv_cardetial_xiangqing = (TextView) findViewById(R.id.tv_cardetial_xiangqing);
        tv_cardetial_riqi = (TextView) findViewById(R.id.tv_cardetial_riqi);
        tv_cardetial_shengchanriqi = (TextView) findViewById(R.id.tv_cardetial_shengchanriqi);
        left_1 = (TextView) findViewById(R.id.left_1);
        left_2 = (TextView) findViewById(R.id.left_2);
        left_3 = (TextView) findViewById(R.id.left_3);
        left_4 = (TextView) findViewById(R.id.left_4);
        left_5 = (TextView) findViewById(R.id.left_5);
        left_6 = (TextView) findViewById(R.id.left_6);
        left_7 = (TextView) findViewById(R.id.left_7);
        left_8 = (TextView) findViewById(R.id.left_8);
        left_9 = (TextView) findViewById(R.id.left_9);
        // Row hidden for purchase requests in updateView.
        layout_publish_time = (LinearLayout) findViewById(R.id.layout_publish_time);
        
        
        btn_cardetial_dianhua = (TextView) findViewById(R.id.btn_cardetial_dianhua);
        btn_cardetial_gotoliaotian = (TextView) findViewById(R.id.btn_cardetial_gotoliaotian);
        
        tv_cardetial_username = (TextView) findViewById(R.id.tv_cardetial_username);
        tv_cardetial_usertype = (TextView) findViewById(R.id.tv_cardetial_usertype);
        tv_cardetial_tel = (TextView) findViewById(R.id.tv_cardetial_tel);
        tv_cardetial_address = (TextView) findViewById(R.id.tv_cardetial_address);
        
        img_cardetial_avaster = (ImageView) findViewById(R.id.img_cardetial_avaster);
        
        // Owner panel; clicking it opens that user's profile through onClick.
        layout_cardetial_showuser = (RelativeLayout) findViewById(R.id.layout_cardetial_showuser);
        
        layout_left7 = (LinearLayout) findViewById(R.id.layout_left7);
    }
    
    @Override
    public void setListeners() {
        super.setListeners();
        iv_common_actionbar_back.setOnClickListener(this);
        iv_common_actionbar_share.setOnClickListener(this);
        iv_common_actionbar_fav.setOnClickListener(this);
        // These three are replaced by the indexed listeners below, since a view keeps only its
        // last OnClickListener.
        img_cardetial_1.setOnClickListener(this);
        img_cardetial_2.setOnClickListener(this);
        img_cardetial_3.setOnClickListener(this);
        btn_cardetial_dianhua.setOnClickListener(this);
        btn_cardetial_gotoliaotian.setOnClickListener(this);
        layout_cardetial_showuser.setOnClickListener(this);
        // Each photo listener passes the whole image list plus its own list index as the "id"
        // extra; for example, img_cardetial_5 sends 4. These views sit in pager pages that are
        // attached only after updateView sets the adapter, so mCarDetialEntity is already set by
        // the time they can be clicked.
        img_cardetial_1.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                intent = new Intent();
                intent.setClass(CarDetialActivity.this, CarImgShowActivity.class);
                Bundle bundle = new Bundle();
                // The cast requires the runtime list to implement Serializable, which Bundle needs
                // in order to carry it.
                bundle.putSerializable("list", (Serializable) mCarDetialEntity.image);
                intent.putExtra("id", 0);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        img_cardetial_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                intent = new Intent();
                intent.setClass(CarDetialActivity.this, CarImgShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("list", (Serializable) mCarDetialEntity.image);
                intent.putExtra("id", 1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        img_cardetial_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                intent = new Intent();
                intent.setClass(CarDetialActivity.this, CarImgShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("list", (Serializable) mCarDetialEntity.image);
                intent.putExtra("id", 2);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Second page: list indices 3 to 5.
        img_cardetial_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                intent = new Intent();
                intent.setClass(CarDetialActivity.this, CarImgShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("list", (Serializable) mCarDetialEntity.image);
                intent.putExtra("id", 3);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        img_cardetial_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                intent = new Intent();
                intent.setClass(CarDetialActivity.this, CarImgShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("list", (Serializable) mCarDetialEntity.image);
                intent.putExtra("id", 4);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        img_cardetial_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                intent = new Intent();
                intent.setClass(CarDetialActivity.this, CarImgShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("list", (Serializable) mCarDetialEntity.image);
                intent.putExtra("id", 5);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Third page: list indices 6 to 8.
        img_cardetial_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                intent = new Intent();
                intent.setClass(CarDetialActivity.this, CarImgShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("list", (Serializable) mCarDetialEntity.image);
                intent.putExtra("id", 6);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        img_cardetial_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                intent = new Intent();
                intent.setClass(CarDetialActivity.this, CarImgShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("list", (Serializable) mCarDetialEntity.image);
                intent.putExtra("id", 7);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        img_cardetial_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                intent = new Intent();
                intent.setClass(CarDetialActivity.this, CarImgShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("list", (Serializable) mCarDetialEntity.image);
                intent.putExtra("id", 8);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Keeps the indicator on the current page. Positions above 2 do not occur because at most
        // three pages exist.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int pos) {
                switch (pos) {
                    case 0:
                        rdp_cardetial_point.check(R.id.radio_img_layout_1);
                        break;
                    case 1:
                        rdp_cardetial_point.check(R.id.radio_img_layout_2);
                        break;
                    case 2:
                        rdp_cardetial_point.check(R.id.radio_img_layout_3);
                        break;
                    default:
                        break;
                }
            }
            
            // Scroll progress is not needed; only settled page changes move the indicator.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    
    /**
     * Fills the screen from mCarDetialEntity and user, then dismisses the HUD. It is called only
     * after both requests succeed and relies on user being non-null, because it reads
     * user.province and user.city directly.
     */
    public void updateView() {
        if (mCarDetialEntity != null) {
            // Already favorited: show the cancel icon and disable the button so addFav cannot be
            // triggered from it.
            if (mCarDetialEntity.is_shoucang > 0) {
                iv_common_actionbar_fav.setImageResource(R.drawable.shoucang_cancel);
                iv_common_actionbar_fav.setPressed(false);
                iv_common_actionbar_fav.setEnabled(false);
            }
            layout_scrollview.setVisibility(View.VISIBLE);
            layout_cardetial_showuser.setVisibility(View.VISIBLE);
            List<CarSourceDetialEntity.CarImage> image = mCarDetialEntity.image;
            // Car offers get the photo pager; purchase requests go to the text-only branch.
            if (mTypeFav == U.TYPE_CARSOURCE) {
                // Photos fill pages three at a time, and the count decides how many pages go into
                // views and which slots are hidden. Counts of 0 or above 9 fall to default, which
                // leaves views empty and loads no photo.
                int imgnumber = image.size();
                views = new ArrayList<View>();
                switch (imgnumber) {
                    // One photo: page 1 only, with slots 2 and 3 hidden.
                    case 1:
                        ImageLoader.getInstance().displayImage(image.get(0).link, img_cardetial_1, AppContext.UILOptions);
                        layout_item_pager_cardetial3.setVisibility(View.GONE);
                        layout_item_pager_cardetial2.setVisibility(View.GONE);
                        views.add(layout_cardetial_img_1);
                        break;
                    // Two photos: slot 3 is hidden and the remaining two are pulled toward the
                    // middle. The left image is right-aligned and the right image left-aligned,
                    // each with a 10dp gap on its inner side. The params are edited in place
                    // before the page is attached, so they apply at its first layout.
                    case 2:
                        ImageLoader.getInstance().displayImage(image.get(0).link, img_cardetial_1, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(1).link, img_cardetial_2, AppContext.UILOptions);
                        LinearLayout.LayoutParams lpleft = (LinearLayout.LayoutParams) img_cardetial_1.getLayoutParams();
                        LinearLayout.LayoutParams lpright = (LinearLayout.LayoutParams) img_cardetial_2.getLayoutParams();
                        lpleft.gravity = Gravity.RIGHT;
                        lpleft.rightMargin = UtilPhone.getPxFromDip(this, 10);
                        lpright.gravity = Gravity.LEFT;
                        lpright.leftMargin = UtilPhone.getPxFromDip(this, 10);
                        layout_item_pager_cardetial3.setVisibility(View.GONE);
                        views.add(layout_cardetial_img_1);
                        break;
                    // Three photos fill page 1 exactly, so nothing is hidden.
                    case 3:
                        ImageLoader.getInstance().displayImage(image.get(0).link, img_cardetial_1, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(1).link, img_cardetial_2, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(2).link, img_cardetial_3, AppContext.UILOptions);
                        views.add(layout_cardetial_img_1);
                        break;
                    // Four photos: page 1 is full and page 2 shows only its first slot.
                    case 4:
                        ImageLoader.getInstance().displayImage(image.get(0).link, img_cardetial_1, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(1).link, img_cardetial_2, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(2).link, img_cardetial_3, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(3).link, img_cardetial_4, AppContext.UILOptions);
                        layout_item_pager_cardetial5.setVisibility(View.GONE);
                        layout_item_pager_cardetial6.setVisibility(View.GONE);
                        views.add(layout_cardetial_img_1);
                        views.add(layout_cardetial_img_2);
                        break;
                    // Five photos: the same centering as the two-photo case, applied to page 2
                    // slots 4 and 5.
                    case 5:
                        ImageLoader.getInstance().displayImage(image.get(0).link, img_cardetial_1, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(1).link, img_cardetial_2, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(2).link, img_cardetial_3, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(3).link, img_cardetial_4, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(4).link, img_cardetial_5, AppContext.UILOptions);
                        LinearLayout.LayoutParams lpleft2 = (LinearLayout.LayoutParams) img_cardetial_4.getLayoutParams();
                        LinearLayout.LayoutParams lpright2 = (LinearLayout.LayoutParams) img_cardetial_5.getLayoutParams();
                        lpleft2.gravity = Gravity.RIGHT;
                        lpleft2.rightMargin = UtilPhone.getPxFromDip(this, 10);
                        lpright2.gravity = Gravity.LEFT;
                        lpright2.leftMargin = UtilPhone.getPxFromDip(this, 10);
                        layout_item_pager_cardetial6.setVisibility(View.GONE);
                        views.add(layout_cardetial_img_1);
                        views.add(layout_cardetial_img_2);
                        break;
                    // Six photos: two full pages.
                    case 6:
                        ImageLoader.getInstance().displayImage(image.get(0).link, img_cardetial_1, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(1).link, img_cardetial_2, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(2).link, img_cardetial_3, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(3).link, img_cardetial_4, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(4).link, img_cardetial_5, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(5).link, img_cardetial_6, AppContext.UILOptions);
                        views.add(layout_cardetial_img_1);
                        views.add(layout_cardetial_img_2);
                        break;
                    // Seven photos: three pages, with the third holding only list index 6.
                    case 7:
                        ImageLoader.getInstance().displayImage(image.get(0).link, img_cardetial_1, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(1).link, img_cardetial_2, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(2).link, img_cardetial_3, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(3).link, img_cardetial_4, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(4).link, img_cardetial_5, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(5).link, img_cardetial_6, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(6).link, img_cardetial_7, AppContext.UILOptions);
                        layout_item_pager_cardetial8.setVisibility(View.GONE);
                        layout_item_pager_cardetial9.setVisibility(View.GONE);
                        views.add(layout_cardetial_img_1);
                        views.add(layout_cardetial_img_2);
                        views.add(layout_cardetial_img_3);
                        break;
                    // Eight photos: the third page holds two centered images, list indices 6 and
                    // 7.
                    case 8:
                        ImageLoader.getInstance().displayImage(image.get(0).link, img_cardetial_1, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(1).link, img_cardetial_2, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(2).link, img_cardetial_3, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(3).link, img_cardetial_4, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(4).link, img_cardetial_5, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(5).link, img_cardetial_6, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(6).link, img_cardetial_7, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(7).link, img_cardetial_8, AppContext.UILOptions);
                        LinearLayout.LayoutParams lpleft3 = (LinearLayout.LayoutParams) img_cardetial_7.getLayoutParams();
                        LinearLayout.LayoutParams lpright3 = (LinearLayout.LayoutParams) img_cardetial_8.getLayoutParams();
                        lpleft3.gravity = Gravity.RIGHT;
                        lpleft3.rightMargin = UtilPhone.getPxFromDip(this, 10);
                        lpright3.gravity = Gravity.LEFT;
                        lpright3.leftMargin = UtilPhone.getPxFromDip(this, 10);
                        layout_item_pager_cardetial9.setVisibility(View.GONE);
                        views.add(layout_cardetial_img_1);
                        views.add(layout_cardetial_img_2);
                        views.add(layout_cardetial_img_3);
                        break;
                    // Nine photos, the most the three pages hold: three full pages.
                    case 9:
                        ImageLoader.getInstance().displayImage(image.get(0).link, img_cardetial_1, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(1).link, img_cardetial_2, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(2).link, img_cardetial_3, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(3).link, img_cardetial_4, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(4).link, img_cardetial_5, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(5).link, img_cardetial_6, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(6).link, img_cardetial_7, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(7).link, img_cardetial_8, AppContext.UILOptions);
                        ImageLoader.getInstance().displayImage(image.get(8).link, img_cardetial_9, AppContext.UILOptions);
                        views.add(layout_cardetial_img_1);
                        views.add(layout_cardetial_img_2);
                        views.add(layout_cardetial_img_3);
                        break;
                    default:
                        break;
                }
                // New adapter over the pages chosen above; its page count is fixed at
                // views.size().
                myAdapter adapter = new myAdapter(views);
                viewPager.setAdapter(adapter);
                // Hides indicator dots for pages that do not exist. For example, 5 photos make two
                // pages, so only dot 3 is hidden. For 0 photos, dots 2 and 3 are hidden; above 9,
                // none are.
                if (imgnumber <= 3) {
                    radio_img_layout_2.setVisibility(View.GONE);
                    radio_img_layout_3.setVisibility(View.GONE);
                } else if (imgnumber > 3 && imgnumber <= 6) {
                    radio_img_layout_3.setVisibility(View.GONE);
                }
                tv_cardetial_chexing.setText(mCarDetialEntity.car_name);
                // Price is shown as its raw string followed by a unit suffix, with no number
                // formatting.
                tv_cardetial_jiage.setText(mCarDetialEntity.price + "万元");
                tv_cardetial_qixian.setText(mCarDetialEntity.spot_future);
                tv_cardetial_waise.setText(mCarDetialEntity.color_out);
                tv_cardetial_neise.setText(mCarDetialEntity.color_in);
                tv_cardetial_guige.setText(mCarDetialEntity.carfrom);
                // dateline is multiplied by 1000 before U.timeToDate, turning a seconds value into
                // milliseconds (e.g. 1500000000 becomes 1500000000000), and only the first ten
                // characters of the result are kept. A non-numeric dateline throws
                // NumberFormatException, and a result shorter than ten characters throws
                // StringIndexOutOfBoundsException.
                tv_cardetial_riqi.setText(U.timeToDate(Long.parseLong(mCarDetialEntity.dateline) * 1000).substring(0, 10));
                tv_cardetial_shengchanriqi.setText(mCarDetialEntity.build_time);
                // A fixed contact note is appended to the description after four spaces.
                tv_cardetial_xiangqing.setText(mCarDetialEntity.cardiscrib + "    " + "联系我时,请说在e车上看到的信息,谢谢!");
                // This row is hidden in both branches.
                layout_left7.setVisibility(View.GONE);
            } else {
                // Purchase requests have no photos, so the whole image area is hidden.
                layout_cardetial_imgall.setVisibility(View.GONE);
                tv_cardetial_chexing.setText(mCarDetialEntity.car_name);
                // The location line is province plus city, unless the city is null, equals the
                // province, or is the placeholder literal compared here; in those cases only the
                // province is shown. For example, province A with city B gives AB, while city A
                // gives A.
                if (mCarDetialEntity.city != null && !mCarDetialEntity.city.equals(mCarDetialEntity.province) && !"不限".equals(mCarDetialEntity.city)) {
                    tv_cardetial_jiage.setText(mCarDetialEntity.province + mCarDetialEntity.city);
                } else {
                    tv_cardetial_jiage.setText(mCarDetialEntity.province);
                }
                // In the car-offer branch this field shows the price; here it holds a location,
                // and its size is set explicitly to 14sp.
                tv_cardetial_jiage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                // The same text views now carry different fields: carfrom in qixian, spot_future
                // in waise, color_out in neise, color_in in guige and deposit in riqi. The left_N
                // captions below are rewritten to match these rows.
                tv_cardetial_qixian.setText(mCarDetialEntity.carfrom);
                tv_cardetial_waise.setText(mCarDetialEntity.spot_future);
                tv_cardetial_neise.setText(mCarDetialEntity.color_out);
                tv_cardetial_guige.setText(mCarDetialEntity.color_in);
                tv_cardetial_riqi.setText(mCarDetialEntity.deposit);
                tv_cardetial_shengchanriqi.setText(mCarDetialEntity.build_time);
                tv_cardetial_xiangqing.setText(mCarDetialEntity.cardiscrib + "    " + "联系我时,请说在e车上看到的信息,谢谢!");
                
                layout_publish_time.setVisibility(View.GONE);
                // left_1 and left_9 keep their text from the layout.
                left_2.setText("地        区:");
                left_3.setText("版        本:");
                left_4.setText("库        存:");
                left_5.setText("外  观  色:");
                left_6.setText("内  饰  色:");
                left_7.setText("定        金:");
                left_8.setText("求购描述:");
                layout_left7.setVisibility(View.GONE);
            }
            // Name, type and phone come from the listing, while the address comes from the user
            // record.
            tv_cardetial_username.setText(mCarDetialEntity.username);
            tv_cardetial_usertype.setText(mCarDetialEntity.usertype);
            tv_cardetial_tel.setText(mCarDetialEntity.phone);
            // Each stays null if its id is empty, the lookup fails or it returns no rows; the
            // address then leaves that part out.
            String strProvince = null, strCity = null;
            // The province id is parsed outside the try block, so a non-numeric value throws
            // NumberFormatException out of updateView.
            if (!TextUtils.isEmpty(user.province)) {
                AreaEntity entity = new AreaEntity();
                entity.setProvinceId(Integer.parseInt(user.province));
                entity.setIsProvince(1);//是省份
                try {
                    // U.daoArea is queried with this entity as the match template, and the first
                    // row's name is used.
                    ArrayList<AreaEntity> areas = (ArrayList<AreaEntity>) U.daoArea.queryForMatchingArgs(entity);
                    if (areas != null && areas.size() > 0) {
                        strProvince = areas.get(0).getName();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The city lookup matches on the row id with isProvince 0, whereas the province lookup
            // matches on provinceId with isProvince 1.
            if (!TextUtils.isEmpty(user.city)) {
                AreaEntity entity = new AreaEntity();
                entity.setIsProvince(0);//非省份
                entity.setId(Integer.parseInt(user.city));
                LogUtil.e("--", "-----------" + entity.getId());
                try {
                    ArrayList<AreaEntity> areas = (ArrayList<AreaEntity>) U.daoArea.queryForMatchingArgs(entity);
                    if (areas != null && areas.size() > 0) {
                        strCity = areas.get(0).getName();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            // Joins the parts with no separator, skipping missing ones; if only the province is
            // found, the address is just the province name.
            tv_cardetial_address.setText((TextUtils.isEmpty(strProvince) ? "" : strProvince) + (TextUtils.isEmpty(strCity) ? "" : strCity));
            
            // The avatar uses its own display options, separate from the photo options.
            ImageLoader.getInstance().displayImage(mCarDetialEntity.headimage, img_cardetial_avaster, AppContext.UILOptions_avaster);
            
            // Dismisses the loading HUD that loadData showed.
            U.disHud();
        }
    }
    
    /**
     * Starts the two-step fetch: first the listing by id, then its owner's user record by the
     * listing's uid. The HUD shown here is dismissed on the null-response and error-code paths of
     * the first request, and at the start of the second callback.
     */
    public void loadData() {
        U.showHud(this, "数据获取中");
        String url;
        // The endpoint and the id parameter name depend on mTypeFav: cid for car offers, xid
        // otherwise. uid is sent with both.
        if (mTypeFav == U.TYPE_CARSOURCE) {
            url = String.format("http://api.carapp.example/index.php?c=interface&a=getsinglecheyuan&cid=%s&uid=%s", mId, uId);
        } else {
            url = String.format("http://api.carapp.example/index.php?c=interface&a=getsinglexunche&xid=%s&uid=%s", mId, uId);
        }
        LogUtil.e("api", "" + url);
        // Ion runs the request asynchronously and parses the body as a JsonObject. This callback
        // checks only whether the object is null, not the exception.
        Ion.with(this).load(url).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject jsonObject) {
                if (jsonObject == null) {
                    U.disHud();
                    Toast.makeText(CarDetialActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                } else {
                    // The response must carry errcode and errinfo. An errcode above 0 shows
                    // errinfo and closes the activity.
                    int errcode = jsonObject.get("errcode").getAsInt();
                    String errmsg = jsonObject.get("errinfo").getAsString();
                    if (errcode > 0) {
                        U.disHud();
                        Toast.makeText(CarDetialActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        CarDetialActivity.this.finish();
                    } else {
                        // datainfo must be an array and only its first element is used; an empty
                        // array throws IndexOutOfBoundsException here.
                        JsonArray json = jsonObject.get("datainfo").getAsJsonArray();
                        JsonObject obj = (JsonObject) json.get(0);
                        mCarDetialEntity = new Gson().fromJson(obj, CarSourceDetialEntity.class);
                        if (mCarDetialEntity != null) {
                            // The owner is fetched only after the listing arrives, because the
                            // owner's uid comes from the listing.
                            String urlUser = NetU.getUrlGetUser(mCarDetialEntity.uid);
                            Ion.with(CarDetialActivity.this).load(urlUser).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject json) {
                                    // updateView dismisses the overlay too; a failure leaves the page with its message.
                                    U.disHud();
                                    if (json != null) {
                                        int errcode = json.get("errcode").getAsInt();
                                        // An errcode of 0 or below counts as success; only then is
                                        // datainfo parsed as a single object into user.
                                        if (errcode <= 0) {
                                            user = new Gson().fromJson(json.get("datainfo"), UserInfoEntity.class);
                                            if (user != null) {
                                                // updateView runs only from here, so the screen is
                                                // filled only when both requests succeed.
                                                updateView();
                                            }
                                        } else {
                                            // Unlike an error on the first request, an owner error
                                            // keeps the activity open.
                                            Toast.makeText(CarDetialActivity.this, json.get("errinfo").getAsString(), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(CarDetialActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Adds the listing to favorites on the server and does nothing until the listing has loaded.
     * On success it sets the button to the same disabled state that updateView uses for
     * is_shoucang > 0, so the button cannot send a second request.
     */
    public void addFav() {
        if (mCarDetialEntity != null) {
            // The authkey goes in the POST body, over https.
            String url = String.format("https://api.carapp.example/index.php?c=interface&a=addshoucang&car=%s&stype=%d&sid=%s", mCarDetialEntity.car, mTypeFav, mCarDetialEntity.id);
            // Sends the listing's car value, mTypeFav as stype and the listing id as sid; stype is
            // formatted with %d, so mTypeFav must stay an int.
            Ion.with(this).load("POST", url).setBodyParameter("authkey", AppContext.config.getAuthkey()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject jsonObject) {
                    // A null response is ignored without showing any message.
                    if (jsonObject != null) {
                        int errcode = jsonObject.get("errcode").getAsInt();
                        String errmsg = jsonObject.get("errinfo").getAsString();
                        // An error response closes the whole activity, not just the favorite
                        // action.
                        if (errcode > 0) {
                            Toast.makeText(CarDetialActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                            CarDetialActivity.this.finish();
                        } else {
                            iv_common_actionbar_fav.setImageResource(R.drawable.shoucang_cancel);
                            iv_common_actionbar_fav.setPressed(false);
                            iv_common_actionbar_fav.setEnabled(false);
                            Toast.makeText(CarDetialActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }
    
    /*对话框监听*/
    View.OnClickListener ShareDialogListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // The clicked view's tag must hold its Dialog. The dialog is dismissed before the
            // share call, so it closes even for an id with no case.
            Dialog dialog = (Dialog) v.getTag();
            dialog.dismiss();
            // The view id picks the share target. Each UtilShare call gets the loaded listing and
            // mTypeFav, and the in-app option also gets this activity.
            switch (v.getId()) {
                case R.id.layout_dialog_wxfriend:
                    UtilShare.shareWXFriend(mCarDetialEntity, mTypeFav);
                    break;
                case R.id.layout_dialog_qq:
                    UtilShare.shareQQ(mCarDetialEntity, mTypeFav);
                    break;
                case R.id.layout_dialog_wxcircle:
                    UtilShare.shareWXCircle(mCarDetialEntity, mTypeFav);
                    break;
                case R.id.layout_dialog_weibo:
                    UtilShare.shareSina(mCarDetialEntity, mTypeFav);
                    break;
                case R.id.layout_dialog_zhanneihaoyou:
                    UtilShare.shareZhannei(mCarDetialEntity, mTypeFav, CarDetialActivity.this);
                    break;
                default:
                    break;
            }
        }
    };
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_cardetial_showuser:
                // Opens the owner's profile with the listing type and the owner's uid; ignored
                // until the listing has loaded.
                if (mCarDetialEntity != null) {
                    intent = new Intent();
                    intent.putExtra("type", mTypeFav);
                    intent.putExtra("id", mCarDetialEntity.uid);
                    intent.setClass(this, UserinfoActivity.class);
                    startActivity(intent);
                }
                break;
            
            case R.id.btn_cardetial_dianhua:
                // Calling yourself is refused by comparing the listing phone with the signed-in
                // user's phone from AppContext.config.
                if (mCarDetialEntity.phone.equals(AppContext.config.getPhone())) {
                    ToastUtil.showShort("不能和自己通话");
                } else {
                    // The content text and both buttons are set through static fields on U after
                    // getCustomDialog returns and before show.
                    final AlertDialog dialog = U.getCustomDialog(this);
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
                            // ACTION_CALL places the call directly, which Android allows only when
                            // the app holds the CALL_PHONE permission.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mCarDetialEntity.phone));
                            startActivity(intent);
                        }
                    });
                    dialog.show();
                }
                break;
            
            case R.id.btn_cardetial_gotoliaotian:
                if (mCarDetialEntity != null) {
                    // Same self-check as the phone button, then opens chat with the owner's name
                    // and uid.
                    if (mCarDetialEntity.phone.equals(AppContext.config.getPhone())) {
                        ToastUtil.showShort("不能与自己聊天");
                    } else {
                        intent = new Intent();
                        intent.setClass(this, RongChatActivity.class);
                        intent.putExtra("name", mCarDetialEntity.username);
                        intent.putExtra("id", mCarDetialEntity.uid);
                        startActivity(intent);
                    }
                }
                break;
            
            case R.id.iv_common_actionbar_back:
                finish();
                break;
            
            case R.id.iv_common_actionbar_share:
                // The share dialog gets ShareDialogListener, which dispatches on the id of the
                // tapped option.
                UIHelper.showShareMDialog(this, ShareDialogListener);
                break;
            
            case R.id.iv_common_actionbar_fav:
                // addFav ignores the tap until the listing has loaded.
                addFav();
                break;
            
            default:
                break;
        }
    }
    
    /**
     * Pager adapter over a fixed list of pre-inflated page views; pages are attached and removed
     * as the ViewPager asks, never recreated.
     */
    class myAdapter extends PagerAdapter {
        
        List<View> views;
        
        public myAdapter(List<View> views) {
            this.views = views;
        }
        
        @Override
        public int getCount() {
            // Fixed at construction; updateView sets a new adapter rather than changing this list.
            return views.size();
        }
        
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The identity check works because instantiateItem returns the page view itself as the
            // key object.
            return arg0 == arg1;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View tempView = views.get(position);
            // The tag records the page position, and the root is wired to the activity's onClick.
            tempView.setTag(position);
            tempView.setOnClickListener(CarDetialActivity.this);
            // A view can have only one parent, so destroyItem must remove the page before the
            // pager calls instantiateItem for the same position again.
            container.addView(tempView);
            return views.get(position);
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page but keeps it in views, so the same instance is added again when
            // the pager returns to it.
            container.removeView((View) object);
        }
    }
}
