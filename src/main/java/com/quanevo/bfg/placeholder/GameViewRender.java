/*
 * Drives the game's GL render thread, holding native initialization back until resources, surface,
 * permission and an interactive screen are all ready. After that, each frame pumps input, native
 * messages and rendering. The resource and permission flags are set by outside calls to
 * onResourcesReady and onPermissionReady. The surface flag and size come from the GL callbacks.
 * Both processors must be set before the first frame is drawn.
 */
package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.quanevo.bfg.placeholder.input.GameInputProcessor;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GameViewRender implements GLSurfaceView.Renderer {
	/**
	 * Each readiness flag only ever goes from false to true, and checkForNativeInit needs all of
	 * them set before it calls initNative.
	 */
	private boolean  				m_bResourcesReady;
	private boolean  				m_bSurfaceReady;
	private boolean       			m_bNativeInited;
    private boolean                 m_bPermissionReady;
	/**
	 * These sizes are passed to GameCoreLib.init. They are first read from the view in
	 * onSurfaceCreated and then replaced by the values onSurfaceChanged reports.
	 */
	private int						m_nSurfaceWidth;
	private int						m_nSurfaceHeight;
	private GameInputProcessor 		m_GameInputProcessor;
	private GameNativeMsgProcessor 	m_GameNativeMsgProcessor;
	
	public GameViewRender () {
		m_bResourcesReady 	= false;
		m_bSurfaceReady 	= false;
		m_bNativeInited 	= false;
        m_bPermissionReady = false;
		m_nSurfaceWidth 	= 0;
		m_nSurfaceHeight 	= 0;
	}

	public void SetGameViewInputProcessor (GameInputProcessor GameInputProcessor) {
		m_GameInputProcessor = GameInputProcessor;
	}

	public void SetGameNativeMsgProcessor (GameNativeMsgProcessor GameNativeMsgProcessor) {
		m_GameNativeMsgProcessor = GameNativeMsgProcessor;
	}
	
	public void onResourcesReady () {
		m_bResourcesReady = true;
	}

    public void onPermissionReady () {
        m_bPermissionReady = true;
    }

	public void onSurfaceCreated (GL10 glUnused, EGLConfig config) {
		Log.d("GameViewRender", "onSurfaceCreated");
		GameCoreLib.onSurfaceCreated();
		// Reading the view size here means a size exists even before onSurfaceChanged supplies
		// one.
		m_nSurfaceWidth  = GameActivity.getGameActivity().mView.getWidth();
		m_nSurfaceHeight = GameActivity.getGameActivity().mView.getHeight();
	}
	
	public void onSurfaceChanged (GL10 glUnused, int width, int height) {
		Log.d("GameViewRender", "onSurfaceChanged");
		// The surface counts as ready only from this point, so native init waits for the first
		// size report and not just for surface creation.
		m_bSurfaceReady = true;
		m_nSurfaceWidth = width;
		m_nSurfaceHeight = height;
		GameCoreLib.onSurfaceChanged(width, height);
	}

	/**
	 * API 20 and later use isInteractive, and older releases use isScreenOn. The two version
	 * checks exclude each other, so exactly one of them runs.
	 */
	public boolean isInteractive() {
		PowerManager pm = (PowerManager) App.getApp().getApplicationContext().getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = false; // Check if screen on
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT_WATCH) {
		isScreenOn = pm.isInteractive(); // check if screen is on
		}
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT_WATCH) {
		isScreenOn = pm.isScreenOn();
		}
		return isScreenOn;
	}

	/**
	 * Called every frame. Any guard that fails returns early, so init is retried on later frames.
	 * Once all guards pass, purchases are queried. When online with a stored start count above 1,
	 * the more-games screen opens before init: a count of 2 shows it, a count of 1 skips it.
	 */
	private void checkForNativeInit () {
		if (m_bNativeInited) return;
		if (!m_bResourcesReady) return;
		if (!m_bSurfaceReady) return;
		if (!m_bPermissionReady) return;
		if (!isInteractive()) return;
			GameActivity.getGameActivity().m_BillingService.getPurchases();
		if (JProxy.hasConnection()) {
if (GameActivity.m_SharedPreferences.getInt(GameActivity.m_StartCountID, 0) > 1) {
			GameActivity.getGameActivity().showMoreGamesScreen("http://www.promo.example/promo-android/");
			}
       }
		initNative();
	}

	private void initNative () {
        // Turns the dotted package name into a slash path for the native side, so a.b.c becomes
        // a/b/c.
        String base_path = "com.quanevo.bfg.placeholder".replace('.', '/');

        GameCoreLib.init(base_path, m_nSurfaceWidth, m_nSurfaceHeight);
        // Once this is set, checkForNativeInit returns at its first line on every later frame.
        m_bNativeInited = true;
		SharedPreferences.Editor editor = GameActivity.m_SharedPreferences.edit();
		editor.putInt(GameActivity.m_StartFailed, 0);
		editor.apply();
	}

	public void onDrawFrame (GL10 glUnused) {
		try {
			// Input stays locked for the whole frame and is released in finally, so an exception
			// thrown during init or rendering cannot leave it locked.
			m_GameInputProcessor.lockForceInput();
			try {
				checkForNativeInit();
				if (m_bNativeInited) {
					m_GameInputProcessor.processInputEvents();
					m_GameNativeMsgProcessor.processMessages();
					GameCoreLib.render();
				}
			} catch (Exception e) {
				Log.e("App", "Exception: " + Log.getStackTraceString(e));
			} finally {
				m_GameInputProcessor.unlockForceInput();
			}
		} catch (Exception e) {
			Log.e("App", "Exception: " + Log.getStackTraceString(e));
		}
	}
}
