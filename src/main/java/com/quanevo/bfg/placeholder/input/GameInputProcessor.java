package com.quanevo.bfg.placeholder.input;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.quanevo.bfg.placeholder.GameCoreLib;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

// Queues key and touch events on the UI thread; the renderer hands them to the engine on the GL thread
public class GameInputProcessor {
    /**
     * Keys use device 0.
     */
    private static final int DEVICE_KEY = 0;
    /**
     * Touches use 1 plus the pointer id, e.g. pointer id 2 is device 3.
     */
    private static final int DEVICE_TOUCH = 1;

    private static class InputEvent {
        int x, y, device, action, keyCode, keyCount, keyState;
        boolean multitouch, force;
    }

    private final ArrayList<InputEvent> m_vEvents = new ArrayList<InputEvent>();
    // held by the GL thread for a whole frame, so that no event is queued while the queue is handed on
    private final ReentrantLock m_ForceInputLock = new ReentrantLock();

    private void push(InputEvent event) {
        m_ForceInputLock.lock();
        try {
            m_vEvents.add(event);
        } finally {
            m_ForceInputLock.unlock();
        }
    }

    private void pushKey(int keyCode, KeyEvent event) {
        InputEvent e = new InputEvent();
        e.device = DEVICE_KEY;
        e.action = event.getAction();
        e.keyCode = keyCode;
        e.keyCount = event.getRepeatCount();
        // A key with no Unicode character gives 0.
        e.keyState = event.getUnicodeChar();
        push(e);
    }

    public void onKeyDown(int keyCode, KeyEvent event) {
        pushKey(keyCode, event);
    }

    public void onKeyUp(int keyCode, KeyEvent event) {
        pushKey(keyCode, event);
    }

    // one pointer: a plain event, a move forces the position; several pointers: one multitouch event each
    public void onTouchEvent(MotionEvent event) {
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            InputEvent e = new InputEvent();
            e.x = (int) event.getX(i);
            e.y = (int) event.getY(i);
            e.device = DEVICE_TOUCH + event.getPointerId(i);
            // Every pointer gets the masked action, so with ACTION_POINTER_DOWN all pointers
            // report it.
            e.action = event.getActionMasked();
            // For touch this holds the pointer count, not a key repeat.
            e.keyCount = count;
            e.multitouch = count > 1;
            // Only a single-pointer move is forced, and a forced event passes just its position.
            e.force = count == 1 && e.action == MotionEvent.ACTION_MOVE;
            push(e);
        }
    }

    /**
     * Must be unlocked on the same thread; ReentrantLock throws otherwise. The lock is reentrant,
     * so the holder may still call processInputEvents.
     */
    public void lockForceInput() {
        m_ForceInputLock.lock();
    }

    public void unlockForceInput() {
        m_ForceInputLock.unlock();
    }

    public void processInputEvents() {
        m_ForceInputLock.lock();
        try {
            // Events reach the engine in arrival order; touches on the UI thread wait until the
            // whole queue is handed over.
            for (InputEvent e : m_vEvents) {
                if (e.force) {
                    GameCoreLib.onInputEventForce(e.x, e.y);
                } else if (e.multitouch) {
                    // Touch events pass 0 for keyCode and keyState; the last argument is always 0.
                    GameCoreLib.onInputMultitouchEvent(e.x, e.y, e.device, e.action, e.keyCode, e.keyCount, e.keyState, 0);
                } else {
                    GameCoreLib.onInputEvent(e.x, e.y, e.device, e.action, e.keyCode, e.keyCount, e.keyState, 0);
                }
            }
            m_vEvents.clear();
        } finally {
            m_ForceInputLock.unlock();
        }
    }
}
