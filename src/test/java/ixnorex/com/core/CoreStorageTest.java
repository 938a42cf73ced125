/*
 * Robolectric tests of the app's stored startup state. The first test saves a two-module startup
 * document with one feature through StorageHelper, empties the static ModuleRepository list and
 * Feature map, loads the document back and checks the modules, the feature and each module's URL.
 * It then saves null and loads again to check the empty case. The second test stores an AppAuth
 * AuthState through AuthStateManager and resets the manager's private singleton between calls, so
 * a later getInstance builds a new manager. The third parses a startup JSON document with Json,
 * serialises it and parses it again.
 */
package ixnorex.com.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import ixnorex.com.core.auth.AuthStateManager;
import ixnorex.com.core.business.Feature;
import ixnorex.com.core.helpers.Json;
import ixnorex.com.core.helpers.Storage.StorageHelper;
import ixnorex.com.core.models.Module;
import ixnorex.com.core.models.StartupData;
import ixnorex.com.core.repositories.ModuleRepository;

@RunWith(RobolectricTestRunner.class)
public class CoreStorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only the traffic module gets its own URL. The defects module is left without one, so the
     * test can check that it falls back to the saved base URL. The single feature value is the
     * string "7".
     */
    private static StartupData startupData() {
        Module traffic = new Module();
        traffic.setModuleId(Module.ModuleIdEnum.TrafficAnalysis.getModuleId());
        traffic.setName("Analýza provozu");
        traffic.setModuleUrl("http://127.0.0.1:1/TA/");
        Module defects = new Module();
        defects.setModuleId(Module.ModuleIdEnum.Defects.getModuleId());
        defects.setName("Závady");
        StartupData data = new StartupData();
        data.Modules = new ArrayList<>();
        data.Modules.add(traffic);
        data.Modules.add(defects);
        data.Features = new HashMap<>();
        data.Features.put("TrashCollection.ContainerIsChangeDaysCount", "7");
        return data;
    }

    @Test
    public void startupDataIsStoredAndLoadedAgainOnAFreshStart() {
        StorageHelper.saveBaseUrl(context, "http://127.0.0.1:1/APP_DEV/");
        StorageHelper.saveStartupData(context, startupData());

        // a fresh start: nothing in memory
        ModuleRepository.INSTANCE.setModules(new ArrayList<>());
        // With an empty module list and a new, empty feature map, anything the asserts find must
        // come from what loadStartupData reads out of storage.
        Feature.Features = new HashMap<>();
        StorageHelper.loadStartupData(context);

        assertEquals(2, ModuleRepository.INSTANCE.getModules().size());
        assertTrue(ModuleRepository.INSTANCE.hasModule(Module.ModuleIdEnum.Defects));
        assertEquals("7", Feature.GetFeatureValue("TrashCollection.ContainerIsChangeDaysCount"));
        assertEquals("http://127.0.0.1:1/TA/", ModuleRepository.INSTANCE.getModuleUrl(context, Module.ModuleIdEnum.TrafficAnalysis));
        // a module without its own URL uses the server's base URL
        assertEquals("http://127.0.0.1:1/APP_DEV/", ModuleRepository.INSTANCE.getModuleUrl(context, Module.ModuleIdEnum.Defects));
        // SewerDrains is not in the saved document at all, yet getModuleUrl still returns the base
        // URL. A module missing from the list gets the same fall-back as one without a URL.
        assertEquals("http://127.0.0.1:1/APP_DEV/", ModuleRepository.INSTANCE.getModuleUrl(context, Module.ModuleIdEnum.SewerDrains));

        // no stored data at all gives empty lists, not nulls
        StorageHelper.saveStartupData(context, null);
        // Null is saved first and then loaded. getModules() must come back empty rather than null,
        // and HasFeature must answer false for the key that was set before.
        StorageHelper.loadStartupData(context);
        assertTrue(ModuleRepository.INSTANCE.getModules().isEmpty());
        assertFalse(Feature.HasFeature("TrashCollection.ContainerIsChangeDaysCount"));
    }

    @Test
    public void authStateSurvivesARestartAndAClearedStateIsUnauthorized() throws Exception {
        AuthorizationServiceConfiguration config = new AuthorizationServiceConfiguration(
                Uri.parse("http://127.0.0.1:1/Identity/connect/authorize"), Uri.parse("http://127.0.0.1:1/Identity/connect/token"));
        TokenRequest request = new TokenRequest.Builder(config, "client")
                .setGrantType("refresh_token").setRefreshToken("refresh").build();
        AuthState state = new AuthState(config);
        // The access token expires 3,600,000 ms, one hour, after now. That keeps isAuthorized true
        // when the state is read back after the reset.
        state.update(new TokenResponse.Builder(request).setTokenType("Bearer").setAccessToken("access")
                .setAccessTokenExpirationTime(System.currentTimeMillis() + 3600_000).setRefreshToken("refresh").build(), null);
        AuthStateManager.getInstance(context).replace(state);

        // a new process: the manager reads what was stored
        Field instance = AuthStateManager.class.getDeclaredField("instance");
        // The private static instance field is set to null by reflection, so the next getInstance
        // call constructs a new manager. Without this, the asserts would only see the object
        // already held in memory.
        instance.setAccessible(true);
        instance.set(null, null);
        AuthState restored = AuthStateManager.getInstance(context).getCurrent();
        assertTrue(restored.isAuthorized());
        assertEquals("access", restored.getAccessToken());

        // The replacement AuthState keeps only the configuration and has no tokens. After another
        // reset, the new manager must report it unauthorized while still carrying the same token
        // endpoint.
        AuthStateManager.getInstance(context).replace(new AuthState(restored.getAuthorizationServiceConfiguration()));
        instance.set(null, null);
        assertFalse(AuthStateManager.getInstance(context).getCurrent().isAuthorized());
        assertEquals(config.tokenEndpoint, AuthStateManager.getInstance(context).getCurrent().getAuthorizationServiceConfiguration().tokenEndpoint);
    }

    @Test
    public void jsonRoundTripsAStartupDataDocument() {
        // ModuleUrl is an explicit JSON null. The feature value is the string "true", not a JSON
        // boolean, so it is read back and compared as a string.
        String json = "{\"Modules\":[{\"ModuleId\":21001,\"ModuleUrl\":null,\"Name\":\"Vpusti\",\"IconName\":\"sewer\",\"SystemName\":\"SewerDrains\"}],"
                + "\"Features\":{\"Defects.CollectionPlace.ShowLast3CharacterFromCollectionPlaceNumberAndThenCollectionPlaceName\":\"true\"}}";
        StartupData data = Json.DeserializeJson(json, StartupData.class);
        assertEquals(21001, data.Modules.get(0).getModuleId());
        assertEquals("SewerDrains", data.Modules.get(0).getSystemName());

        // Serialising and parsing again checks that the module name and the feature map survive a
        // full round trip, not just the first parse.
        StartupData again = Json.DeserializeJson(Json.SerializeJson(data), StartupData.class);
        assertEquals("Vpusti", again.Modules.get(0).getName());
        assertEquals("true", again.Features.get("Defects.CollectionPlace.ShowLast3CharacterFromCollectionPlaceNumberAndThenCollectionPlaceName"));
    }
}
