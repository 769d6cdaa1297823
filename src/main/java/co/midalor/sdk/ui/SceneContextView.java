/*
 * Hosts a scene context's root view in a FrameLayout, attaches itself to the current activity's
 * window, detaches again, and forwards lifecycle and Back-key events to the scene context.
 * setSceneContext adds the root view. show checks the scene view manager's state, attaches the
 * view and registers it. finish destroys the context once, unregisters the view and detaches it.
 * Attaching and detaching each pick one of three parents: a root view source from the manager, a
 * shared base dialog when the dialog-overlay setting is on, or the activity content. saveState and
 * createNewView carry the view hierarchy state and the focused id over to a replacement view for a
 * new context.
 */
package co.midalor.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import co.midalor.sdk.RaveRootViewSource;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.util.logger.RaveLog;

// It's just a box for scene contents, used to put it on a screen, remove it and perform some necessary actions.
public class SceneContextView extends FrameLayout {
    private static final String TAG = "SceneContextView";

    /**
     * Bound by setSceneContext and shared with any replacement view made by createNewView.
     */
    private RaveSceneContext sceneContext;
    /**
     * Used by addToWindow only for the plain activity-content path; when null,
     * createWindowManagerLayoutParams supplies the params instead.
     */
    private FrameLayout.LayoutParams layoutParams;
    private boolean isDialog;
    /**
     * Set only when the context is an Activity; addToWindow sets it to true and removeFromWindow
     * sets it to false.
     */
    private boolean inWindow;

    // for restoring objects
    private SparseArray<Parcelable> viewHierarchyState = new SparseArray<>();
    /**
     * -1 means no focused view was recorded; addToWindow resets it to -1 after reading it.
     */
    private int focusedViewId = -1;

    /**
     * Makes finish run its teardown only once, even if it is called again.
     */
    private boolean finished;
    /**
     * Holds the last front state so that onFrontChanged fires callbacks only when the state
     * actually changes.
     */
    private boolean isFront;

    public SceneContextView(Context context) {
        super(context);
        setup();
    }

    public SceneContextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public SceneContextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * Focusable in touch mode lets this view take focus and receive key events such as Back in
     * onKeyUp; clickable makes it consume touches that reach it.
     */
    private void setup() {
        setFocusableInTouchMode(true);
        setClickable(true);
    }

    public void setIsDialog(boolean isDialog) {
        this.isDialog = isDialog;
    }

    /**
     * Call this before createNewView so the replacement view gets the current state; if nothing
     * has focus, the previously recorded id is kept.
     */
    public void saveState() {
        saveHierarchyState(viewHierarchyState);
        final View focusedChild = getDeepestFocusedChild();
        if (focusedChild != null) {
            focusedViewId = focusedChild.getId();
        }
    }

    /**
     * Walks down the chain of focused children starting at this view and returns the first one
     * that reports isFocused, for example this → layout → focused text field gives the text field;
     * it returns null when the chain ends without one.
     */
    private View getDeepestFocusedChild() {
        for(View v=this; v!=null; ) {
            if (v.isFocused()) {
                return v;
            }
            if (v instanceof ViewGroup) {
                v = ((ViewGroup)v).getFocusedChild();
            } else {
                v = null;
            }
        }
        return null;
    }

    /**
     * Rebinds the shared scene context to the new context and view, then lets setSceneContext add
     * a fresh root view; state is restored only after that, so the saved ids can match the new
     * children.
     */
    public SceneContextView createNewView(Context context) {
        SceneContextView newView = new SceneContextView(context);
        sceneContext.setContext(context);
        sceneContext.setSceneContextView(newView);
        newView.setSceneContext(sceneContext);
        newView.setIsDialog(isDialog);
        newView.layoutParams = layoutParams;
        newView.isFront = isFront;

        newView.restoreHierarchyState(viewHierarchyState);
        newView.focusedViewId = focusedViewId;

        return newView;
    }

    public boolean isDialog() {
        return isDialog;
    }

    /**
     * Each call adds another root view created by the context as a child of this view.
     */
    public void setSceneContext(RaveSceneContext sceneContext) {
        this.sceneContext = sceneContext;

        addView(sceneContext.createDefaultRootView());
    }

    public RaveSceneContext getSceneContext() {
        return sceneContext;
    }

    public void setSceneLayoutParams(FrameLayout.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Back is always consumed and handed to the scene context; all other keys go to the default
     * handling.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getSceneContext().onBackPressed();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * When the manager is in any state other than STARTED, nothing is attached or registered.
     */
    public void show() {
        MidaLor.getManager().getSceneViewManager().assertUsage();
        // manager is stopped, no need to show anything
        if (MidaLor.getManager().getSceneViewManager().getState() == RaveSceneViewManager.ViewManagerState.STARTED) {
            addToWindow();
            MidaLor.getManager().getSceneViewManager().onSceneViewAdded(this);
        }
    }

    /**
     * The context is destroyed and unregistered before the view leaves the window.
     */
    public void finish() {
        if (finished) {
            return;
        }
        finished = true;
        sceneContext.onDestroy();
        MidaLor.getManager().getSceneViewManager().onSceneViewRemoved(this);
        removeFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * Going to front runs onStart then onResume, and going to back runs onPause then onStop, in
     * the same order as the Activity lifecycle.
     */
    public void onFrontChanged(boolean isFront) {
        if (this.isFront == isFront) {
            return;
        }
        this.isFront = isFront;
        if (isFront) {
            if (getContext() instanceof Activity) {
                MidaLor.getManager().setCurrentActivity((Activity) getContext());
            }
            sceneContext.onStart();
            sceneContext.onResume();
        } else {
            sceneContext.onPause();
            sceneContext.onStop();
        }
    }

    /**
     * With a non-Activity context nothing is attached and inWindow is left unchanged. On the
     * dialog path the view is added inside runOnUiThread, so it may be attached after inWindow is
     * already true. That path uses MATCH_PARENT and ignores layoutParams.
     */
    public void addToWindow() {
        final Context context = getContext();
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            final RaveRootViewSource viewSource = MidaLor.getManager().getRootViewSource();
            if (viewSource == null) {
                if (RaveSettings.getAsBoolean(RaveSettings.Android.UseDialogOverlay)) {
                    final View v = this;
                    activity.runOnUiThread(() -> {
                        Dialog d = MidaLor.getManager().getSceneViewManager().getOrCreateBaseDialog(context);
                        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        d.addContentView(v, params);
                    });
                } else {
                    // The simplest case - screen container activity
                    activity.addContentView(this, layoutParams != null ? layoutParams : createWindowManagerLayoutParams(getContext()));
                }
            } else {
                // A root view source supplies both the parent and the layout params.
                final ViewGroup.LayoutParams layoutParams = viewSource.getLayoutParams();
                viewSource.getRootView().addView(this, layoutParams);
            }
            inWindow = true;
        }
        // The saved id is cleared here so it is read only once after each restore.
        if (focusedViewId != -1) {
            View focusedView = findViewById(focusedViewId);
            // TODO: request focus? What if not visible? but there may be some field
            focusedViewId = -1;
        }
    }

    /**
     * Looks up the same parent that addToWindow would have chosen and removes this view only if it
     * is a direct child of that parent.
     */
    public void removeFromWindow() {
        final Context context = getContext();
        if (context instanceof Activity) {
            boolean isDialogBase = false;
            final Activity activity = (Activity) context;
            final RaveRootViewSource viewSource = MidaLor.getManager().getRootViewSource();
            ViewGroup rootView = null;
            if (viewSource == null) {
                if (RaveSettings.getAsBoolean(RaveSettings.Android.UseDialogOverlay)) {
                    Dialog d = MidaLor.getManager().getSceneViewManager().getBaseDialog();
                    if (d != null) {
                        rootView = (ViewGroup) d.findViewById(android.R.id.content);
                        isDialogBase = true;
                    }
                } else {
                    rootView = (ViewGroup) activity.findViewById(android.R.id.content);
                }
            } else {
                rootView = viewSource.getRootView();
            }
            if (rootView != null) {
                for (int i = 0; i < rootView.getChildCount(); ++i) {
                    if (rootView.getChildAt(i) == this) {
                        rootView.removeView(this);
                    }
                }
                // Once the last view has left the base dialog, the dialog is removed, unless the
                // activity is already finishing.
                if (isDialogBase && rootView.getChildCount() == 0) {
                    if (!activity.isFinishing()) {
                        MidaLor.getManager().getSceneViewManager().removeBaseDialog();
                    }
                }
            }
            inWindow = false;
        }
    }

    /**
     * Logs each child of the activity content, or of the source's root view: the scene context
     * class for SceneContextView children, and the view class otherwise.
     */
    private void listViews() {
        final Context context = getContext();
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            final RaveRootViewSource viewSource = MidaLor.getManager().getRootViewSource();
            ViewGroup rootView = null;
            if (viewSource == null) {
                rootView = (ViewGroup) activity.findViewById(android.R.id.content);
            } else {
                rootView = viewSource.getRootView();
            }
            for (int i = 0; i < rootView.getChildCount(); ++i) {
                View v = rootView.getChildAt(i);
                if (rootView.getChildAt(i) instanceof SceneContextView) {
                    SceneContextView scv = (SceneContextView)v;
                    RaveLog.d(TAG, "View " + scv.getSceneContext().getClass().getCanonicalName());
                } else {
                    RaveLog.d(TAG, "View " + v.getClass().getCanonicalName());
                }
            }
        }
    }

    /**
     * A helper method that creates a {@link ViewGroup.LayoutParams} suitable for calling
     * {@link android.view.WindowManager#addView(android.view.View, android.view.ViewGroup.LayoutParams)}.
     */
    private WindowManager.LayoutParams createWindowManagerLayoutParams(Context context) {
        // The params wrap the content, are centered and translucent, use the application panel
        // window type and set no window flags.
        final int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        final int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        WindowManager.LayoutParams overlayParams = new WindowManager.LayoutParams(width,
                height, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                0,
                PixelFormat.TRANSLUCENT);

        overlayParams.gravity = Gravity.CENTER;
        overlayParams.packageName = context.getPackageName();
        overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        return overlayParams;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public boolean isInWindow() {
        return inWindow;
    }
}
