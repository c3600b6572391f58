package com.quanevo.bfg.placeholder;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import engine.Engine;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

// The app's start (not a test): Robolectric is the Android host. It puts the main OBB file in place, starts App and
// the launcher activity GameActivity, plays the device's GL thread for the game view and prints what the engine got.
@RunWith(RobolectricTestRunner.class)
public class Device {
    public static final int WIDTH = 1280, HEIGHT = 720, FRAMES = 3;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Device.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    // the device's GL thread: surface created, surface changed to the screen size, then frames
    public static void playGLThread(GameView view, int frames) {
        // Null GL10 and EGLConfig here; GLSurfaceView would pass its own non-null ones.
        view.m_Render.onSurfaceCreated(null, null);
        view.m_Render.onSurfaceChanged(null, WIDTH, HEIGHT);
        for (int i = 0; i < frames; i++) {
            view.m_Render.onDrawFrame(null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void placeMainObb() throws Exception {
        File obb = new File(JProxy.getExternalResourcesPathMainObb());
        obb.getParentFile().mkdirs();
        obb.createNewFile();
    }

    @Test
    public void start() throws Exception {
        placeMainObb();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        playGLThread(activity.mView, FRAMES);

        System.out.println("---- the engine received:");
        for (String call : Engine.calls()) System.out.println(call);
    }
}
