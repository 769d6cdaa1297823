package co.midalor.sdk.ui;

/**
 * Called when the user cancels a progress display shown with RaveProgressDisplay.show.
 */
public interface CancelHandler {

    /**
     * The user canceled the operation the progress display stands for.
     */
    void onCancel();
}
