/*
 * Checks the channel and version the crash reporter holds once the application has started.
 */
package com.example.eightfacepayment;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Robolectric creates the application before the test runs, so its startup settings are already in
 * place.
 */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void crashReportsCarryTheChannelAndVersionSetAtStart() {
        assertEquals("myChannel", CrashReport.getAppChannel());
        assertEquals("2.10", CrashReport.getAppVer());
    }
}
