/*
 * Starts the app with a signed-in stub session and checks the dashboard it reaches: its six module
 * tiles and the activity each opens, and the sewer-drain hook into defects. It also checks that
 * logging out and a refused access token both end on the login box. Before each test the managed
 * configuration is emptied, the stub signs in and the module repository's list is cleared.
 * startApp then runs the startup screen and builds the dashboard from the intent that the startup
 * screen recorded.
 */
package ixnorex.com.protank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.openid.appauth.AuthState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import ixnorex.com.core.auth.AuthStateManager;
import ixnorex.com.core.business.ModulesStarter;
import ixnorex.com.core.repositories.ModuleRepository;
import ixnorex.com.module_defects.activities.DefectsActivity;
import ixnorex.com.module_sewer_drain.MainActivity;
import ixnorex.com.module_traffic_analysis.activities.TrafficAnalysisActivity;
import ixnorex.com.module_trash_collection.activities.TrashCollectionActivity;
import ixnorex.com.protank.activities.DashboardActivity;
import ixnorex.com.protank.activities.StartupActivity;
import ixnorex.com.testsupport.StubSession;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() throws Exception {
        // An empty restrictions bundle, so there is no managed server setting for the app to read.
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(new Bundle());
        StubSession.signIn(app);
        // The repository is a single instance, so modules left from an earlier load are dropped
        // and the count of six comes only from this start.
        ModuleRepository.INSTANCE.getModules().clear();
    }

    /** The app's start with a signed-in user: the startup screen hands on to the dashboard. */
    private DashboardActivity startApp() {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // Robolectric records started activities instead of running them, so the dashboard is
        // built by hand from the recorded intent.
        Intent next = shadowOf(startup).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
    }

    private static String startedClass(Activity activity) {
        // Each call takes the next recorded intent off the queue, so a tap's intent is read once;
        // null means the tap started nothing.
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    /** Ends on the login box: the next start shows it and doesn't go on to the dashboard. */
    private void assertOnTheLoginBox(Activity from) {
        assertTrue(from.isFinishing());
        // The stored auth state must be cleared, not only the screen closed.
        assertFalse(AuthStateManager.getInstance(app).getCurrent().isAuthorized());
        // A fresh startup must stay open on its login box rather than hand on to the dashboard.
        StartupActivity login = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.LoginBoxRelativeLayout).isShown());
    }

    @Test
    public void theModulesOfTheUserAreListedAndEachTileOpensItsModule() throws Exception {
        DashboardActivity dashboard = startApp();
        RecyclerView modules = dashboard.findViewById(R.id.ModulesRecyclerView);
        // Modules arrive in the background, so the test waits until all six are in the list and
        // the list is shown.
        StubSession.waitUntil(() -> modules.getAdapter().getItemCount() == 6 && modules.getVisibility() == View.VISIBLE);
        assertEquals("Dashboard", dashboard.getSupportActionBar().getTitle());
        assertEquals(6, modules.getAdapter().getItemCount());

        List<String> expected = Arrays.asList(TrafficAnalysisActivity.class.getName(), TrashCollectionActivity.class.getName(),
                TrashCollectionActivity.class.getName(), DefectsActivity.class.getName(), DefectsActivity.class.getName(),
                MainActivity.class.getName());
        for (int i = 0; i < 6; i++) {
            // Scrolling, then a layout pass at 1080 by 4000, makes sure tile i has a bound holder
            // before it is looked up.
            modules.scrollToPosition(i);
            modules.measure(0, 0);
            modules.layout(0, 0, 1080, 4000);
            RecyclerView.ViewHolder tile = modules.findViewHolderForAdapterPosition(i);
            assertNotNull("tile " + i, tile);
            assertFalse(((TextView) tile.itemView.findViewById(R.id.ModuleTextView)).getText().toString().isEmpty());
            tile.itemView.performClick();
            // Tiles 1 and 2 both open trash collection and tiles 3 and 4 both open defects; for
            // trash collection the tiles differ in the module selected.
            assertEquals("tile " + i, expected.get(i), startedClass(dashboard));
            if (i == 1 || i == 2) {
                // The selected module is kept on the activity's companion: 216 for tile 1 and 217
                // for tile 2.
                assertEquals(i == 1 ? 216 : 217, TrashCollectionActivity.Companion.getSelectedModule().getModuleId());
            }
        }

        // the sewer-drain module starts defects with the new-drain action through the dashboard's hook
        ModulesStarter.INSTANCE.getStartDefectsWithNewSewerDrainAction().invoke();
        assertEquals(DefectsActivity.class.getName(), startedClass(dashboard));
        assertEquals("NewSewerDrainAction", DefectsActivity.Companion.getStartupActionSystemName());
        assertTrue(DefectsActivity.Companion.getCloseActivityAfterSend());
        // These companion values outlive the test, so they are reset for the ones that follow.
        DefectsActivity.Companion.setStartupActionSystemName(null);
        DefectsActivity.Companion.setCloseActivityAfterSend(false);
    }

    @Test
    public void logOutFromTheMenuEndsOnTheLoginBox() throws Exception {
        DashboardActivity dashboard = startApp();
        shadowOf(dashboard).clickMenuItem(R.id.action_logout);
        assertOnTheLoginBox(dashboard);
    }

    @Test
    public void aRefusedTokenEndsOnTheLoginBox() throws Exception {
        AuthState state = AuthStateManager.getInstance(app).getCurrent();
        // The new access token stays valid for an hour, so the app uses it without refreshing, and
        // the server is expected to refuse it.
        state.update(new net.openid.appauth.TokenResponse.Builder(state.createTokenRefreshRequest())
                .setTokenType("Bearer").setAccessToken("not-a-token").setAccessTokenExpirationTime(System.currentTimeMillis() + 3600_000)
                .setRefreshToken(state.getRefreshToken()).build(), null);
        // Replacing the stored state makes the next start read the bogus token.
        AuthStateManager.getInstance(app).replace(state);

        DashboardActivity dashboard = startApp();
        // The dashboard finishes only after the refused request comes back, so the test waits for
        // that.
        StubSession.waitUntil(dashboard::isFinishing);
        assertOnTheLoginBox(dashboard);
    }
}
