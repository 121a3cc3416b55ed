/*
 * Checks EventType codes and groups, and the log lines BasicEventUtil writes, read back from
 * Robolectric's captured log. isFirstStart is a static flag that changes the codes, so tearDown
 * resets it after each test.
 */
package com.uc108.mobile.basicexperience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventTypeTest {

    @After
    public void tearDown() {
        BasicEventUtil.isFirstStart = false;
    }

    @Test
    public void firstStartCodeOnlyWhileFirstStartAndDefined() {
        BasicEventUtil.isFirstStart = true;
        // With isFirstStart true, INIT_CT108SDK reports 20102 instead of its normal 20202, while
        // SENDREQUEST_FOR_VERIFYPHONE reports 20601.
        assertEquals("20102", EventType.INIT_CT108SDK.getEvent());
        assertEquals("20601", EventType.SENDREQUEST_FOR_VERIFYPHONE.getEvent());
        BasicEventUtil.isFirstStart = false;
        assertEquals("20202", EventType.INIT_CT108SDK.getEvent());
    }

    @Test
    public void parentsMapToTheirGroupOrDefault() {
        assertEquals(FatherEventType.LAUNCH_APP, EventType.INIT_CT108SDK.getFatherEventData());
        assertEquals(FatherEventType.PAY, EventType.PAY_START.getFatherEventData());
        assertEquals(FatherEventType.DEFAULT, EventType.START_REGISTER.getFatherEventData());
        assertEquals(FatherEventType.DEFAULT, EventType.PROFILE_CLICK.getFatherEventData());
        // UPZIP_DOWNLOAD_GAME_DETAIL_COPY must differ from PAY_START in both code and group.
        assertNotEquals(EventType.PAY_START.getEvent(), EventType.UPZIP_DOWNLOAD_GAME_DETAIL_COPY.getEvent());
        assertNotEquals(FatherEventType.PAY, EventType.UPZIP_DOWNLOAD_GAME_DETAIL_COPY.getFatherEventData());
    }

    @Test
    public void timedPointLogsTheTimeSinceItsGroupStartedAndCountedOnesDoNot() {
        BasicEventUtil.onEvent(EventType.HOMEPAGE_ENTER);
        // The shadow clock moves 250 ms between the group's first event and the timed one, so the
        // render line carries wasteTime=250; PROFILE_CLICK, in DEFAULT, carries none.
        ShadowSystemClock.advanceBy(Duration.ofMillis(250));
        BasicEventUtil.onEvent(EventType.HOMEPAGE_RENDER);
        BasicEventUtil.onEvent(EventType.PROFILE_CLICK);
        List<String> records = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BasicEvent")) {
            records.add(item.msg);
        }
        assertEquals(List.of("event=20801 father=ENTER_HOME", "event=20802 father=ENTER_HOME wasteTime=250",
                "event=21401 father=DEFAULT"), records);
    }
}
