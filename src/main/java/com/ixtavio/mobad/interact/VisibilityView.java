/*
 * Reports window attach, detach and window visibility changes to one listener. setListener replays
 * the current state at once, so a listener set late still learns whether the view is attached and
 * visible.
 */
package com.ixtavio.mobad.interact;

import android.content.Context;
import android.view.View;

/**
 * A view for monitoring visibility.
 */
class VisibilityView extends View {
    private VisibilityListener listener;
    private boolean isAttached = false;
    /**
     * Starts as GONE, so the view counts as hidden until the window reports a visibility change.
     */
    private int visibility = GONE;

    public VisibilityView(Context context) {
        super(context);
    }

    /**
     * Any value other than VISIBLE, whether INVISIBLE or GONE, is reported as hidden. The callback
     * fires on every call, so the listener can get the same state twice.
     */
    public void dispatchVisibility() {
        if (listener == null) {
            return;
        }
        if (visibility == VISIBLE) {
            listener.onVisible();
        } else {
            listener.onHidden();
        }
    }

    /**
     * Visibility monitor.
     */
    public void setListener(VisibilityListener listener) {
        // onAttached is replayed only when the view is already attached. The visibility is
        // replayed every time.
        this.listener = listener;
        if (isAttached && listener != null) {
            listener.onAttached();
        }
        dispatchVisibility();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
        if (listener != null) {
            listener.onAttached();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttached = false;
        if (listener != null) {
            listener.onDetached();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        this.visibility = visibility;
        dispatchVisibility();
    }

    /**
     * VisibilityView 可见性监听器
     **/
    public interface VisibilityListener {
        void onVisible();

        void onHidden();

        void onAttached();

        void onDetached();
    }

}
