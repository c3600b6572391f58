/*
 * Analytics session event named StopFirstLoad that carries no parameters and is sent with the
 * inherited sendEvent.
 */
package com.quanevo.bfg.placeholder.AppAnalytics.Events;

import com.quanevo.bfg.placeholder.AppAnalytics.SessionEvent;

public class FailedStartEvent extends SessionEvent {

    private static String EVENT_NAME = "StopFirstLoad";

    public FailedStartEvent(){
        super(EVENT_NAME);
    }

}
