/*
 * Builds Firebase topic pairs from subscription data. Each topic holds the name to subscribe to
 * and the opposite name to leave. The companion maps a subscription string to active or expired
 * topics and builds the last-active month topic. It stores the month pair that topic reads and
 * removes expired topics that clash with active ones.
 */
package com.priviza.rheinwerk_reader.notifications

import com.priviza.rheinwerk_reader.utility.preferences.AppPreference
import com.priviza.rheinwerk_reader.utility.utils.DateUtil

import java.util.Date

/**
 * The private constructor means only the nested subclasses below can create topics.
 */
abstract class NotificationTopic private constructor(
    val activeFirebaseTopic: String,
    val inactiveFirebaseTopic: String
) {

    enum class NotificationTopicSubscription(
        val databaseTopic: String,
        firebaseTopicOrNull: String? = null
    ) {
        PROGRAMMING("Programming"),
        ADMINISTRATION("Administration"),
        BUSINESS_INTELLIGENCE("Business Intelligence", "BusinessIntelligence"),
        FINANCE_CONTROLLING("Finance & Controlling", "FinanceAndControlling"),
        LOGISTICS("Logistics"),
        HUMAN_RESOURCES("Human Resources", "HumanResources"),
        HANA("HANA"),
        FULL_SUBSCRIPTION("Full Subscription", "FullSubscription");

        /**
         * Falls back to the database name, for example "Logistics"; names with spaces or "&" get
         * their own topic text.
         */
        val firebaseTopic = firebaseTopicOrNull ?: databaseTopic
    }

    private open class NotificationSubscription(baseFirebaseTopic: String, activePrefix: String, inactivePrefix: String) :
        NotificationTopic("${activePrefix}_$baseFirebaseTopic", "${inactivePrefix}_$baseFirebaseTopic")

    /**
     * For HUMAN_RESOURCES, active is "Sub_HumanResources" and inactive is "SubEx_HumanResources".
     */
    private class ActiveSubscription(subscription: NotificationTopicSubscription) :
        NotificationSubscription(subscription.firebaseTopic, "Sub", "SubEx")

    /**
     * The prefixes are swapped, so the same category gives active "SubEx_HumanResources" and
     * inactive "Sub_HumanResources".
     */
    private class ExpiredSubscription(subscription: NotificationTopicSubscription) :
        NotificationSubscription(subscription.firebaseTopic, "SubEx", "Sub")

    private class LastActiveTopic(currentDate: String, previousDate: String) :
        NotificationTopic("LastActive_$currentDate", "LastActive_$previousDate")

    companion object {

        fun mapTopicFromSubscription(
            databaseSubscription: String,
            expired: Boolean
        ): List<NotificationTopic> {
            // Uses a substring test, so one string such as "Programming, HANA" matches both
            // PROGRAMMING and HANA. A string that matches no topic gives an empty list.
            val activeSubscriptions =
                NotificationTopicSubscription.values()
                    .filter { subscriptionId ->
                        databaseSubscription.contains(subscriptionId.databaseTopic)
                    }

            return if (expired)
                activeSubscriptions.map(::ExpiredSubscription)
            else
                activeSubscriptions.map(::ActiveSubscription)
        }

        fun getLastActiveSubscription(): NotificationTopic {
            val appPreference: AppPreference = AppPreference.getInstance()
            val currentDate: String = appPreference.lastActiveMonth
            val previousDate: String = appPreference.previousLastActiveMonth
            return LastActiveTopic(currentDate, previousDate)
        }

        /**
         * Moves the stored current month to the previous slot only when the UTC month changes.
         * This keeps the month pair that getLastActiveSubscription reads up to date, and calling
         * it again in the same month does nothing.
         */
        fun validateLastActiveSubscription() {
            val appPreference: AppPreference = AppPreference.getInstance()
            val currentDate = appPreference.lastActiveMonth
            val date: Date = Date(DateUtil.getCurrentUTCTimeInMilliSeconds())
            val newDate =
                DateUtil.getDateStringFromDateInGMT(date, "yyyyMM")
            if (currentDate != newDate) {
                appPreference.savePreviousLastActiveMonth(currentDate)
                appPreference.saveLastActiveMonth(newDate)
            }
        }

        /**
         * An expired topic is dropped when an active topic's name equals the expired topic's
         * inactive name. For example, active and expired Programming both produce
         * "Sub_Programming", so only the active one is kept.
         */
        fun distinctTopics(incomingTopics: List<NotificationTopic>): List<NotificationTopic> {
            return incomingTopics.filter { currentTopic ->
                // Drop an expired subscription when the same topic is also active
                !(currentTopic is ExpiredSubscription
                        && incomingTopics.any { topic ->
                    topic is ActiveSubscription && topic.activeFirebaseTopic == currentTopic.inactiveFirebaseTopic
                })
            }
        }
    }
}
