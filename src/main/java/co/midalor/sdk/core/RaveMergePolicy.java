package co.midalor.sdk.core;

/**
 * Decides whether the current account is merged with the account that a connecting plugin account
 * already belongs to. Set with MidaLor.setMergePolicy.
 */
public interface RaveMergePolicy {

    public static interface RaveMergeDecisionListener {

        /**
         * @param shouldMerge true merges the accounts, false leaves the conflict unresolved
         */
        void onComplete(boolean shouldMerge);
    }

    void makeUserMergeDecision(RaveMergeUser mergeUser, RaveMergeDecisionListener listener);
}
