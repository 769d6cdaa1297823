/*
 * Turns a scene type and target classes into a launcher. create picks one of four private
 * subclasses, and callers then call showScene with a context, a source object, a request code and
 * optional extras. Three variants start an activity through an Intent: either the target class
 * itself, or the given host activity class with the target class put in an extra under a fragment
 * or view key. All three put extras under EXTRA_BUNDLE_KEY. The overlay variant instead builds the
 * target by reflection as a RaveSceneContext and shows it in a SceneContextView without starting
 * an activity. The target class lives in the shared clazz field and can be swapped with setClazz
 * before showScene.
 */
package co.midalor.sdk.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.RaveUniversalActivity;
import co.midalor.util.logger.RaveLog;

import java.lang.reflect.Constructor;

public abstract class RaveSceneConfiguration {
	public static final String EXTRA_BUNDLE_KEY = "co.midalor.sdk.RaveSceneConfiguration.Extra";
	
	public enum SceneType {
		ACTIVITY, FRAGMENT, CONTENTVIEW, OVERLAYVIEW
	}
	
	private Class<?> clazz;
	
	public RaveSceneConfiguration(Class<?> clazz) {
		this.clazz = clazz;
	}
	
	/**
	 * activityClass is ignored for ACTIVITY, whose target class is launched directly. The switch
	 * covers all four constants, so the trailing null is reached only if that stops being true; a
	 * null sceneType throws NullPointerException from the enum switch.
	 */
	public static RaveSceneConfiguration create(SceneType sceneType, Class<? extends RaveUniversalActivity> activityClass, Class<?> clazz) {
		switch (sceneType) {
		case ACTIVITY:
			return new ActivityScene(clazz);
		case FRAGMENT:
			return new FragmentScene(activityClass, clazz);
		case CONTENTVIEW:
			return new ContentViewScene(activityClass, clazz);
		case OVERLAYVIEW:
			return new OverlayViewScene(activityClass, clazz);
		}
		return null;
	}
	
	/**
	 * A requestCode of 0 or more asks for a result, while -1 or lower does a plain start. extras
	 * may be null and is then left out of the Intent.
	 */
	public abstract void showScene(Context context, Object source, int requestCode, Bundle extras);
	
	public Class<?> getClazz() {
		return clazz;
	}

	public void setClazz(Class<?> clazz) {
		this.clazz = clazz;
	}
	
	private final static String TAG = "RaveSceneConfiguration";

	// Sub-classes
	
	private static class ActivityScene extends RaveSceneConfiguration {
		
		public ActivityScene(Class<?> clazz) {
			super(clazz);
		}
		
		@Override
		public void showScene(Context context, Object sourceObject, int requestCode, Bundle extras) {
			Intent i = new Intent(context, this.getClazz());
			if (extras != null) {
				i.putExtra(RaveSceneConfiguration.EXTRA_BUNDLE_KEY, extras);
			}
			if (requestCode > -1) {
				// A result is routed through an Activity context first, then through a Fragment
				// source. If neither applies, the start falls back to startActivity and no result
				// comes back.
				if (context instanceof Activity) {
					((Activity)context).startActivityForResult(i, requestCode);
				} else if (sourceObject instanceof Fragment) {
					((Fragment) sourceObject).startActivityForResult(i, requestCode);
				} else {
					context.startActivity(i);
				}
			} else {
				context.startActivity(i);
			}
		}
		
	}
	
	private static class FragmentScene extends RaveSceneConfiguration {
		private Class<? extends RaveUniversalActivity> activityClass;
		
		public FragmentScene(Class<? extends RaveUniversalActivity> activityClass, Class<?> clazz) {
			super(clazz);
			this.activityClass = activityClass;
		}

		@Override
		public void showScene(Context context, Object sourceObject, int requestCode, Bundle extras) {
			// The Intent targets the host activity, and the scene class is passed as a
			// Serializable extra for the host to read.
			Intent i = new Intent(context, this.activityClass);
			i.putExtra("co.midalor.sdk.RaveUniversalActivity.FragmentClass", this.getClazz());
			if (extras != null) {
				i.putExtra(RaveSceneConfiguration.EXTRA_BUNDLE_KEY, extras);
			}
			if (requestCode > -1) {
				if (context instanceof Activity) {
					((Activity)context).startActivityForResult(i, requestCode);
				} else if (sourceObject instanceof Fragment) {
					((Fragment) sourceObject).startActivityForResult(i, requestCode);
				} else {
					context.startActivity(i);
				}
			} else {
				context.startActivity(i);
			}
		}
	}
	
	private static class ContentViewScene extends RaveSceneConfiguration {
		private Class<? extends RaveUniversalActivity> activityClass;
		
		public ContentViewScene(Class<? extends RaveUniversalActivity> activityClass, Class<?> clazz) {
			super(clazz);
			this.activityClass = activityClass;
		}

		
		
		@Override
		public void showScene(Context context, Object sourceObject, int requestCode, Bundle extras) {
			Intent i = new Intent(context, this.activityClass);
			// This differs from FragmentScene only in the extra key used to name the class to
			// host.
			i.putExtra("co.midalor.sdk.RaveUniversalActivity.ViewClass", this.getClazz());
			if (extras != null) {
				i.putExtra(RaveSceneConfiguration.EXTRA_BUNDLE_KEY, extras);
			}
			if (requestCode > -1) {
				if (context instanceof Activity) {
					((Activity)context).startActivityForResult(i, requestCode);
				} else if (sourceObject instanceof Fragment) {
					((Fragment) sourceObject).startActivityForResult(i, requestCode);
				} else {
					context.startActivity(i);
				}
			} else {
				context.startActivity(i);
			}
		}
	}
	
	private static class OverlayViewScene extends RaveSceneConfiguration {
		private Class<? extends RaveUniversalActivity> activityClass;
		
		public OverlayViewScene(Class<? extends RaveUniversalActivity> activityClass, Class<?> clazz) {
			super(clazz);
			this.activityClass = activityClass;
		}

		@Override
		public void showScene(Context context, Object source, int requestCode, Bundle extras) {
			// The view is created before the scene context exists; if instantiation fails below,
			// it is dropped without being shown.
			SceneContextView view = new SceneContextView(context);
			
			RaveSceneContext sceneContext = null;
			
			try {
				
				// getConstructor finds only public constructors. A public (Activity) constructor
				// is preferred, and the no-arg one is tried only when that lookup throws
				// NoSuchMethodException.
				Constructor<?> c = this.getClazz().getConstructor(Activity.class);
				// If the Activity constructor exists but the context is not an Activity, the
				// no-arg constructor is not tried and sceneContext stays null.
				if (context instanceof Activity) {
					try {
						// A class that is not a RaveSceneContext fails this cast; the
						// ClassCastException is caught and logged like any constructor failure.
						sceneContext = (RaveSceneContext) c.newInstance((Activity)context);
					} catch (Throwable t) {
						RaveLog.e(TAG, "Error instantiating " + this.getClazz());
					}
				} else {
					RaveLog.e(TAG, "Constructor for " + this.getClazz() + " requires an activity but an activity is not available as context!");
				}
				
			} catch (NoSuchMethodException nsme) {
				try {
					Constructor<?> c = this.getClazz().getConstructor();
					try {
						sceneContext = (RaveSceneContext) c.newInstance();
					} catch (Throwable t) {
						RaveLog.e(TAG, "Error instantiating " + this.getClazz());
					}
				} catch (NoSuchMethodException nsme2) {
					RaveLog.e(TAG, "No suitable constructor found for " + this.getClazz());
				}
			}

			// Every failure path above only logs, so the caller gets no signal that nothing was
			// shown.
			if (sceneContext == null) {
				return;
			}
			// The link is set both ways before show so each side can reach the other.
			view.setSceneContext(sceneContext);
			sceneContext.setSceneContextView(view);
			view.show();
		}
		
	}
	
}
