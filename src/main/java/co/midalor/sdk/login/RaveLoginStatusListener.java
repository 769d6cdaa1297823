package co.midalor.sdk.login;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.midalor.sdk.RaveException;

public interface RaveLoginStatusListener {

    /**
     * Only LOGGED_IN and LOGGED_OUT are valid states. The deprecated ERROR and NONE represent
     * invalid states.
     */
    public enum RaveLoginStatus {
        LOGGED_IN,
        LOGGED_OUT,
        @Deprecated
        ERROR,
        @Deprecated
        NONE
    }

    /**
     * Called when the login status of the local player changes.
     *
     * @param status {@link RaveLoginStatus#LOGGED_IN} when the local
     * player has logged-in, {@link RaveLoginStatus#LOGGED_OUT} when the
     * user has logged-out and rest of the values represents invalid
     * states.
     */
    void onLoginStatusChanged(@NonNull RaveLoginStatus status, @Deprecated @Nullable RaveException error);
}
