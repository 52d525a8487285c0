package com.talnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void mainActivityResumesWithTheAppsModules() throws Exception {
        JsContext js = new JsContext();
        assertTrue(js.activity.isResumed());
        System.out.println("MainActivity resumed; the app's package created: " + js.modules.keySet());
        assertEquals(Arrays.asList("BAlert", "CallNative", "CallbackRN", "DownloadApkAndroid", "Recognition", "LiveCheck"), Arrays.asList(js.modules.keySet().toArray()));
    }
}
