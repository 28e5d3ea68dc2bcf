package com.talderio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.talderio.entity.db.AreaEntity;
import com.talderio.entity.db.CarBrandEntity;
import com.talderio.entity.db.CarStyleEntity;
import com.talderio.entity.db.CarTypeEntity;
import com.talderio.entity.db.ConfigEntity;
import com.talderio.entity.db.MessageEntity;
import com.talderio.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * The app's one database: the bundled areas and car data (assets/car.db, copied on first start),
 * and the config and message tables that onCreate adds.
 */
public class OrmliteDbHelper extends OrmLiteSqliteOpenHelper {
	private static final String TAG = "OrmliteDbHelper";
	public static final String DATABASE_NAME = "car.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * createTables makes each of these only when it is absent, so the tables shipped in car.db
	 * keep their rows and columns, and config and message are added next to them.
	 */
	private static final Class<?>[] TABLES = { AreaEntity.class, CarBrandEntity.class, CarTypeEntity.class,
			CarStyleEntity.class, ConfigEntity.class, MessageEntity.class };

	/**
	 * Holds the application context, never an activity's, so the helper does not keep a closed
	 * screen alive.
	 */
	private static OrmliteDbHelper helper;
	private final Context context;

	private OrmliteDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * Copies the bundled database into the app's database folder. mode 0, the only one used: copy
	 * only when no database is there yet, so the user's rows and newer car data are kept.
	 */
	public static void copyDataBase(Context context, int mode) {
		File target = context.getDatabasePath(DATABASE_NAME);
		// An existing file may hold the user's own rows, so it is never overwritten.
		if (target.exists()) {
			return;
		}
		// The databases folder does not exist before the app's first database is opened.
		target.getParentFile().mkdirs();
		try (InputStream in = context.getAssets().open(DATABASE_NAME);
				OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at the end of the asset; the loop copies only the bytes actually
			// read.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			LogUtil.e(TAG, "copyDataBase: " + e);
			// A partial copy would pass the exists check on the next start and be opened as the
			// database; deleting it lets that start copy again.
			target.delete();
		}
	}

	/** The helper of this application's database; a new application gets its own. */
	public static synchronized void initHelper(Context context) {
		Context application = context.getApplicationContext();
		// Compared by identity with the application context, so a new application object gets a
		// fresh helper.
		if (helper == null || helper.context != application) {
			helper = new OrmliteDbHelper(application);
		}
	}

	public static <D extends Dao<T, ?>, T> D getDao(Context context, Class<T> clazz) throws SQLException {
		// Makes getDao usable without a separate initHelper call.
		initHelper(context);
		return helper.getDao(clazz);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		createTables(connectionSource);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Adds only missing tables and changes no existing column, so a field added to an entity
		// needs its own migration here.
		createTables(connectionSource);
	}

	private static void createTables(ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.createTableIfNotExists(connectionSource, table);
			}
		} catch (SQLException e) {
			// onCreate and onUpgrade cannot throw SQLException, so it is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
