/*
 * Each native here only records its name and arguments through Engine.record and returns, so no
 * engine runs: nothing is set up, rendered or acted on.
 */
package engine;

import com.quanevo.bfg.placeholder.GameCoreLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// STAND-IN: receives GameCoreLib's natives (the engine) and records them in Engine
@Implements(GameCoreLib.class)
public class ShadowGameCoreLib {
    @Implementation
    protected static void init(String szSavePath, int nWidth, int nHeight) {
        Engine.record("init", szSavePath, nWidth, nHeight);
    }

    @Implementation
    protected static void onSurfaceCreated() {
        Engine.record("onSurfaceCreated");
    }

    @Implementation
    protected static void onSurfaceChanged(int nWidth, int nHeight) {
        Engine.record("onSurfaceChanged", nWidth, nHeight);
    }

    @Implementation
    protected static void render() {
        Engine.record("render");
    }

    @Implementation
    protected static void onInputEvent(int x, int y, int nDeviceID, int nAction, int nKeyCode, int nKeyCount, int nKeyState, int nDelta) {
        Engine.record("onInputEvent", x, y, nDeviceID, nAction, nKeyCode, nKeyCount, nKeyState, nDelta);
    }

    @Implementation
    protected static void onInputEventForce(int x, int y) {
        Engine.record("onInputEventForce", x, y);
    }

    @Implementation
    protected static void onInputMultitouchEvent(int x, int y, int nDeviceID, int nAction, int nKeyCode, int nKeyCount, int nKeyState, int nDelta) {
        Engine.record("onInputMultitouchEvent", x, y, nDeviceID, nAction, nKeyCode, nKeyCount, nKeyState, nDelta);
    }

    @Implementation
    protected static void onMessage(int nID) {
        Engine.record("onMessage", nID);
    }

    @Implementation
    protected static void onMessage1(int nID, String arg1) {
        Engine.record("onMessage1", nID, arg1);
    }

    @Implementation
    protected static void onMessage2(int nID, String arg1, String arg2) {
        Engine.record("onMessage2", nID, arg1, arg2);
    }
}
