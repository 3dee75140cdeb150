/*
 * Robolectric check that the manifest declares WXEntryActivity as exported under the app's package
 * name, and that the activity is already finishing after its first create-start-resume cycle.
 */
package com.jallatec.zbbteacher.wxapi;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Test
    public void declaredExportedStartsAndCloses() throws Exception {
        // Looked up through the package manager, so a missing manifest entry throws
        // NameNotFoundException rather than failing the assertion.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName("com.jallatec.zbbteacher", WXEntryActivity.class.getName()), 0);
        assertTrue(info.exported);
        Activity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
