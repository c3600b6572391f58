/*
 * Base for analytics events: it holds an event name and a map of named parameters filled through
 * addParam, usually by subclass constructors; sendEvent passes both to AnalyticsWrapper together
 * with the game activity.
 */
package com.quanevo.bfg.placeholder.AppAnalytics;

import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.bfg.placeholder.GameActivity;

import java.util.HashMap;

public class SessionEvent {

    private String 					m_srEventName;
    private HashMap<String, Object>	m_vEventParams;

    public SessionEvent(String a_srEventName){
        m_srEventName	= a_srEventName;
        m_vEventParams  = new HashMap<>();
    }

    public void addParam(String a_srParam, Object a_vValue){
        // HashMap put, so adding a name twice replaces the earlier value.
        m_vEventParams.put(a_srParam, a_vValue);
    }

    public void sendEvent(){
        AnalyticsWrapper.sendEvent(GameActivity.getGameActivity(), m_srEventName, m_vEventParams);
    }
}
