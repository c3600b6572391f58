/*
 * Same choice-carrying event as RatingEvent but named Rating.WindowFirstTime; RateAppDialog sends
 * it when its stored rating count is exactly 1.
 */
package com.quanevo.bfg.placeholder.AppAnalytics.Events;

import com.quanevo.bfg.placeholder.AppAnalytics.SessionEvent;

public class RatingFirstTimeEvent extends SessionEvent {

    private static String EVENT_NAME            = "Rating.WindowFirstTime";

    private static String PARAM_CHOICE   = "choice";

    public RatingFirstTimeEvent(String a_srChoice){
        super(EVENT_NAME);
        addParam(PARAM_CHOICE,		a_srChoice);
    }

}
