/*
 * Checks where the startup screen sends the user. With storage granted, it finishes and starts
 * LoginActivity, GenderActivity or HomeActivity, depending on what SPF holds. With storage
 * refused, it stays open and shows the exit dialog. Each check builds a fresh ActivityStartup, and
 * the later asserts in the first test depend on the SPF values set just before them.
 */
package talbevan.cn.mine;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import talbevan.cn.mine.activities.ActivityStartup;
import talbevan.cn.mine.activities.GenderActivity;
import talbevan.cn.mine.activities.HomeActivity;
import talbevan.cn.mine.activities.LoginActivity;
import talbevan.cn.mine.utils.GrantPermissions;
import talbevan.cn.mine.utils.SPF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Runs ActivityStartup through setup, requires that it finishes itself, and returns the intent
     * it started next.
     */
    private Intent launch() {
        ActivityStartup startup = Robolectric.buildActivity(ActivityStartup.class).setup().get();
        assertTrue(startup.isFinishing());
        return shadowOf(startup).getNextStartedActivity();
    }

    @Test
    public void grantedStorageLeadsToTheScreenForTheUser() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent next = launch();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ActivityStartup.class.getName(), next.getStringExtra("from"));

        // With an open id stored, the launch skips login and goes to GenderActivity.
        SPF.setOpenId("o-launch");
        assertEquals(GenderActivity.class.getName(), launch().getComponent().getClassName());

        // After this, the launch goes to HomeActivity. Only the login route carries the "from"
        // extra naming the startup screen.
        SPF.hasEnterApp();
        next = launch();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getStringExtra("from"));
    }

    @Test
    public void refusedStorageShowsTheExitDialog() {
        ActivityStartup startup = Robolectric.buildActivity(ActivityStartup.class).setup().get();
        // Without a grant, setup asks for storage under GrantPermissions.STORAGE, and the test
        // answers that request with a denial.
        assertEquals(GrantPermissions.STORAGE, shadowOf(startup).getLastRequestedPermission().requestCode);
        startup.onRequestPermissionsResult(GrantPermissions.STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("未获取sd卡权限", shadowOf(dialog).getTitle().toString());
        // A refusal keeps the screen open behind the dialog instead of finishing it.
        assertFalse(startup.isFinishing());
    }
}
