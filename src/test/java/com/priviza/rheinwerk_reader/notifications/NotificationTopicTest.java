/*
 * Plain JUnit tests of NotificationTopic's companion. They check how a subscription title maps to
 * pairs of active and expired messaging topics, and how distinctTopics merges a list that holds
 * the same topic in both forms.
 */
package com.priviza.rheinwerk_reader.notifications;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationTopicTest {

    /**
     * Renders each topic as active/inactive, in list order, so a whole result compares with
     * expected strings in one assertEquals.
     */
    private static List<String> join(List<NotificationTopic> topics) {
        List<String> names = new ArrayList<>();
        for (NotificationTopic topic : topics) {
            names.add(topic.getActiveFirebaseTopic() + "/" + topic.getInactiveFirebaseTopic());
        }
        return names;
    }

    @Test
    public void subscriptionTitlesMapToTopicsAndExpiredOnesSwapThePair() {
        // A title naming two areas gives two topics; with expired true the pair is swapped, so the
        // SubEx_ name becomes the active one. A title matching nothing gives an empty list.
        assertEquals(Arrays.asList("Sub_FinanceAndControlling/SubEx_FinanceAndControlling", "Sub_HANA/SubEx_HANA"),
                join(NotificationTopic.Companion.mapTopicFromSubscription("SAP HANA for Finance & Controlling", false)));
        assertEquals(Arrays.asList("SubEx_FullSubscription/Sub_FullSubscription"),
                join(NotificationTopic.Companion.mapTopicFromSubscription("Full Subscription", true)));
        assertEquals(0, NotificationTopic.Companion.mapTopicFromSubscription("Cooking", false).size());
    }

    @Test
    public void anExpiredTopicIsDroppedOnlyWhenTheSameTopicIsAlsoActive() {
        List<NotificationTopic> topics = new ArrayList<>();
        topics.addAll(NotificationTopic.Companion.mapTopicFromSubscription("HANA", true));
        topics.addAll(NotificationTopic.Companion.mapTopicFromSubscription("Logistics", true));
        topics.addAll(NotificationTopic.Companion.mapTopicFromSubscription("HANA", false));

        // HANA occurs both expired and active, so only its active form is kept; Logistics is only
        // expired and keeps its swapped pair. List equality also fixes the order: Logistics first.
        assertEquals(Arrays.asList("SubEx_Logistics/Sub_Logistics", "Sub_HANA/SubEx_HANA"),
                join(NotificationTopic.Companion.distinctTopics(topics)));
    }
}
