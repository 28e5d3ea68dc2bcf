package com.talderio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talderio.app.U;
import com.talderio.ui.activity.LoginActivity;
import com.talderio.ui.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void noSavedLoginGoesToLogin() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Thread.sleep(2200);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, U.daoConfig.countOf());
	}
}
