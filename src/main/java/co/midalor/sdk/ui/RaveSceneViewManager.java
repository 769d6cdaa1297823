/*
 * Keeps an ordered stack of SceneContextView overlays, bottom first, and carries it across
 * activity lifecycles. onStart rebuilds each unfinished view on the new activity and starts the
 * connect plugins; onStop saves and detaches the views and stops the plugins. onSceneViewAdded and
 * onSceneViewRemoved push and pop views, giving front state to the topmost non-dialog view and
 * focus to the top. The state field makes repeated start or stop calls no-ops, and wasEverStarted
 * backs assertUsage. A separate base Dialog is created lazily and kept until removeBaseDialog.
 */
package co.midalor.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;
import java.util.Collection;

public class RaveSceneViewManager {

	public static enum ViewManagerState {
		STOPPED, STARTED
	}
	
	private Context context;
	private boolean wasEverStarted;
	private ArrayList<SceneContextView> viewStack;
	private ViewManagerState state;
	
	public RaveSceneViewManager (Context context) {
		this.context = context;
		viewStack = new ArrayList<SceneContextView>();
		state = ViewManagerState.STOPPED;
		wasEverStarted = false;
	}

	public void onStart(Activity newActivity) {
		// This is set before the STARTED check, so even a redundant call counts for assertUsage.
		this.wasEverStarted = true;
		// Check to see if we're already started
		if (state == ViewManagerState.STARTED) {
			return;
		}
		// Make sure the listeners are active
		for (RaveConnectPlugin lp : (Collection<RaveConnectPlugin>) (Collection) MidaLor.authenticationManager.getConnectPlugins()) {
			try {
				lp.onStart(newActivity);
			} catch (Throwable t) {
				RaveLog.e(TAG, t.getMessage(), t);
			}
		}
		// Add views, and set appropriate Front / Back states
		ArrayList<SceneContextView> newViewStack = new ArrayList<SceneContextView>();
		// Views bound to the previous activity are replaced. Finished ones are dropped with a log;
		// the others are recreated with createNewView, attached, and told onViewAdded only once
		// attached.
		for (SceneContextView view : viewStack) {
			if (view.getSceneContext().isFinished()) {
				RaveLog.e(TAG, "View's scene context is finished!");
			} else {
				SceneContextView newView = view.createNewView(newActivity);
				newView.addToWindow();
				newViewStack.add(newView);
				newView.getSceneContext().onViewAdded();
			}
		}
		// The contents are swapped in place, so the list object itself stays the same.
		viewStack.clear();
		viewStack.addAll(newViewStack);
		// Front state goes to the topmost non-dialog view, but focus goes to the very last view
		// even if it is a dialog.
		SceneContextView top = getTopNonDialogView();
		if (top != null) {
			top.onFrontChanged(true);
		}
		if (viewStack.size() > 0) {
			SceneContextView view = viewStack.get(viewStack.size() - 1);
			if (!view.requestFocus()) {
				RaveLog.w(TAG, "View did not accept focus after add");
			} else {
				RaveLog.d(TAG, "View accepted focus after add");
			}
		}
		state = ViewManagerState.STARTED;
	}
	
	public void onStop() {
		// Check to see if we're already stopped
		if (state == ViewManagerState.STOPPED) {
			return;
		}
		SceneContextView top = getTopNonDialogView();
		if (top != null) {
			top.onFrontChanged(false);
		}
		// Views are saved and detached from the top down, each saving its state before it leaves
		// the window.
		for (int i = viewStack.size();i > 0;i--) {
			viewStack.get(i - 1).saveState();
			viewStack.get(i - 1).removeFromWindow();
		}
		Activity activity = MidaLor.getManager().getCurrentActivity();
		if (activity != null) {
			ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
			// This sweeps leftover SceneContextView children from the activity's content root. It
			// walks backwards so removeViewAt never shifts unvisited children; with 3 children it
			// visits indices 2, 1, 0.
			for (int i = rootView.getChildCount();i > 0;i--) {
				View v = rootView.getChildAt(i - 1);
				if (v instanceof SceneContextView) {
					RaveLog.i(TAG, "cruft!");
					rootView.removeViewAt(i - 1);
				}
			}
		}
		for (RaveConnectPlugin lp : (Collection<RaveConnectPlugin>) (Collection) MidaLor.authenticationManager.getConnectPlugins()) {
			lp.onStop();
		}
		state = ViewManagerState.STOPPED;
	}
	
	public void onSceneViewAdded(SceneContextView newView) {
		// top is read before the push, so it is the view that is losing the front, unless it or
		// the new view is a dialog.
		SceneContextView top = getTopNonDialogView();
		// Don't call onFrontChanged for Dialogs or if the old or new views are Dialogs.
		if (!newView.isDialog() && top != null && !top.isDialog()) {
			top.onFrontChanged(false);
		}
		viewStack.add(newView);
		if (!newView.isDialog()) {
			newView.onFrontChanged(true);
		}
		if (!newView.requestFocus()) {
			RaveLog.w(TAG, "View did not accept focus after add");
		} else {
			RaveLog.d(TAG, "View accepted focus after add");
		}
	}
	
	public void onSceneViewRemoved(SceneContextView viewToRemove) {
		// The search runs from the top, matching by equals.
		for (int i = viewStack.size() - 1;i >= 0;i--) {
			if (viewStack.get(i).equals(viewToRemove)) {
				// Finish all the upper view's scene contexts
				for (int j = viewStack.size() - 1;j > i;j--) {
					SceneContextView tmpView = viewStack.get(j);
					if (tmpView != null) {
						tmpView.finish();
					}
				}
				// Now remove the view from the stack
				if (i >= viewStack.size()) {
					break;
				} 
				SceneContextView oldTop = viewStack.remove(i);
				SceneContextView newTop = getTopNonDialogView();
				
				// The removed view always loses the front. The new top gains it only when the
				// removed view was not a dialog, mirroring how adding a dialog leaves the front
				// unchanged.
				oldTop.onFrontChanged(false);
				if (newTop != null) {
					if (!oldTop.isDialog()) {
						newTop.onFrontChanged(true);
					}
					if (!newTop.requestFocus()) {
						RaveLog.w(TAG, "View did not accept focus");
					}
				}
				break;
			}
		}
	}
	
	/**
	 * This only empties the list; views stay attached and state is unchanged.
	 */
	public void clear() {
		viewStack.clear();
	}
	
	/**
	 * Returns null when the stack is empty or holds only dialogs.
	 */
	public SceneContextView getTopNonDialogView() {
		for (int i = viewStack.size();i > 0;i--) {
			SceneContextView view = viewStack.get(i - 1);
			if (!view.isDialog()) {
				return view;
			}
		}
		return null;
	}
	
	public void logStack() {
		for (int i = 0;i < viewStack.size();i++) {
			SceneContextView view = viewStack.get(i);
			RaveLog.i(TAG, "Stack [" + i + "] " + view.getSceneContext().getClass().getCanonicalName());
		}
	}
	
	public ViewManagerState getState() {
		return state;
	}

	private final static String TAG = "RaveSceneViewManager";

	/**
	 * Throws until onStart has run at least once; stopping later does not reset this.
	 */
	public void assertUsage() {
		if (!this.wasEverStarted) {
			throw new RuntimeException("MidaLor requires calls to MidaLor.onStart(Activity) and MidaLor.onStop() corresponding with the standard Activity lifecycle.  Make sure you have called MidaLor.onStart before showing any scenes.");
		}
	}
	
	//Dialog that the SceneContextView(s) will be added as content views to.
	private Dialog baseDialog;
	/*
	 * Creates and shows the base dialog on first use, otherwise returns the existing one.
	 */
	public Dialog getOrCreateBaseDialog(Context appContext)
	{
		// The dialog is built and shown once, then reused until removeBaseDialog clears the
		// reference.
		if(baseDialog == null)
		{
			baseDialog = new Dialog(appContext, 16973841);
			// Any existing children of the dialog's content view are removed so that view starts
			// empty.
			ViewGroup g = (ViewGroup) baseDialog.findViewById(android.R.id.content);
			if (g == null) {
				RaveLog.w(TAG, "No content view in base dialog");
			} else if (g.getChildCount() > 0) {
				RaveLog.v(TAG, "Removing children from base dialog content view");
				g.removeAllViews();
			}
			
			Log.d(TAG, "Showing Dialog");
			if(!baseDialog.isShowing())
			{
				Log.d(TAG, "It's not already showing. Continuing");
				baseDialog.show();
			}
		}
		else
		{
			Log.d(TAG, "Base dialog already exists... returning");
		}
			
		return baseDialog;
	}
	
	public Dialog getBaseDialog()
	{
		return baseDialog;
	}
	
	public void removeBaseDialog()
	{
		// Dismiss runs only when the dialog is showing, and its exceptions are swallowed. The
		// reference is always cleared, so the next getOrCreateBaseDialog builds a new dialog.
		if(null != baseDialog && baseDialog.isShowing())
		{
			try {
				baseDialog.dismiss();
			} catch(Exception e) {
				
			}
		}
		baseDialog = null;
	}
	
	public void onResourcesChanged() {
		RaveLog.v(TAG, "Resources Changed - Cycling views");
		Activity activity = MidaLor.getManager().getCurrentActivity();
		// onStop sets STOPPED first, so the following onStart doesn't return early and rebuilds
		// every view for the current activity on the UI thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				RaveSceneViewManager.this.onStop();
				RaveSceneViewManager.this.onStart(MidaLor.getManager().getCurrentActivity());
			}
		});
	}

	public void dismissAll() {
		if(viewStack.size() > 0)
		{
			// Pause and stop every unfinished scene context; only the bottom one is destroyed
			for(int i = viewStack.size();i > 0;i--)
			{
				RaveSceneContext sceneContext = viewStack.get(i - 1).getSceneContext();
				if(!sceneContext.isFinished())
				{
					sceneContext.onPause();
					sceneContext.onStop();

					if(i -1 == 0)
						sceneContext.onDestroy();
				}
			}
		}

		// Now walk through all views and remove them
		for (SceneContextView v : viewStack) {
			v.removeFromWindow();
		}

		viewStack.clear();
	}
}
