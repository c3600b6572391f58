/*
 * Shows a rewarded video through the ad service and, when it finishes, pushes a message to the
 * game activity's native message processor with "1" if the video was watched and "0" if not.
 */
package com.quanevo.bfg.placeholder.videoAds;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.GameNativeMsgProcessor;
import com.quanevo.bfg.placeholder.billing.ActivityObserver;

import adservice.RewardedVideo;

// Rewarded video ads: the game is told whether the video was watched
public class VideoAdsManager extends ActivityObserver {

    public void showVideoAds() {
        final GameActivity activity = GameActivity.getGameActivity();
        RewardedVideo.show(activity, new RewardedVideo.Listener() {
            @Override
            public void onFinished(boolean watched) {
                activity.m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.EMsgBFG_OnVideoAdsShowed, watched ? "1" : "0");
            }
        });
    }
}
