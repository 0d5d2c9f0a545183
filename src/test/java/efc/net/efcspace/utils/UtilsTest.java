/*
 * Checks, under Robolectric, the version comparison and the preference helpers. compareVersion
 * must give 1, -1 or 0 by comparing the dot-separated parts as numbers, with missing parts
 * counting as zero and empty or null versions ranking lowest. The preference getters must fall
 * back to "", false and an empty list, and a stored list must read back in its stored order.
 */
package efc.net.efcspace.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules the start and the login state rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void compareVersionComparesNumericPartsAndPutsEmptyLowest() {
        // 10 beats 9 as a number, though "10" sorts before "9" as text.
        assertEquals(1, VersionUpdata.compareVersion("1.2.10", "1.2.9"));
        assertEquals(-1, VersionUpdata.compareVersion("1.2", "1.2.1"));
        // The missing third part of "1.0" counts as 0, so the two are equal.
        assertEquals(0, VersionUpdata.compareVersion("1.0", "1.0.0"));
        assertEquals(1, VersionUpdata.compareVersion("1.0.0", ""));
        // A null version is ranked like an empty one, below any real version.
        assertEquals(-1, VersionUpdata.compareVersion(null, "0.1"));
    }

    @Test
    public void preferencesDefaultToEmptyAndFalse() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", SharedPreferencesUtils.getUserCode(context));
        assertEquals("", SharedPreferencesUtils.getTargeCls(context));
        assertFalse(SharedPreferencesUtils.getBoolean(context, "isWiFiTips"));
        assertTrue(SharedPreferencesUtils.getSharedPerferenceList(context, "searchList").isEmpty());
        // "b" before "a" makes the check fail if the list is read back sorted instead of in stored
        // order.
        SharedPreferencesUtils.setSharedPreferenceList(context, "searchList", new ArrayList<>(Arrays.asList("b", "a")));
        assertEquals(Arrays.asList("b", "a"), SharedPreferencesUtils.getSharedPerferenceList(context, "searchList"));
    }
}
