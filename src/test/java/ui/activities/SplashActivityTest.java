package ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ewavemobile.silkn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.AppDriver;
import utils.global.DBManager;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void startDownloadsThePublicDatabaseAndOpensLogin() throws Exception {
        Activity splash = AppDriver.launch();
        assertTrue(splash instanceof SplashActivity);

        AppDriver.waitUntil("the permission request", () -> shadowOf(splash).getLastRequestedPermission() != null);
        assertFalse("languages from the downloaded database", DBManager.getAllLanguages().isEmpty());
        AppDriver.grantRequestedPermissions(splash);

        Intent next = AppDriver.nextStartedActivity(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.btn_login_done).isShown());
    }
}
