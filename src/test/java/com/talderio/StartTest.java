package com.talderio;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.talderio.app.AppContext;
import com.talderio.app.U;
import com.talderio.entity.db.ConfigEntity;
import com.talderio.ui.activity.LoginActivity;
import com.talderio.ui.activity.MainTabActivity;
import com.talderio.ui.activity.StartActivity;

import org.junit.Test;

/** The start: the splash screen goes on to the login or, with one saved login, to the main screen. */
public class StartTest extends AppTestCase {

	private String startsAfterTheSplash() throws Exception {
		start(StartActivity.class, new Intent(app, StartActivity.class));
		return nextStarted().getComponent().getClassName();
	}

	private static void saveLogin(String uid) throws Exception {
		ConfigEntity config = new ConfigEntity();
		config.setUid(uid);
		U.daoConfig.create(config);
	}

	@Test
	public void withoutASavedLoginItShowsTheLogin() throws Exception {
		assertEquals(LoginActivity.class.getName(), startsAfterTheSplash());
	}

	@Test
	public void withOneSavedLoginItOpensTheMainScreen() throws Exception {
		saveLogin("7");
		assertEquals(MainTabActivity.class.getName(), startsAfterTheSplash());
		assertEquals("7", AppContext.config.getUid());
	}

	@Test
	public void withSeveralSavedLoginsItClearsThemAndShowsTheLogin() throws Exception {
		saveLogin("7");
		saveLogin("8");
		assertEquals(LoginActivity.class.getName(), startsAfterTheSplash());
		assertEquals(0, countConfig());
	}
}
