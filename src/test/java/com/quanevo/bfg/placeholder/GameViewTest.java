/*
 * Runs the GL view's renderer by hand to show when the engine is initialised and what reaches it
 * each frame. Keys, touches and messages pushed on m_GameNativeMsgProcessor are only queued and
 * are handed over at the next frame in the order input, then messages, then render. The tests
 * expect init only after a surface exists, with the screen on and the main obb present, and only
 * once across several frames.
 */
package com.quanevo.bfg.placeholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import engine.Engine;

import org.junit.Test;

import java.util.Arrays;

public class GameViewTest extends AppHarness {

    @Test
    public void engineIsInitialisedOnceOnTheFirstFrameWhenAllIsReady() throws Exception {
        startWithObb();
        assertEquals(View.VISIBLE, activity.mView.getVisibility());
        // A frame with no surface yet does no init but leaves m_StartFailed at 1; a successful
        // init puts it back to 0.
        frame(); // no surface yet
        assertTrue(Engine.calls("init").isEmpty());
        assertEquals(1, GameActivity.m_SharedPreferences.getInt(GameActivity.m_StartFailed, 0));

        Device.playGLThread(activity.mView, 3);
        // Init receives the package as a slash path together with the 1280 by 720 surface size.
        assertEquals(Arrays.asList("init(com/quanevo/bfg/placeholder, 1280, 720)"), Engine.calls("init"));
        assertEquals(3, Engine.calls("render").size());
        assertEquals(0, GameActivity.m_SharedPreferences.getInt(GameActivity.m_StartFailed, 1));
    }

    @Test
    public void noEngineWhileTheScreenIsOff() throws Exception {
        startWithObb();
        // With the screen turned off through the PowerManager shadow, two frames still do no init.
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        Device.playGLThread(activity.mView, 2);
        assertTrue(Engine.calls("init").isEmpty());
    }

    @Test
    public void withoutTheObbTheViewStaysHiddenAndTheEngineNeverStarts() throws Exception {
        // Deleting the main obb before start leaves the view INVISIBLE, and no frame starts the
        // engine.
        new java.io.File(JProxy.getExternalResourcesPathMainObb()).delete();
        start();
        assertEquals(View.INVISIBLE, activity.mView.getVisibility());
        Device.playGLThread(activity.mView, 2);
        assertTrue(Engine.calls().toString(), Engine.calls("init").isEmpty());
    }

    @Test
    public void eachFrameHandsInputThenMessagesThenRenders() throws Exception {
        startEngine();
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.EMsgGameUnlocked);
        activity.m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.EMsgBFG_OnVideoAdsShowed, "1");
        activity.m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.EMsgBFG_OnPurchaseItemResult, "10", "sku");
        frame();
        // Key A arrives as keycode 29 with character 97; each pushed message becomes an onMessage
        // call with as many arguments as were pushed, and render comes last.
        assertEquals(Arrays.asList("onInputEvent(0, 0, 0, 0, 29, 0, 97, 0)", "onMessage(1000)", "onMessage1(8000, 1)",
                "onMessage2(6000, 10, sku)", "render()"), Engine.calls());
        Engine.clear();
        // The queues are emptied by the frame, so the next frame only renders.
        frame();
        assertEquals(Arrays.asList("render()"), Engine.calls());
    }

    @Test
    public void keysAndTouchesReachTheEngineOnTheNextFrame() throws Exception {
        startEngine();
        activity.onKeyDown(KeyEvent.KEYCODE_B, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));
        activity.onKeyUp(KeyEvent.KEYCODE_B, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_B));
        // The menu key is consumed, yet it adds no engine event to the list below.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        long now = SystemClock.uptimeMillis();
        activity.mView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        activity.mView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 110, 210, 0));
        assertTrue(Engine.calls().isEmpty());
        frame();
        // B down and B up differ only in the fourth field, 0 and 1; the touch down gives
        // onInputEvent with its coordinates, while the move gives onInputEventForce.
        assertEquals(Arrays.asList("onInputEvent(0, 0, 0, 0, 30, 0, 98, 0)", "onInputEvent(0, 0, 0, 1, 30, 0, 98, 0)",
                "onInputEvent(100, 200, 1, 0, 0, 1, 0, 0)", "onInputEventForce(110, 210)", "render()"), Engine.calls());
    }

    @Test
    public void multitouchGivesOneEventAPointer() throws Exception {
        startEngine();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 10; coords[0].y = 20; coords[1].x = 30; coords[1].y = 40;
        // One ACTION_MOVE with two pointers, ids 0 and 1.
        activity.mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        frame();
        // One event per pointer, differing only in coordinates and the third field, 1 for pointer
        // id 0 and 2 for pointer id 1.
        assertEquals(Arrays.asList("onInputMultitouchEvent(10, 20, 1, 2, 0, 2, 0, 0)", "onInputMultitouchEvent(30, 40, 2, 2, 0, 2, 0, 0)"),
                Engine.calls("onInputMultitouchEvent"));
    }

    @Test
    public void theBackKeyQueuesBackPressed() throws Exception {
        startEngine();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back down and up together give a single onMessage(1001).
        assertEquals(Arrays.asList("onMessage(1001)"), messagesOnNextFrame());
    }

    @Test
    public void textInputShowsAndHidesTheKeyboard() throws Exception {
        startEngine();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The text input calls work through the main looper, so each is followed by idle before
        // the keyboard is checked.
        GameCoreLib.showTextInput("name");
        idle();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        GameCoreLib.hideTextInput();
        idle();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void pauseResumeAndFocusReachTheView() throws Exception {
        startEngine();
        controller.pause().resume();
        activity.onWindowFocusChanged(true);
        // Gaining focus must set the fullscreen system UI flag, and pause and resume add no engine
        // call beyond render.
        assertTrue((activity.mView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        frame();
        assertEquals(Arrays.asList("render()"), Engine.calls());
    }
}
