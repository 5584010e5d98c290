/*
 * The signature matches the framework's onKeyDown, so an implementation gets the same keyCode and
 * KeyEvent the editor received.
 */
package unnamed;

import android.view.KeyEvent;

/**
 * When set, gets the back key before the editor; true means it consumed the key.
 */
public interface ScaleGestureHandler {

    boolean onKeyDown(int keyCode, KeyEvent event);
}
