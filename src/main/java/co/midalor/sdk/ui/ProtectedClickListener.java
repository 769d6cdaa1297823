package co.midalor.sdk.ui;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores repeated taps: after a tap is handled, further taps within the
 * protection interval are dropped. onResume, called by the scene context when its scene comes
 * back, lets the next tap through at once.
 */
public abstract class ProtectedClickListener implements View.OnClickListener {

	/**
	 * Taps closer together than this, in milliseconds, count as one.
	 */
	public static final long DEFAULT_PROTECTION_INTERVAL = 1000;

	private final long protectionInterval;
	private boolean clicked;
	private long lastClickTime;

	public ProtectedClickListener() {
		this(DEFAULT_PROTECTION_INTERVAL);
	}

	public ProtectedClickListener(long protectionInterval) {
		this.protectionInterval = protectionInterval;
	}

	@Override
	public final void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		if (clicked && now - lastClickTime < protectionInterval) {
			return;
		}
		clicked = true;
		lastClickTime = now;
		onProtectedClick(v);
	}

	/**
	 * Ends the protection of the last handled tap.
	 */
	public void onResume() {
		clicked = false;
	}

	/**
	 * Handles a tap that got through the protection.
	 */
	public abstract void onProtectedClick(View v);
}
