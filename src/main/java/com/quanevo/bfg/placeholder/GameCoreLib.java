/*
 * Java gateway to the native game engine: loading the class loads the codec, audio and gamecore
 * libraries, and its native methods drive set-up, surface changes, rendering, input and message
 * delivery. The two text-input helpers go the other way, letting native code show or hide the text
 * input through the activity's command handler.
 */
package com.quanevo.bfg.placeholder;

import android.util.Log;

public class GameCoreLib
{
	static
	{
		try
		{
			// Loaded in this order with gamecore last; if one fails, the later ones are skipped,
			// the error is only logged, and later native calls will throw UnsatisfiedLinkError.
			System.loadLibrary("bass");
			System.loadLibrary("avformat");
			System.loadLibrary("avcodec");
			System.loadLibrary("avutil");
			System.loadLibrary("swscale");
			System.loadLibrary("gamecore");
		}
		catch( UnsatisfiedLinkError e )
		{
			Log.e("JNI", "ERROR: loadLibrary: " + e.getMessage());
		}
		Log.d("TEST_LOG", "gamecore load");
	}
	
	public static native void init( String szSavePath, int nWidth, int nHeight );
	
	public static native void onSurfaceCreated();
	public static native void onSurfaceChanged( int nWidth, int nHeight );
	
	public static native void render();
	
	public static native void onInputEvent( int x, int y, int nDeviceID, int nAction, int nKeyCode, int nKeyCount, int nKeyState, int nDelta );
	public static native void onInputEventForce( int x, int y );
	public static native void onInputMultitouchEvent( int x, int y, int nDeviceID, int nAction, int nKeyCode, int nKeyCount, int nKeyState, int nDelta );

	public static native void onMessage( int nID );
	public static native void onMessage1( int nID, String arg1 );
	public static native void onMessage2( int nID, String arg1, String arg2 );

	public static void showTextInput(final String text)
	{
		// Hops to the UI thread first, then posts the show task to the command handler, so it runs
		// on a later pass of the main loop.
		GameActivity.getGameActivity().runOnUiThread(new Runnable()
			{
				private String mText = text;
				@Override
				public void run()
				{
					GameActivity.getGameActivity().commandHandler.post(new InputUtils.ShowTextInputTask(mText));
				}
			});
	}

	public static void hideTextInput()
	{
		// Posted straight to the handler from the calling thread; Handler.post can be called from
		// any thread.
		GameActivity.getGameActivity().commandHandler.post(new InputUtils.HideTextInputTask());
	}
}
