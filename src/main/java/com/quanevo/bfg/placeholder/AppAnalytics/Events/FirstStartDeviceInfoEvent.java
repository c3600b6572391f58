/*
 * Builds an analytics event named UserInfo.Device whose parameters describe the running device,
 * read from android.os.Build when the event is constructed; callers then send it with the
 * inherited sendEvent.
 */
package com.quanevo.bfg.placeholder.AppAnalytics.Events;

import android.os.Build;

import com.quanevo.bfg.placeholder.AppAnalytics.SessionEvent;

public class FirstStartDeviceInfoEvent extends SessionEvent {

    private static String EVENT_NAME    = "UserInfo.Device";
    private static String PARAM_VERSION	= "version";
    private static String PARAM_BRAND	= "brand";
    private static String PARAM_MODEL	= "model";
    private static String PARAM_PRODUCT	= "product";
    private static String PARAM_DEVICE	= "device";

    public FirstStartDeviceInfoEvent(){
        super(EVENT_NAME);

        // Values are captured once, at construction; parameters live in a map keyed by name, so
        // each key appears only once.
        addParam(PARAM_VERSION, 	Build.VERSION.RELEASE);
        addParam(PARAM_BRAND,		Build.BRAND);
        addParam(PARAM_MODEL, 		Build.MODEL);
        addParam(PARAM_PRODUCT, 	Build.PRODUCT);
        addParam(PARAM_DEVICE, 		Build.DEVICE);
    }

}
