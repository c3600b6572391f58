/*
 * Event holding a name string; the nested enum maps event types to their names.
 */
package com.quanevo.dominiclub

class MessageEvent(val m_eventName : String) {

    enum class eventType(val field: String) {
        ON_DOMINICLUB_CLOSE("ON_DOMINIC_CLUB_CLOSE"),
        ON_DOMINICLUB_LOGIN("ON_DOMINICLUB_LOGIN"),
    }
}
