/*
 * Module names for analytics; each value is the lowercase string that logPageView sends as a
 * page_view's module.
 */
package com.norrevex.genesisapp.analytics

class MbaTypes {
    enum class EventNames(val value: String) {
        DISCOVER("discover"),
        EVENTS("events"),
        GIVING("giving"),
        GIVING_SPECIAL("giving_special"),
        GIVING_HISTORY("giving_history"),
        CONTACT("contact"),
        PRAYER_REQUEST("prayer_request")
    }
}
