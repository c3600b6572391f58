/*
 * Analytics event named FirstRun with two fixed parameters: version as the number 5 and
 * version_name as the string 1.0.5.
 */
package com.quanevo.bfg.placeholder.AppAnalytics.Events;

import com.quanevo.bfg.placeholder.AppAnalytics.SessionEvent;

public class FirstStartEvent extends SessionEvent {

    private static String EVENT_NAME        = "FirstRun";
    private static String PARAM_VERSION		= "version";
    private static String PARAM_VERSION_NAME= "version_name";

    public FirstStartEvent(){
        super(EVENT_NAME);
        // The int is autoboxed to Integer, so it reaches the parameter map as a number, not a
        // string.
        addParam(PARAM_VERSION,		5);
        addParam(PARAM_VERSION_NAME , "1.0.5");
    }
}
