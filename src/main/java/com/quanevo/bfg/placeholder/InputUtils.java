/*
 * Runnables that show or hide the soft keyboard for GameActivity's game view, fetching the input
 * method service from that activity each time. Both touch the view, so they need to run on the UI
 * thread.
 */
package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

// Soft keyboard for the game view, posted to GameActivity.commandHandler by GameCoreLib
public class InputUtils {

    private static InputMethodManager inputMethodManager() {
        return (InputMethodManager) GameActivity.getGameActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static class ShowTextInputTask implements Runnable {
        private final String m_Text;

        public ShowTextInputTask(String text) {
            m_Text = text;
        }

        @Override
        public void run() {
            GameView view = GameActivity.getGameActivity().mView;
            Log.d("InputUtils", "text input: " + m_Text);
            // The view takes focus first so the keyboard attaches to it; m_Text is only logged.
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as
            // HideTextInputTask does through the view's window token.
            view.requestFocus();
            inputMethodManager().showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    public static class HideTextInputTask implements Runnable {
        @Override
        public void run() {
            inputMethodManager().hideSoftInputFromWindow(GameActivity.getGameActivity().mView.getWindowToken(), 0);
        }
    }
}
