/*
 * A GLSurfaceView set up for OpenGL ES 2 that builds the renderer, gives it the input processor,
 * and passes readiness and message-processor calls on to it. Touches are queued in the input
 * processor on the UI thread, and the renderer reads that same queue on the GL thread.
 */
package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import com.quanevo.bfg.placeholder.input.GameInputProcessor;

// The game's GL view: it owns the renderer (OpenGL ES 2) and the input queue that the renderer empties each frame
public class GameView extends GLSurfaceView {
    final GameViewRender m_Render;
    public GameInputProcessor m_GameInputProcessor;

    public GameView(Context context) {
        super(context);
        // Must come before setRenderer, which starts the GL thread; GLSurfaceView refuses a
        // version change after that.
        setEGLContextClientVersion(2);
        setFocusable(true);
        setFocusableInTouchMode(true);

        m_GameInputProcessor = new GameInputProcessor();
        m_Render = new GameViewRender();
        // Handed over before setRenderer so the renderer already has the queue when its first
        // frame runs.
        m_Render.SetGameViewInputProcessor(m_GameInputProcessor);
        setRenderer(m_Render);
    }

    public void SetGameNativeMsgProcessor(GameNativeMsgProcessor processor) {
        m_Render.SetGameNativeMsgProcessor(processor);
    }

    public void onViewPermissionReady() {
        m_Render.onPermissionReady();
    }

    public void onObbResourceReady() {
        m_Render.onResourcesReady();
    }

    // back in focus: full screen again
    public void onFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        m_GameInputProcessor.onTouchEvent(event);
        // Returning true keeps this view receiving the rest of each gesture, the later moves and
        // the final up.
        return true;
    }
}
