/*
 * Checks that EventBusHelper.register and unregister on the default EventBus accept repeated
 * calls, and accept a subscriber with no @Subscribe methods. A subscriber registered twice must
 * still get each posted event exactly once.
 */
package com.netease.cc.utils;

import static org.junit.Assert.assertEquals;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusHelperTest {

    public static class Ping {
    }

    public static class Counter {
        int received;

        @Subscribe
        public void onEvent(Ping ping) {
            received++;
        }
    }

    @Test
    public void registeringTwiceDeliversEachEventOnce() {
        Counter counter = new Counter();
        EventBusHelper.register(counter);
        // EventBus itself throws when one subscriber is registered twice, so the helper must
        // absorb this second call.
        EventBusHelper.register(counter);
        EventBus.getDefault().post(new Ping());
        assertEquals(1, counter.received);

        EventBusHelper.unregister(counter);
        EventBusHelper.unregister(counter);
        EventBus.getDefault().post(new Ping());
        assertEquals(1, counter.received);
    }

    public static class PlainScreen {
    }

    @Test
    public void aClassWithoutSubscribeMethodsCanRegister() {
        PlainScreen screen = new PlainScreen();
        // A bare EventBus.register throws for a class with no @Subscribe methods, so this test
        // passes only if neither helper call throws.
        EventBusHelper.register(screen);
        EventBusHelper.unregister(screen);
    }
}
