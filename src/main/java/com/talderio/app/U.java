/*
 * Static holder shared across the whole process. It keeps ORMLite DAOs and the lookup lists read
 * through them, caches for the current session's data, the widgets of the last custom dialog and
 * progress view, and constants for broadcast actions, intent extras and filter options. It also
 * provides helpers for toasts, date formatting and foreground checks. initSysData has to run
 * first, which AppContext.initDB does at startup. The lookup lists are filled on a background
 * thread, so they stay null for a short time after startup.
 */
package com.talderio.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talderio.R;
import com.talderio.db.OrmliteDbHelper;
import com.talderio.entity.db.AreaEntity;
import com.talderio.entity.db.BaseEntity;
import com.talderio.entity.db.CarBrandEntity;
import com.talderio.entity.db.CarSourceDetialEntity;
import com.talderio.entity.db.CarStyleEntity;
import com.talderio.entity.db.CarTypeEntity;
import com.talderio.entity.db.CollectEntity;
import com.talderio.entity.db.ConfigEntity;
import com.talderio.entity.db.MessageEntity;
import com.talderio.entity.db.NoticeEntity;
import com.talderio.entity.db.UserInfoEntity;
import com.talderio.ui.widget.hud.ProgressView;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class U {
	
	private static final String TAG = "test";

	public static final int TYPE_SEARCH_FRIEND_BY_KEYWORD = 1;
	public static final int TYPE_SEARCH_FRIEND_BY_TEL = 2;
	
	public static final int LOAD_TYPE_REFRESH = 0;
	public static final int LOAD_TYPE_MORE = 1;
	
	/**
	 * Holds only the most recently shown progress view, because showHud overwrites it on every
	 * call.
	 */
	public static ProgressView pView; 
	/**
	 * Filled by getCustomDialog and overwritten on each call, so these always point at the widgets
	 * of the latest dialog built.
	 */
	public static TextView tv_custom_dialog_content;
	public static Button btn_custom_dialog_cancel;
	public static Button btn_custom_dialog_ok;
	
	/**
	 * Filled asynchronously by initSysData. They are null until its thread finishes, and they stay
	 * null if a query fails.
	 */
	public static ArrayList<AreaEntity> u_areas;
	public static ArrayList<CarBrandEntity> u_carBrands;
	public static ArrayList<CarStyleEntity> u_carStyles;
	public static ArrayList<CarTypeEntity> u_carTypes;
	/** The chat host: the chat.server setting of the JVM, else the built-in address. */
	public static String CHAT_SERVER = System.getProperty("chat.server", "203.0.113.4");
	public static final int CHAT_PORT = 5222;
	
	/**
	 * Session caches shared between screens. Anything that reads them must allow for null until
	 * some code assigns them.
	 */
	public static ArrayList<CarSourceDetialEntity> u_mySources;
	public static ArrayList<CarSourceDetialEntity> u_mySearches;
	public static ArrayList<CarSourceDetialEntity> u_userSources;
	public static ArrayList<CarSourceDetialEntity> u_userSearches;
	public static ArrayList<CollectEntity> u_myCollects;
	public static ArrayList<NoticeEntity> u_notices;
	/**
	 * Maps are keyed by string ids and created eagerly, so callers can put and get values without
	 * a null check.
	 */
	public static HashMap<String,NoticeEntity> u_noticeContents = new HashMap<String,NoticeEntity>();
	public static MessageEntity u_msg;
	public static String userId = "";
	public static HashMap<String,UserInfoEntity> u_userMaps = new HashMap<String,UserInfoEntity>();
	
	public static void sysOut(Context context,String content){
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}
	
	public static void sysOutLong(Context context,String content){
		Toast.makeText(context, content, Toast.LENGTH_LONG).show();
	}
	
	public static void showHud(Activity activity,String info)
	{
		U.pView = new ProgressView(activity, info);
		U.pView.show();
	}
	public static void disHud()
	{
		// Does nothing if no progress view was ever shown. The reference is not cleared, so a
		// second call dismisses the same view again.
		if (U.pView != null)
		{
			U.pView.dismiss();
		}
	}
	
	
	public static Dao<AreaEntity, Integer> daoArea;
	public static Dao<CarBrandEntity, Integer> daoCarBrand;
	public static Dao<CarStyleEntity, Integer> daoCarStyle;
	public static Dao<CarTypeEntity, Integer> daoCarType;
	public static Dao<ConfigEntity, Integer> daoConfig;
	public static Dao<MessageEntity, Integer> daoMessage;
	
	public static void registerReceiver(Context context , BroadcastReceiver receiver , String action){
		// The filter matches exactly one action. The caller stays responsible for unregistering
		// the receiver with the same context.
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		context.registerReceiver(receiver, filter);
	}
	
	/**
	 * Action strings used to address broadcasts between screens, together with registerReceiver.
	 */
	public static final String ACTION_MAIN = "com.fblife.main";
	public static final String ACTION_MESSAGE = "com.fblife.message";
	public static final String ACTION_CHAT = "com.fblife.chat";
	public static final String ACTION_PERSON = "com.fblife.person";
	public static final String ACTION_SOURCE = "com.fblife.source";
	public static final String ACTION_SEARCH = "com.fblife.search";
	public static final String ACTION_PUBLISH = "com.fblife.publish";
	public static final String ACTION_MYINFO = "com.fblife.myinfo";
	public static final String ACTION_MYSOURCE = "com.fblife.mysource";
	public static final String ACTION_MYSEARCH = "com.fblife.mysearch";
	public static final String ACTION_MY_COLLECT = "com.fblife.mycollect";
	public static final String ACTION_REG_PERSON = "com.fblife.reg.person";
	public static final String ACTION__REG_COMPANY = "com.fblife.reg.company";
	
	public static final String EXT_UID = "uid";
	public static final String EXT_LIST = "list";
	public static final String EXT_ID = "id";
	public static final String EXT_NAME = "name";
	public static final String EXT_TYPE = "type";
	public static final String EXT_BEAN = "bean";
	
	public static final String EXT_ZHANNEI_SHARETYPE = "zhannei_type";
	public static final String EXT_ZHANNEI_SHARELINK = "zhannei_link";
	
	
	
	/*****************************选择 flag********************************/
	public static  final int INTENT_FLAG_AREA=0;
	/**
	 * Flag values are not in declaration order: the second-level flag is 6, placed after the
	 * others.
	 */
	public static  final int INTENT_FLAG_CHEXING=1;
	public static  final int INTENT_FLAG_CHEXING_2RD=6;
	public static  final int INTENT_FLAG_GUIGE=2;
	public static  final int INTENT_FLAG_QIXIAN=3;
	public static  final int INTENT_FLAG_WAIYANSE=4;
	public static  final int INTENT_FLAG_NEIYANSE=5;
	
	
	
	/**
	 * In these arrays, index 0 is the unrestricted choice. The lists are used to build selectable
	 * items through getEntityFromString.
	 */
	public static  final String  GUIGE[]={"不限","中规","美规","欧规","中东规","加版"};
	public static  final String  QIXIAN[]={"不限","现车","期货"};
	public static  final String  LAIYUAN[]={"不限","个人","商家"};
	public static  final String  WAIGUANYANSE[]={"不限","黑色","白色","红色","黄色","蓝色","绿色","紫色","银灰色","深灰色","香槟色","棕色"};
	public static  final String  NEISHIYANSE[]={"不限","黑色","白色","红色","黄色","蓝色","绿色","紫色","银灰色","深灰色","香槟色","米色"};
	public static  final String  DINGJIN[]={"不限","定金已付","定金未支付"};
	public static  final String [] GAOJI={"外观颜色","内饰颜色","地区"};
	
	
	public static final int API_TYPE_COMMON = 0;
	public static final int API_TYPE_SEARCH = 1;
	
	public static final int TYPE_CARSOURCE = 1;
	public static final int TYPE_CARSEARCH = 2;
	
	//不带“不限”的选项
	public static  final String  GUIGE_NOBUXIAN[]={"中规","美规","欧规","中东规","加规"};
	/**
	 * These drop the unrestricted entry, so index i here equals index i + 1 in the full array.
	 */
	public static  final String  QIXIAN_NOBUXIAN[]={"现车","期货"};
	public static  final String  LAIYUAN_NOBUXIAN[]={"个人","商家"};
	/**
	 * The colour lists keep the full length and replace the first slot with a custom choice, so
	 * their indices match the full colour arrays.
	 */
	public static  final String  WAIGUANYANSE_NOBUXIAN[]={"自定义","黑色","白色","红色","黄色","蓝色","绿色","紫色","银灰色","深灰色","香槟色","棕色"};
	public static  final String  NEISHIYANSE_NOBUXIAN[]={"自定义","黑色","白色","红色","黄色","蓝色","绿色","紫色","银灰色","深灰色","香槟色","米色"};
	public static  final String  DINGJIN_NOBUXIAN[]={"定金已付","定金未支付"};
	
	
	public static void initSysData(Context context) throws SQLException{
		// DAOs are fetched synchronously. An SQLException from any of them stops the method, and
		// the DAOs after it stay null.
		daoArea = OrmliteDbHelper.getDao(context, AreaEntity.class);
		daoCarBrand = OrmliteDbHelper.getDao(context, CarBrandEntity.class);
		daoCarStyle = OrmliteDbHelper.getDao(context, CarStyleEntity.class);
		daoCarType = OrmliteDbHelper.getDao(context, CarTypeEntity.class);
		daoConfig = OrmliteDbHelper.getDao(context, ConfigEntity.class);
		daoMessage = OrmliteDbHelper.getDao(context, MessageEntity.class);
		
		// The queries run off the calling thread, which keeps startup from blocking. The casts
		// succeed only when queryForAll returns an ArrayList. If one query fails, the lists after
		// it stay null.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					u_areas = (ArrayList<AreaEntity>) daoArea.queryForAll();
					u_carBrands = (ArrayList<CarBrandEntity>) daoCarBrand.queryForAll();
					u_carStyles = (ArrayList<CarStyleEntity>) daoCarStyle.queryForAll();
					u_carTypes = (ArrayList<CarTypeEntity>) daoCarType.queryForAll();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				
			}
		}).start();
		
	}
	
	
	
	
	public static List<BaseEntity> getEntityFromString(String[] src){
		// Wraps each string in a new unchecked BaseEntity in array order. An empty array gives an
		// empty list, and a null array throws NullPointerException.
		List<BaseEntity> result = new ArrayList<BaseEntity>();
		for (int i = 0; i < src.length; i++) {
			BaseEntity bean = new BaseEntity();
			bean.isChecked = false;
			bean.tempname = src[i];
			result.add(bean);
		}
		return result;
	}
	
	public static Dao<ConfigEntity, Integer> getDaoConfig(){
		// Lazily fetches the DAO when initSysData has not set it. If that fetch fails, the
		// exception is printed and null is returned.
		if(daoConfig == null){
			try {
				daoConfig = OrmliteDbHelper.getDao(AppContext.getInstance(), ConfigEntity.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return daoConfig;
	}
	
	public static AlertDialog getCustomDialog(Activity activity){
		
        // Inflates the shared layout and publishes its three child views through static fields, so
        // the caller can set the text and listeners before showing the dialog.
        LinearLayout dialoglayout = (LinearLayout) ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.custom_dialog, null);
        
        tv_custom_dialog_content = (TextView)dialoglayout.findViewById(R.id.tv_custom_dialog_content);
        btn_custom_dialog_cancel = (Button)dialoglayout.findViewById(R.id.btn_custom_dialog_cancel);
        btn_custom_dialog_ok = (Button)dialoglayout.findViewById(R.id.btn_custom_dialog_ok);
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
		// Zero spacing lets the custom layout fill the dialog without the default padding around
		// the view.
		dialog.setView(dialoglayout, 0, 0, 0, 0);
		return dialog;
	}
	
	/**
	 * 获取系统当前时间
	 * @return
	 */
    public static long getTime(){
    	  Date date=new Date();
	      return date.getTime();
    }
    /**
     * 转化为日期
     * @param time
     * @return
     */
    public static String timeToDate(long time){
  	  Date date = new Date(time);
  	  // A new formatter on every call means no SimpleDateFormat instance is shared between
  	  // threads. The default time zone applies.
  	  SimpleDateFormat st = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  	  return st.format(date);
    }
    
    public static String timeToDate2(long time){
    	  Date date = new Date(time);
    	  SimpleDateFormat st = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
    	  return st.format(date);
      }
      public static String timeToDate3(long time){
    	  Date date = new Date(time);
    	  SimpleDateFormat st = new SimpleDateFormat("yyyy.MM.dd");
    	  return st.format(date);
      }
    
    public static String timeToDetailDate(long time){
    	//当前时间  精确到天
  	  	Date dateNow = new Date();
  	  	// Both strings use the same fixed-width pattern. Positions 0-4 hold the year and its
  	  	// suffix, 5-7 the month, 8-9 the day and 10 its suffix, 12-13 the hour, and 12-16 give
  	  	// HH:mm.
  	  	SimpleDateFormat st1 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
  	    String strNow = st1.format(dateNow);
  	  	//获取时间
  	  	Date dateTime = new Date(time);
  	  	SimpleDateFormat st2 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
  	  	String strTime = st2.format(dateTime);
  	  	//日期
  	  	String dayNow = strNow.substring(0,11); //去掉小时分 
  	  	String monthNow = strNow.substring(0,8); //去掉日小时分
  	  	String yearNow = strNow.substring(0, 5);
         //文本日
  	    int dayNowInt =  Integer.parseInt(strNow.substring(8,10));
  	  	String dayTime = strTime.substring(0,11);
  	  	String monthTime = strTime.substring(0,8);
  	  	String yearTime = strTime.substring(0, 5);
  	  	int dayTimeInt =  Integer.parseInt(strTime.substring(8,10));
  	  	int hourInt =  Integer.parseInt(strTime.substring(12, 14));
  	  	String strMin = strTime.substring(12,17);
  	  	
  	  	String timeCut="";
  	  // The hour picks one of four periods: 0-5, 6-11, 12-17 and 18-23. For example, hour 14 gives
  	  // the afternoon label.
  	  if(hourInt>=0&&hourInt<=5){
	  		timeCut = "凌晨";
	    }else if(hourInt>=6&&hourInt<=11){
	  		timeCut="上午";
	    }else if(hourInt>=12&&hourInt<=17){
	  	   	timeCut="下午";
	    }else{
	    	timeCut="晚上";
	    }
  	  	String timeDay="";
  	  // On the same day the day label is empty, so the result starts with a space, for example "
  	  // 下午 14:30".
  	  if(dayNow.equals(dayTime)){
  		  timeDay="";
  	  }else if(monthNow.equals(monthTime)){
  		   	// Only within the same month is a difference of one or two days named. Any other day
  		   	// in that month shows month and day, taken from positions 5-10.
  		   	if((dayNowInt-dayTimeInt)==1){
  		   		timeDay="昨天";
  		   	}else if((dayNowInt-dayTimeInt)==2){
  		   		timeDay="前天";
  		   	}else{
  		   	 timeDay = strTime.substring(5,11);
  		   	}
  		   }else if(yearNow.equals(yearTime)){
  			timeDay = strTime.substring(5,11);
  		   }else{
  			 timeDay = dayTime;
  		   }
  	  // Example: a time at 14:30 one day earlier in the same month returns "昨天 下午 14:30".
  	  return timeDay+" " +timeCut+" "+strMin;
    }
    /**
     * 转化为秒
     * @param strDate
     * @return
     */
    public static String dateToTime(String strDate) {
  	  // The Calendar starts at the current time. If parsing fails it keeps that value, so the
  	  // method then returns the current time in seconds.
  	  Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat("yyyy.MM.dd HH:mm").parse(strDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Integer division drops the milliseconds, and the value is returned as a decimal string.
		long time = c.getTimeInMillis()/1000;
		return ""+time;
    }
    
    public static boolean isApplicationBroughtToBackground(final Context context) {
    		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is asked for. The method returns true when that task's top
		// activity belongs to another package, and false when the list is empty.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			 ComponentName topActivity = tasks.get(0).topActivity;
			 if (!topActivity.getPackageName().equals(context.getPackageName())) {
			     return true;
			 }
		}
		return false;
    }
    
    /**
	  * 判断当前应用程序处于前台还是后台
	  */
	  public static boolean isBackground(Context context)
	  {
	    ActivityManager activityManager = (ActivityManager) context
	        .getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
	        .getRunningAppProcesses();
	    // Only the process whose name equals the package name is checked. If no such process is
	    // listed, the method returns false.
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
	    {
	      if (appProcess.processName.equals(context.getPackageName()))
	      {
	        // Only the IMPORTANCE_BACKGROUND level counts as background. Every other importance
	        // level, including visible and service, returns false.
	        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)
	        {
	          return true;
	        } else
	        {
	          return false;
	        }
	      }
	    }
	    return false;
	  }
	  
}
