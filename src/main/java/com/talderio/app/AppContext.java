/*
 * Application subclass that sets up process-wide state when the app starts. It keeps the
 * application context in a static field, configures the shared image loader and its two display
 * presets, prepares the bundled database and the lookup data loaded through U, reads the device
 * identifier and initialises the chat helper. Other classes read the results through the public
 * static fields, so those fields hold values only after onCreate has run.
 */
package com.talderio.app;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.talderio.R;
import com.talderio.db.OrmliteDbHelper;
import com.talderio.entity.db.ConfigEntity;
import com.talderio.utils.RongCloudUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.sql.SQLException;

public class AppContext extends Application {
	public static final boolean ISDEBUG = true;

	// 服务器
	public static final String URL = "http://carmarket.example/index.php";
	public static final String keystorepwd = "YOUR_KEYSTORE_PASSWORD";

	
	/**
	 * Folder name that StorageUtils creates under the app's own cache directory; image files
	 * cached on disk are written there.
	 */
	public static final String DIR_SD_CACHE = "fblife/appimgcache2";//放的图片缓存路径
	
	public static DisplayImageOptions UILOptions;
	public static DisplayImageOptions UILOptions_avaster;
	public static Context mContext;
	public static ConfigEntity config = null;
	public static String DEVICE_ID;
	public static UnlimitedDiscCache AppDiskCache;
	
	public static Context getInstance() {
		return mContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// mContext must be set first, because initDB and initDeviceId both read it through
		// getInstance.
		mContext = this;
		initImageLoader(this);

		initDB();
		initDeviceId();

		RongCloudUtil.init(this);
	}

	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, DIR_SD_CACHE);
		AppDiskCache = new UnlimitedDiscCache(cacheDir);

		// The memory cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes with least-recently-used
		// eviction. Disk files are named by the MD5 hash of the URL, and LIFO order loads the most
		// recently requested image first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().memoryCache(new LruMemoryCache(2 * 1024 * 1024)).diskCache(AppDiskCache)
				.diskCacheSize(10 * 1024 * 1024)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

		
		// Car images and avatars each use a single placeholder drawable while loading, for an
		// empty URI and on failure.
		UILOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.uil_default_car)
				.showImageOnLoading(R.drawable.uil_default_car)
				.showImageOnFail(R.drawable.uil_default_car).build();
		
		UILOptions_avaster = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.default_head)
				.showImageOnLoading(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head).build();

	}

	public static void initDB() {
		// 拷贝数据db文件
		OrmliteDbHelper.copyDataBase(mContext, 0);
		// 初始化数据库管理类
		OrmliteDbHelper.initHelper(mContext);

		// The copy and the helper setup must come first, because initSysData asks the helper for
		// DAOs. An SQLException here is only printed, and startup continues with some DAOs
		// possibly unset.
		try {
			U.initSysData(mContext);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public static void initDeviceId() {
		final TelephonyManager tm = (TelephonyManager) getInstance().getSystemService(Context.TELEPHONY_SERVICE);

		// Stored once at startup so other code can read it from the static field without a
		// Context.
		DEVICE_ID = tm.getDeviceId();

	}

}
