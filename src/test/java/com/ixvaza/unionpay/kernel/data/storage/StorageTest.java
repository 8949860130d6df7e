/*
 * Checks that SettingPreference and UserPreference read back what they store, using Robolectric's
 * application as the AppContext that setUp installs. The cases cover the stored environment, the
 * login state following the user saved through UserSession, the version-changed flag and the
 * insurance tier list.
 */
package com.ixvaza.unionpay.kernel.data.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvaza.unionpay.component.AppContext;
import com.ixvaza.unionpay.component.common.NetConfig;
import com.ixvaza.unionpay.kernel.data.storage.bean.Insurance;
import com.ixvaza.unionpay.kernel.data.storage.bean.User;
import com.ixvaza.unionpay.kernel.device.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** The stored settings the start-up and login jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Before
    public void setUp() {
        // The preferences are read through AppContext, so it must be set before any storage call.
        AppContext.set(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storedEnvironmentFallsBackToDefault() {
        // With nothing stored, the default environment is returned.
        assertEquals(NetConfig.defaultEnvironment, SettingPreference.getCurrentEnv());
        SettingPreference.setCurrentEnv(NetConfig.Environment.DEV);
        assertEquals(NetConfig.Environment.DEV, SettingPreference.getCurrentEnv());
        // current_env is the key the environment is stored under; a name matching no Environment
        // falls back to the default instead of failing.
        SettingPreference.put("current_env", "GONE");
        assertEquals(NetConfig.defaultEnvironment, SettingPreference.getCurrentEnv());
    }

    @Test
    public void loginStateFollowsStoredToken() {
        // No token is stored yet, so the user is not logged in.
        assertFalse(UserPreference.isLogin());
        User user = new User();
        user.setToken("t-1");
        user.setMerno("M0001");
        // A delayGuarantee of 2 is asserted below to read as an open delay guarantee.
        user.setDelayGuarantee(2);
        UserSession.getInstance().saveUser(user);
        assertTrue(UserPreference.isLogin());
        assertEquals("M0001", UserPreference.getUser().getMerno());
        assertTrue(UserPreference.getUser().isOpenDelayGuarantee());

        UserSession.getInstance().clearUser();
        assertFalse(UserPreference.isLogin());
        // After clearUser, getUser still returns a User, but one with no merno.
        assertNull(UserPreference.getUser().getMerno());
    }

    @Test
    public void versionChangedUntilThisVersionIsStored() {
        // Before any version has been stored, the version counts as changed.
        assertTrue(UserPreference.isVersionChanged());
        UserPreference.addVersionCode();
        assertFalse(UserPreference.isVersionChanged());
        // Storing 15 under old_app_version makes the stored code differ from this build's, so the
        // flag reads as changed again.
        UserPreference.put("old_app_version", 15);
        assertTrue(UserPreference.isVersionChanged());
    }

    @Test
    public void insuranceListIsStored() {
        assertTrue(SettingPreference.getInsuranceDate().isEmpty());
        Insurance tier = new Insurance();
        tier.setStartMoney(200.0);
        tier.setEndMoney(5000.0);
        tier.setPremium("1.00");
        // The list round-trips with its start money, end money and premium intact.
        SettingPreference.setInsuranceDate(Collections.singletonList(tier));
        List<Insurance> stored = SettingPreference.getInsuranceDate();
        assertEquals(1, stored.size());
        assertEquals(200.0, stored.get(0).getStartMoney(), 0);
        assertEquals(5000.0, stored.get(0).getEndMoney(), 0);
        assertEquals("1.00", stored.get(0).getPremium());
    }
}
