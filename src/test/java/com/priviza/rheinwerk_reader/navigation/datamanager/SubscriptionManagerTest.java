/*
 * Checks that the push topics subscribed after login follow the account's subscriptions: a "Sub_"
 * topic for each active one, a "SubEx_" topic for an expired one, and a "LastActive_" topic for
 * the current month. After the server expires subscription 505, a new subscription check must move
 * HANA from its "Sub_" topic to its "SubEx_" topic.
 */
package com.priviza.rheinwerk_reader.navigation.datamanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.messaging.FirebaseMessaging;
import com.priviza.rheinwerk_reader.mod.models.Subscription;
import com.priviza.rheinwerk_reader.navigation.RobolectricTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionManagerTest extends RobolectricTestBase {

    @Test
    public void thePushTopicsFollowActiveAndExpiredSubscriptions() throws Exception {
        loginAs("settings@example.com", "reader123");
        // The month is formatted as yyyyMM in GMT with the root locale, so the expected topic name
        // does not depend on the machine's time zone or language.
        SimpleDateFormat month = new SimpleDateFormat("yyyyMM", Locale.ROOT);
        month.setTimeZone(TimeZone.getTimeZone("GMT"));
        Set<String> topics = FirebaseMessaging.getInstance().getTopics();
        // The whole topic set is the failure message, so a failure shows every topic that was
        // subscribed.
        assertTrue(topics.toString(), topics.containsAll(Arrays.asList("Sub_Programming", "Sub_HANA",
                "LastActive_" + month.format(new Date(System.currentTimeMillis())))));
        assertFalse(topics.contains("SubEx_HANA"));

        // The checks below expect this expiry to move the HANA subscription from active to
        // expired.
        server.expireSubscription(505);
        // A one-element array lets the anonymous callback set a flag that the wait below can read;
        // a captured local boolean cannot be assigned.
        boolean[] done = {false};
        new SubscriptionManager(false).checkSubsription(new SubscriptionManager.SubscriptionCallback() {
            @Override
            public void Success(List<Subscription> list) {
                done[0] = true;
            }

            @Override
            public void Error(Throwable error) {
                // An error from the check is turned into an AssertionError instead of being
                // ignored.
                throw new AssertionError(error);
            }
        });
        // Both conditions must hold, so neither the callback alone nor the topic change alone ends
        // the wait.
        idleMainUntil(() -> done[0] && FirebaseMessaging.getInstance().getTopics().contains("SubEx_HANA"));

        topics = FirebaseMessaging.getInstance().getTopics();
        assertTrue(topics.toString(), topics.containsAll(Arrays.asList("Sub_Programming", "SubEx_HANA")));
        assertFalse(topics.contains("Sub_HANA"));
    }
}
