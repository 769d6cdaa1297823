/*
 * Internal contract for posting phonebook contacts as a value list plus a type list, reporting
 * through a completion listener.
 */
package co.midalor.sdk.internal.core;

import androidx.annotation.NonNull;

import co.midalor.sdk.RaveCompletionListener;

import java.util.List;

public interface RaveCoreFollowers {

	public abstract void postPhonebookContactsByEmail(List<String> valueList, List<String> typeList, @NonNull RaveCompletionListener listener);
}
