/*
 * Analytics event named Rating.WindowLater that records one choice parameter; the public yes, no
 * and never constants are the values RateAppDialog passes as that choice.
 */
package com.quanevo.bfg.placeholder.AppAnalytics.Events;

import com.quanevo.bfg.placeholder.AppAnalytics.SessionEvent;

public class RatingEvent extends SessionEvent {

    private static String EVENT_NAME              = "Rating.WindowLater";

    public static String EVENT_PARAM_RATE_YES       = "yes";
    public static String EVENT_PARAM_RATE_NO        = "no";
    public static String EVENT_PARAM_RATE_NEVER     = "never";

    private static String PARAM_CHOICE   = "choice";

    /**
     * The choice is stored as given, with no check against the three constants.
     */
    public RatingEvent(String a_srChoice){
        super(EVENT_NAME);
        addParam(PARAM_CHOICE,		a_srChoice);
    }

}
