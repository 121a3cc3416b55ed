package com.uc108.ctimageloader.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Starts ExampleActivity under Robolectric with the image named by the system property "image",
 * and runs its main looper until the activity has what it waited for (10 s at most).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra(ExampleActivity.EXTRA_IMAGE, System.getProperty("image", ""));
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BasicEvent")) {
            System.out.println("Tracking record: " + item.msg);
        }
        long deadline = System.currentTimeMillis() + 10000;
        // The sleep gives Fresco's background threads time to work. idleFor then runs main-looper
        // tasks due in the next 100 ms of looper time. The loop ends after 10 s of wall time even
        // if unfinished.
        while (!activity.finished && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
