package co.midalor.sdk.ui;

/**
 * Default progress display if you haven't specified one. It shows nothing.
 * To use your own progress display implementation, create one that
 * implements the RaveProgressDisplay interface.
 */
public class RaveDefaultProgressDisplay 
        implements RaveProgressDisplay {
    
    /**
     * Does nothing.
     *
     * @param msg The message to display.
     * @param callback The callback to invoke when the display is dismissed.
     */
    public void show(CharSequence msg, CancelHandler callback) {
    }
    
    /**
     * Does nothing.
     *
     * @param msg The message to display.
     */
    public void setMessage(CharSequence msg) {
    }

    /**
     * Does nothing.
     */
    public void dismiss() {
    }
    
}
