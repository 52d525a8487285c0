/*
 * MainApplication with SoLoader put in test mode; StartupTimerTest creates it directly to imitate
 * relaunches.
 */
package com.talnorex;

import com.facebook.soloader.SoLoader;

/** The app as Robolectric runs it: SoLoader can't load native libraries here. */
public class TestApplication extends MainApplication {
    @Override
    protected void initSoLoader() {
        SoLoader.setInTestMode();
    }
}
