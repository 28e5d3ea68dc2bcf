/*
 * Shows the start layout, reads the stored config rows and, after a 2000 ms delay, opens the main
 * tab screen when exactly one row exists (that row becomes AppContext.config), or otherwise the
 * login screen. Timer tasks run on the Timer's background thread and only post a message. The
 * Handler then performs the navigation on the thread that created it.
 */
package com.talderio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talderio.R;
import com.talderio.app.AppContext;
import com.talderio.app.U;
import com.talderio.entity.db.ConfigEntity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 开机欢迎界面
 * 1.判断是否登录过，登录过，进入主界面，未登录过，进入登录界面
 * 2.取值时用于AppContext初始化
 */
public class StartActivity extends BaseActivity implements Handler.Callback {
    /**
     * Built in initVars from onCreate with this as callback, so it uses the UI thread's looper and
     * handleMessage runs there.
     */
    private Handler mHandler;
    /**
     * Message codes posted by the two timer tasks and switched on in handleMessage.
     */
    private final int MSG_LOGIN = 0;
    private final int MSG_MAIN = 1;
    private Timer mTimer_start;
    /**
     * Only one of these two tasks is ever scheduled, chosen by the number of config rows.
     */
    private TimerTask mTimerTask_start_login, mTimerTask_start_main;
    private int loginTimes = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViews();
        initVars();
        setListeners();
    }

    @Override
    public void findViews() {
    }

    @Override
    public void initVars() {
        mHandler = new Handler(this);
        mTimer_start = new Timer();
        mTimerTask_start_login = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_LOGIN);
            }
        };
        mTimerTask_start_main = new TimerTask() {
            @Override
            public void run() {
            	mHandler.sendEmptyMessage(MSG_MAIN);
            }
        };
        try {
            // A null result falls into the login branch below.
            ArrayList<ConfigEntity> configs = (ArrayList<ConfigEntity>) U.daoConfig.queryForAll();
            if (configs == null) {
            	mTimer_start.schedule(mTimerTask_start_login, 2000);
            } else {
                if (configs != null) {
                    // Exactly one row counts as logged in. For example, 0 rows or 2 rows both fail
                    // this test.
                    if (configs.size() == 1) {
                        AppContext.config = configs.get(0);
                        mTimer_start.schedule(mTimerTask_start_main, 2000);
                    } else {
                        // Any other count wipes the whole config table before going to login, so
                        // the next start sees 0 rows.
                        U.daoConfig.deleteBuilder().delete();
                        mTimer_start.schedule(mTimerTask_start_login, 2000);
                    }
                }
            }
        } catch (Exception e) {
            // If the query or delete throws, no task is scheduled and the app stays on this
            // screen.
            e.printStackTrace();
        }
    }

    @Override
    public void setListeners() {
    }

    /** Leaving before the 2000 ms are up cancels the pending move to the next screen. */
    @Override
    protected void onDestroy() {
        mTimer_start.cancel();
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOGIN:
                Intent intent_start_login = new Intent();
                intent_start_login.setClass(StartActivity.this, LoginActivity.class);
                // Each branch starts the next screen and then finishes this one, so back does not
                // return here.
                startActivity(intent_start_login);
                finish();
                break;
            case MSG_MAIN:
                Intent intent_start_main = new Intent();
                intent_start_main.setClass(StartActivity.this, MainTabActivity.class);
                startActivity(intent_start_main);
                finish();
                break;
            default:
                break;
        }
        // Returning false lets the Handler fall through to its own handleMessage, which by default
        // does nothing.
        return false;
    }
}
