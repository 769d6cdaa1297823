/*
 * Exposes the gift API on top of cached data and server calls. Read methods turn cached or
 * application-level records into public wrapper objects. Send, request and attach methods register
 * an operation callback on a shared internal manager and then start the operation, whose result
 * comes back through that callback. Accept, reject, grant and ignore first remove the entry from
 * the local cache, then queue a PUT or DELETE on a "/me/..." path through the server gateway. The
 * share-and-gift flows chain three steps: share to contacts, gift the contacts the share reached,
 * then attach the gift type to the share requests.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveGift;
import co.midalor.sdk.core.RaveGiftRequest;
import co.midalor.sdk.core.RaveGiftType;
import co.midalor.sdk.core.RaveGiftsManager;
import co.midalor.sdk.core.RaveSharingManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.IOperationManager;
import co.midalor.sdk.internal.RaveSafeCallbackExecutor;
import co.midalor.sdk.internal.cache.RaveMeCache;
import co.midalor.sdk.internal.dao.Gift;
import co.midalor.sdk.internal.dao.GiftRequest;
import co.midalor.sdk.internal.dao.GiftType;
import co.midalor.sdk.internal.net.action.v2.me.pojo.ContainerForSendExternalGiftResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.ContainerForSendOrRequestGiftResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ContainerForGetAndDeleteGiftContentResponseEntity;
import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only fields are static constants, so there is no per-call state. Each asynchronous operation
 * reaches its listener only through the callback registered just before that operation is started.
 */
public class RaveGiftsManagerImpl extends RaveCoreSupport implements RaveGiftsManager {

    protected static final String TAG = "RaveGiftsManager";
    /**
     * Both path templates take one id through String.format, so gift id "g1" yields
     * "/me/gifts/g1". The same path is used with PUT for accept or grant and with DELETE for
     * reject or ignore.
     */
    private static final String PATH_ME_GIFTS = "/me/gifts/%s";
    private static final String PATH_ME_REQUESTS = "/me/requests/%s";
    /**
     * Maximum recipients per send or request call. A list of 21 users is refused locally, with a
     * RaveException passed to the listener and no server call made, while a list of exactly 20
     * passes the check.
     */
    private static final int GIFT_LIMIT = 20;


    public RaveGiftsManagerImpl(Context context) {
        super(context);
    }

    /**
     * Builds a new ArrayList of wrappers on every call from the application manager's gift type
     * list. Adding to or removing from the returned list therefore leaves that source list
     * untouched, and no network call is made here.
     */
    @Override
    public List<RaveGiftType> getGiftTypes() {
        assertInitialized();
        ArrayList<RaveGiftType> raveGiftTypes = new ArrayList<RaveGiftType>();
        List<GiftType> types = MidaLor.getManager().getApplicationManager().getGiftsTypeList();
        for (GiftType t : types) {
            raveGiftTypes.add(new RaveGiftTypeImpl(t));
        }
        return raveGiftTypes;
    }

    /**
     * Looks the type up by name in the application manager and wraps it. An unknown name gives
     * null rather than an exception.
     */
    @Override
    public RaveGiftType getGiftTypeByName(String name) {
        assertInitialized();
        GiftType t = MidaLor.getManager().getApplicationManager().getGiftsTypeByName(name);
        if (t != null) {
            return new RaveGiftTypeImpl(t);
        } else {
            return null;
        }
    }

    /**
     * Same as the name lookup but keyed by the type key; returns null when no type matches.
     */
    @Override
    public RaveGiftType getGiftTypeByKey(String key) {
        assertInitialized();
        GiftType t = MidaLor.getManager().getApplicationManager().getGiftsTypeByKey(key);
        if (t != null) {
            return new RaveGiftTypeImpl(t);
        } else {
            return null;
        }
    }

    /**
     * The completion callback is registered on the application manager before getGiftTypes starts
     * the fetch, because that call takes no listener of its own. The listener is wrapped by the
     * safe executor before being handed to the callback.
     */
    @Override
    public void updateGiftTypes(RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getApplicationManager().setOperationCallback(createCompletionCallback(RaveGiftsManagerImpl.TAG, RaveSafeCallbackExecutor.safeExecuteOnSameThread(RaveGiftsManagerImpl.TAG, listener)));
        MidaLor.getManager().getApplicationManager().getGiftTypes();
    }

    /**
     * Reads gifts only from the me manager's local cache and wraps each one. updateGifts is the
     * method here that starts a fetch through the same manager.
     */
    @Override
    public List<RaveGift> getGifts() {
        assertInitialized();
        RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        List<Gift> gifts = cache.loadGifts();
        ArrayList<RaveGift> raveGifts = new ArrayList<RaveGift>();
        for (Gift gift : gifts) {
            raveGifts.add(new RaveGiftImpl(gift));
        }
        return raveGifts;
    }

    /**
     * Registers the completion callback on the me manager, then starts the gift fetch. Unlike
     * updateGiftTypes, the listener is passed on without the safe-executor wrapper.
     */
    @Override
    public void updateGifts(RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getMeManager().setOperationCallback(createCompletionCallback(RaveGiftsManagerImpl.TAG, listener));
        MidaLor.getManager().getMeManager().getGifts();
    }

    /**
     * Cache-only lookup by uuid; returns null when the gift is not in the cache.
     */
    @Override
    public RaveGift getGiftById(String giftId) {
        assertInitialized();
        RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        Gift gift = cache.loadGiftByUuid(giftId);
        if (gift == null)
            return null;
        else
            return new RaveGiftImpl(gift);
    }

    /**
     * Cache-only lookup of a pending gift request by uuid; returns null when it is not cached.
     */
    @Override
    public RaveGiftRequest getGiftRequestById(String giftRequestId) {
        assertInitialized();
        RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        GiftRequest giftRequest = cache.loadGiftRequestByUuid(giftRequestId);
        if (giftRequest == null)
            return null;
        else
            return new RaveGiftRequestImpl(giftRequest);
    }

    /**
     * Adapts an operation callback to a gift result listener. An error becomes a RaveException,
     * with the other three arguments null. A send or request response is split into the succeeded
     * list plus two parallel lists of failed uuids and messages, where index i of one matches
     * index i of the other. Anything the listener throws is logged here and does not propagate
     * back into the manager.
     */
    private IOperationManager.IOperationCallback createCallback(RaveGiftResultListener listener) {
        IOperationManager.IOperationCallback callback = new IOperationManager.IOperationCallback() {
            @Override
            public void error(int errorCode, String message) {
                if (listener == null)
                    return;

                try {
                    listener.onComplete(null, null, null, RaveCoreSupport.createException(errorCode, message));
                } catch (Throwable t) {
                    RaveLog.e(TAG, "Error calling onComplete for listener " + listener.getClass().getName(), t);
                }
            }

            @Override
            public void publishResult(int operationCode, Object resultObj) {
                if (listener == null)
                    return;

                // Results of any other type are dropped without a call, so the listener is not
                // notified for them.
                if (resultObj instanceof ContainerForSendOrRequestGiftResponseEntity) {
                    ContainerForSendOrRequestGiftResponseEntity response = (ContainerForSendOrRequestGiftResponseEntity) resultObj;
                    List<String> failedIds = new ArrayList<String>();
                    List<String> messages = new ArrayList<String>();

                    // For example, failures {uuid "u1", msg "m1"} and {uuid "u2", msg "m2"}
                    // produce failedIds ["u1","u2"] and messages ["m1","m2"].
                    for (ContainerForSendOrRequestGiftResponseEntity.SendGiftFailure f : response.failed) {
                        failedIds.add(f.uuid);
                        messages.add(f.msg);
                    }

                    try {
                        listener.onComplete(response.succeeded, failedIds, messages, null);
                    } catch (Throwable t) {
                        RaveLog.e(TAG, "Error calling onComplete for listener " + listener.getClass().getName(), t);
                    }
                }
            }
        };

        return callback;
    }

    /**
     * Same adapter shape for gifting external contacts. A success always yields exactly two
     * entries, labelled "Facebook" and "Google", each carrying that provider's uid list from the
     * response, with a null exception.
     */
    private IOperationManager.IOperationCallback createCallback(RaveContactsGiftResultListener listener) {
        IOperationManager.IOperationCallback callback = new IOperationManager.IOperationCallback() {
            @Override
            public void error(int errorCode, String message) {
                if (listener == null)
                    return;

                try {
                    listener.onComplete(null, RaveCoreSupport.createException(errorCode, message));
                } catch (Throwable t) {
                    RaveLog.e(TAG, "Error calling onComplete for listener " + listener.getClass().getName(), t);
                }
            }

            @Override
            public void publishResult(int operationCode, Object resultObj) {
                if (listener == null)
                    return;

                if (resultObj instanceof ContainerForSendExternalGiftResponseEntity) {
                    ContainerForSendExternalGiftResponseEntity response = (ContainerForSendExternalGiftResponseEntity) resultObj;
                    List<RaveContactGiftResult> results = new ArrayList<RaveContactGiftResult>();

                    results.add(new RaveContactGiftResult("Facebook", response.facebook_uids));
                    results.add(new RaveContactGiftResult("Google", response.google_uids));

                    try {
                        listener.onComplete(results, null);
                    } catch (Throwable t) {
                        RaveLog.e(TAG, "Error calling onComplete for listener " + listener.getClass().getName(), t);
                    }
                }
            }
        };

        return callback;
    }

    /**
     * Adapter for gift key lookups. A success passes the response's gift_key with a null error. A
     * failure passes a null key with an exception built from the error code and message.
     */
    private IOperationManager.IOperationCallback createCallback(RaveGiftKeyListener listener) {
        IOperationManager.IOperationCallback callback = new IOperationManager.IOperationCallback() {
            @Override
            public void error(int errorCode, String message) {
                if (listener == null)
                    return;

                try {
                    listener.onComplete(null, RaveCoreSupport.createException(errorCode, message));
                } catch (Throwable t) {
                    RaveLog.e(TAG, "Error calling onComplete for listener " + listener.getClass().getName(), t);
                }
            }

            @Override
            public void publishResult(int operationCode, Object resultObj) {
                if (listener == null)
                    return;

                if (resultObj instanceof ContainerForGetAndDeleteGiftContentResponseEntity) {
                    ContainerForGetAndDeleteGiftContentResponseEntity response = (ContainerForGetAndDeleteGiftContentResponseEntity) resultObj;
                    try {
                        listener.onComplete(response.gift_key, null);
                    } catch (Throwable t) {
                        RaveLog.e(TAG, "Error calling onComplete for listener " + listener.getClass().getName(), t);
                    }
                }
            }
        };

        return callback;
    }

    /**
     * A null giftTypeId or null userIds only logs an error and returns. The listener is not called
     * in those cases, so callers get no completion signal.
     */
    @Override
    public void sendGiftToUsersById(String giftTypeId, List<String> userIds, RaveGiftResultListener listener) {
        assertInitialized();
        RaveGiftResultListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

        if (giftTypeId == null) {
            RaveLog.e(TAG, "Required parameter giftTypeId null for sendGiftToUsersById");
        } else if (userIds != null) {
            // The limit is checked before any callback is registered, so a refused call does not
            // touch the me manager's callback at all.
            if (userIds.size() > GIFT_LIMIT) {
                safeListener.onComplete(null, null, null, new RaveException("Number of gift recipients is greater than max (" + GIFT_LIMIT + ")"));
                return;
            }
            // The callback is registered first and the send started second, so the adapter is in
            // place when the operation publishes its result.
            MidaLor.getManager().getMeManager().setOperationCallback(createCallback(safeListener));
            MidaLor.getManager().getMeManager().sendGiftById(giftTypeId, userIds);
        } else {
            RaveLog.e(TAG, "Required parameter userIds null for sendGiftToUsersById");
        }
    }

    /**
     * Mirrors sendGiftToUsersById but addresses the gift type by key. Its log messages name it
     * sendGiftToUsersWithKey.
     */
    @Override
    public void sendGiftWithKeyToUsers(String giftTypeKey, List<String> userIds, RaveGiftResultListener listener) {
        assertInitialized();
        RaveGiftResultListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

        if (giftTypeKey == null) {
            RaveLog.e(TAG, "Required parameter giftTypeKey null for sendGiftToUsersWithKey");
        } else if (userIds != null) {
            if (userIds.size() > GIFT_LIMIT) {
                safeListener.onComplete(null, null, null, new RaveException("Number of gift recipients is greater than max (" + GIFT_LIMIT + ")"));
                return;
            }
            MidaLor.getManager().getMeManager().setOperationCallback(createCallback(safeListener));
            MidaLor.getManager().getMeManager().sendGiftByKey(giftTypeKey, userIds);
        } else {
            RaveLog.e(TAG, "Required parameter userIds null for sendGiftToUsersWithKey");
        }
    }

    /**
     * Refuses, by logging only, a null type or a type whose canGift is false. It then maps each
     * user to its rave id in list order and delegates to sendGiftToUsersById with the type's id.
     * The limit is also checked here, so oversized lists are refused before any ids are collected.
     */
    @Override
    public void sendGiftToUsers(RaveGiftType giftType, List<RaveUser> users, RaveGiftResultListener listener) {
        assertInitialized();
        RaveGiftResultListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

        if (giftType == null) {
            RaveLog.e(TAG, "Required parameter giftType should not be null in sendGiftToUsers");
        } else if (!giftType.canGift()) {
            RaveLog.e(TAG, "Gift type " + giftType.getName() + " cannot be gifted");
        } else if (users != null) {
            if (users.size() > GIFT_LIMIT) {
                safeListener.onComplete(null, null, null, new RaveException("Number of gift recipients is greater than max (" + GIFT_LIMIT + ")"));
                return;
            }

            List<String> userIds = new ArrayList<String>(users.size());
            for (RaveUser user : users) {
                userIds.add(user.getRaveId());
            }

            sendGiftToUsersById(giftType.getId(), userIds, safeListener);
        } else {
            RaveLog.e(TAG, "Required parameter users should not be null in sendGiftToUsers");
        }
    }

    /**
     * Overload that unwraps the gift id. A null gift is only logged, with a message naming
     * giftRequest, and the listener is not called.
     */
    @Override
    public void acceptGift(RaveGift gift, RaveCompletionListener listener) {
        assertInitialized();
        if (gift != null) {
            acceptGiftById(gift.getGiftId(), listener);
        } else {
            RaveLog.e(TAG, "Required parameter giftRequest is null for acceptGift");
        }
    }

    /**
     * The gift is removed from the local cache before the PUT is queued, so getGifts stops
     * returning it right away, whatever the server later answers. The listener receives only the
     * gateway's error value.
     */
    @Override
    public void acceptGiftById(String giftId, RaveCompletionListener listener) {
        assertInitialized();
        RaveCompletionListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

        if (giftId != null) {
            RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
            cache.deleteGift(giftId);

            // PUT with no body on "/me/gifts/<id>".
            Request.Builder req = getServerGateway()
                    .createJSONPUTRequest(String.format(PATH_ME_GIFTS, giftId), null);
            getServerGateway().queueRequest(req, (data, error) -> {
                safeListener.onComplete(error);
            });
        } else {
            RaveLog.e(TAG, "Required parameter giftId is null for acceptGiftById");
        }
    }

    /**
     * Overload that unwraps the gift id. A null gift is only logged and the listener is not
     * called.
     */
    @Override
    public void rejectGift(RaveGift gift, RaveCompletionListener listener) {
        assertInitialized();
        if (gift != null) {
            rejectGiftById(gift.getGiftId(), listener);
        } else {
            RaveLog.e(TAG, "Required parameter giftRequest is null for rejectGift");
        }
    }

    /**
     * Same cache-first order as acceptGiftById, but issues a DELETE on the same gift path.
     */
    @Override
    public void rejectGiftById(String giftId, RaveCompletionListener listener) {
        assertInitialized();
        RaveCompletionListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

        if (giftId != null) {
            RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
            cache.deleteGift(giftId);

            Request.Builder req = getServerGateway()
                    .createJSONDELETERequest(String.format(PATH_ME_GIFTS, giftId), null);
            getServerGateway().queueRequest(req, (data, error) -> {
                safeListener.onComplete(error);
            });
        } else {
            RaveLog.e(TAG, "Required parameter giftId is null for rejectGiftById");
        }
    }

    /**
     * Cache-only, like getGifts; wraps each pending gift request.
     */
    @Override
    public List<RaveGiftRequest> getGiftRequests() {
        assertInitialized();
        RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        List<GiftRequest> giftRequests = cache.loadGiftRequests();
        ArrayList<RaveGiftRequest> raveGiftRequests = new ArrayList<RaveGiftRequest>();
        for (GiftRequest req : giftRequests) {
            raveGiftRequests.add(new RaveGiftRequestImpl(req));
        }
        return raveGiftRequests;
    }

    /**
     * Registers the callback, then starts the gift-request fetch. As in updateGifts, the listener
     * is passed on unwrapped.
     */
    @Override
    public void updateGiftRequests(RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getMeManager().setOperationCallback(createCompletionCallback(TAG, listener));
        MidaLor.getManager().getMeManager().getGiftRequests();
    }

    /**
     * Same null handling and limit as sending by id, but calls requestGiftById. Results come back
     * through the same RaveGiftResultListener adapter.
     */
    @Override
    public void requestGiftFromUsersById(String giftTypeId, List<String> userIds, RaveGiftResultListener listener) {
        assertInitialized();
        RaveGiftResultListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

        if (giftTypeId == null) {
            RaveLog.e(TAG, "Required parameter giftTypeId null for requestGiftFromUsersById");
        } else if (userIds != null) {
            if (userIds.size() > GIFT_LIMIT) {
                safeListener.onComplete(null, null, null, new RaveException("Number of gift recipients is greater than max (" + GIFT_LIMIT + ")"));
                return;
            }
            MidaLor.getManager().getMeManager().setOperationCallback(createCallback(safeListener));
            MidaLor.getManager().getMeManager().requestGiftById(giftTypeId, userIds);
        } else {
            RaveLog.e(TAG, "Required parameter userIds is null for requestGiftFromUsersById");
        }
    }

    /**
     * Key-based variant of requesting. Its null-key log text mentions giftTypeId.
     */
    @Override
    public void requestGiftWithKeyFromUsers(String giftTypeKey, List<String> userIds, RaveGiftResultListener listener) {
        assertInitialized();
        RaveGiftResultListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

        if (giftTypeKey == null) {
            RaveLog.e(TAG, "Required parameter giftTypeId null for requestWithKeyGiftFromUsers");
        } else if (userIds != null) {
            if (userIds.size() > GIFT_LIMIT) {
                safeListener.onComplete(null, null, null, new RaveException("Number of gift recipients is greater than max (" + GIFT_LIMIT + ")"));
                return;
            }
            MidaLor.getManager().getMeManager().setOperationCallback(createCallback(safeListener));
            MidaLor.getManager().getMeManager().requestGiftByKey(giftTypeKey, userIds);
        } else {
            RaveLog.e(TAG, "Required parameter userIds is null for requestGiftFromUsersWithKey");
        }
    }

    /**
     * Refuses, by logging only, a null type or a type whose canRequest is false. It then maps
     * users to rave ids and delegates to requestGiftFromUsersById, which checks the limit again.
     */
    @Override
    public void requestGiftFromUsers(RaveGiftType giftType, List<RaveUser> users, RaveGiftResultListener listener) {
        assertInitialized();
        RaveGiftResultListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

        if (giftType == null) {
            RaveLog.e(TAG, "Required parameter giftType should not be null in requestGiftFromUsers");
        } else if (!giftType.canRequest()) {
            RaveLog.e(TAG, "Gift Type " + giftType.getName() + " cannot be requested");
        } else if (users != null) {
            if (users.size() > GIFT_LIMIT) {
                safeListener.onComplete(null, null, null, new RaveException("Number of gift recipients is greater than max (" + GIFT_LIMIT + ")"));
                return;
            }

            ArrayList<String> userIds = new ArrayList<String>(users.size());
            for (RaveUser user : users) {
                userIds.add(user.getRaveId());
            }
            requestGiftFromUsersById(giftType.getId(), userIds, safeListener);
        } else {
            RaveLog.e(TAG, "Require parameter users should not be null in requestGiftFromUsers");
        }
    }

    /**
     * Overload that unwraps the request id. A null request is only logged.
     */
    @Override
    public void grantGiftRequest(RaveGiftRequest giftRequest, RaveCompletionListener listener) {
        assertInitialized();
        if (giftRequest != null) {
            grantGiftRequestById(giftRequest.getRequestId(), listener);
        } else {
            RaveLog.e(TAG, "Required parameter giftRequest is null for grantGiftRequest");
        }
    }

    /**
     * Removes the request from the cache, then PUTs to "/me/requests/<id>" with body {"add_gifts":
     * true} or false. The value comes from the AutoSendGiftOnGrantedRequest setting, read at call
     * time.
     */
    @Override
    public void grantGiftRequestById(String requestId, RaveCompletionListener listener) {
        assertInitialized();
        RaveCompletionListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

        if (requestId != null) {
            RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
            cache.deleteGiftRequest(requestId);

            boolean addGift = RaveSettings.getAsBoolean(RaveSettings.General.AutoSendGiftOnGrantedRequest);
            JSONObject reqData;
            // JSONObject.put declares JSONException. If it is thrown, the listener gets it wrapped
            // in a RaveException and nothing is queued, although the cache entry has already been
            // deleted by then.
            try {
                reqData = new JSONObject().put("add_gifts", addGift);
            } catch (JSONException e) {
                safeListener.onComplete(new RaveException(e));
                return;
            }
            Request.Builder req = getServerGateway()
                    .createJSONPUTRequest(String.format(PATH_ME_REQUESTS, requestId), reqData);
            getServerGateway().queueRequest(req, (data, error) -> {
                safeListener.onComplete(error);
            });
        } else {
            RaveLog.e(TAG, "Required parameter requestId is null for grantGiftRequestById");
        }
    }

    /**
     * Overload that unwraps the request id. A null request is only logged.
     */
    @Override
    public void ignoreGiftRequest(RaveGiftRequest giftRequest, RaveCompletionListener listener) {
        assertInitialized();
        if (giftRequest != null) {
            ignoreGiftRequestById(giftRequest.getRequestId(), listener);
        } else {
            RaveLog.e(TAG, "Required parameter giftRequest is null for ignoreGiftRequest");
        }
    }

    /**
     * DELETE on the request path. The cache entry is removed first, as in grantGiftRequestById.
     */
    @Override
    public void ignoreGiftRequestById(String requestId, RaveCompletionListener listener) {
        assertInitialized();
        RaveCompletionListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

        if (requestId != null) {
            RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
            cache.deleteGiftRequest(requestId);

            Request.Builder req = getServerGateway()
                    .createJSONDELETERequest(String.format(PATH_ME_REQUESTS, requestId), null);
            getServerGateway().queueRequest(req, (data, error) -> {
                safeListener.onComplete(error);
            });
        } else {
            RaveLog.e(TAG, "Required parameter requestId is null for ignoreGiftRequestById");
        }
    }

    /**
     * Gifts external contacts by key, with at most GIFT_LIMIT contacts. An over-limit list reports
     * the error through the listener, while a null key or null contacts only logs.
     */
    @Override
    public void sendGiftWithKeyToContacts(String giftTypeKey, List<RaveContact> contacts, RaveContactsGiftResultListener listener) {
        assertInitialized();
        RaveContactsGiftResultListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

        if (giftTypeKey == null) {
            RaveLog.e(TAG, "Required parameter giftTypeKey null for sendGiftToContactsWithKey");
        } else if (contacts != null) {
            if (contacts.size() > GIFT_LIMIT) {
                safeListener.onComplete(null, new RaveException("Number of gift recipients is greater than max (" + GIFT_LIMIT + ")"));
                return;
            }
            MidaLor.getManager().getMeManager().setOperationCallback(createCallback(safeListener));
            MidaLor.getManager().getMeManager().sendGiftExternalByKey(giftTypeKey, contacts);
        } else {
            RaveLog.e(TAG, "Required parameter userIds null for sendGiftToContactsWithKey");
        }
    }

    /**
     * First the sharing manager shares to the contacts. On a share error, the listener gets the
     * share requests and that error, with null gift results. Otherwise the contacts the share
     * reached are gifted, and only if that succeeds is the gift type attached to every share
     * request. The listener then receives the outcome of the attach step.
     */
    @Override
    public void sendGiftWithKeyToContactsAndShare(String giftTypeKey, List<RaveContact> contacts,
                                                  String subject, String message, RaveGiftAndShareResultListener listener) {
        assertInitialized();
        RaveGiftAndShareResultListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

        MidaLor.sharingManager.share(contacts, subject, message, (requests, exception) -> {
            if (exception != null) {
                safeListener.onComplete(requests, null, exception);
                return;
            }

            final List<RaveContact> filteredContacts = new ArrayList<>();

            // A contact is kept when its external id for the request's provider appears in that
            // request's user ids. For example, with contacts A and B where only A's id is in the
            // user ids, filteredContacts is [A]. A contact matched by two requests is added twice.
            for (RaveSharingManager.RaveShareRequest request : requests) {
                String provider = request.getPluginKeyName();

                for (RaveContact contact : contacts) {
                    String externalId = externalIdOf(contact, provider);

                    if (request.getUserIds() != null && request.getUserIds().contains(externalId)) {
                        filteredContacts.add(contact);
                    }
                }
            }

            // If more than GIFT_LIMIT contacts survive the filter, the gifting step reports the
            // limit exception and attachGiftWithKey is skipped.
            sendGiftWithKeyToContacts(giftTypeKey,
                    filteredContacts,
                    (giftResults, e) -> {
                        if (e == null) {
                            attachGiftWithKey(giftTypeKey,
                                    requests,
                                    (attachGiftException) -> safeListener.onComplete(requests, giftResults, attachGiftException));
                        } else {
                            safeListener.onComplete(requests, giftResults, e);
                        }
                    });
        });
    }

    /**
     * Like sendGiftWithKeyToContactsAndShare, but shares only through providerFilter. Only
     * requests whose plugin key equals providerFilter contribute contacts, yet attachGiftWithKey
     * still receives every request the share returned.
     */
    @Override
    public void sendGiftWithKeyToContactsAndShareVia(String providerFilter, String giftTypeKey, List<RaveContact> contacts,
                                                     String subject, String message, RaveGiftAndShareResultListener listener) {
        assertInitialized();
        RaveGiftAndShareResultListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

        MidaLor.sharingManager.shareVia(providerFilter, contacts, subject, message, (requests, exception) -> {
            if (exception != null) {
                safeListener.onComplete(requests, null, exception);
                return;
            }

            final List<RaveContact> filteredContacts = new ArrayList<>();

            for (RaveSharingManager.RaveShareRequest request : requests) {
                String provider = request.getPluginKeyName();

                if (request.getUserIds() != null && providerFilter.equals(provider)) {
                    for (RaveContact contact : contacts) {
                        String externalId = externalIdOf(contact, provider);

                        if (request.getUserIds().contains(externalId)) {
                            filteredContacts.add(contact);
                        }
                    }
                }
            }

            sendGiftWithKeyToContacts(giftTypeKey,
                    filteredContacts,
                    (giftResults, e) -> {
                        if (e == null) {
                            attachGiftWithKey(giftTypeKey,
                                    requests,
                                    (attachGiftException) -> safeListener.onComplete(requests, giftResults, attachGiftException));
                        } else {
                            safeListener.onComplete(requests, giftResults, e);
                        }
                    });

        });

    }

    /**
     * Calls the listener with null once every share request is marked processed. A request is
     * marked either at once, when its id counts do not fit, or after all of its own attach calls
     * complete. Both flag lists are changed only while holding the requestsProcessed lock, so
     * setting a flag and checking for completion happen together.
     */
    @Override
    public void attachGiftWithKey(String giftTypeKey, List<RaveSharingManager.RaveShareRequest> shareRequests, RaveCompletionListener listener) {
        assertInitialized();
        RaveCompletionListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
        MidaLor.getManager().getMeManager().setOperationCallback(createCompletionCallback(TAG, safeListener));

        // One FALSE flag per share request; index i follows the iteration order of shareRequests.
        ArrayList<Boolean> requestsProcessed = new ArrayList<>();
        for (int i = 0; i < shareRequests.size(); i++) {
            requestsProcessed.add(Boolean.FALSE);
        }

        int requestIdxCounter = 0;
        for (RaveSharingManager.RaveShareRequest request : shareRequests) {
            final int requestIdx = requestIdxCounter++;
            final int reqIdCount = request.getRequestIds().size();
            final int userIdCount = request.getUserIds().size();

            // If there are multiple request Ids on a request, we will attach a gift for each of the request Ids.
            // Since there is a possibility that asynchronous calls to the server may return out of order, we
            // must ensure that the final call of the overall success listener happens after all of our internal
            // callbacks occur.
            final ArrayList<Boolean> innerRequestsProcessed = new ArrayList<>();
            for (int i = 0; i < reqIdCount; i++) {
                innerRequestsProcessed.add(Boolean.FALSE);
            }

            // The ids fit when there is one request id for all users or one request id per user.
            // With 1 request id and 3 user ids, there is one attach call with count 3. With 3 and
            // 3, there are three calls with count 1 each. With 2 request ids and 3 user ids,
            // nothing is attached and the request is just marked done.
            if (reqIdCount != 1 && reqIdCount != userIdCount) {
                synchronized (requestsProcessed) {
                    requestsProcessed.set(requestIdx, Boolean.TRUE);
                    if (!requestsProcessed.contains(Boolean.FALSE)) {
                        safeListener.onComplete(null);
                    }
                }
            } else {
                for (int i = 0; i < reqIdCount; i++) {
                    final int innerIdx = i;
                    // The exception given to this completion is not forwarded. Success and failure
                    // alike only mark this id done, and the outer listener is called with null
                    // when the last id of the last pending request finishes.
                    IOperationManager.IOperationCallback innerCallback = createCompletionCallback(TAG, (exception) -> {
                        synchronized (requestsProcessed) {
                            innerRequestsProcessed.set(innerIdx, Boolean.TRUE);

                            if (!innerRequestsProcessed.contains(Boolean.FALSE)) {
                                requestsProcessed.set(requestIdx, Boolean.TRUE);

                                if (!requestsProcessed.contains(Boolean.FALSE)) {
                                    safeListener.onComplete(null);
                                }
                            }
                        }
                    });

                    // A fresh callback bound to innerIdx is registered immediately before each
                    // attach call starts.
                    MidaLor.getManager().getMeManager().setOperationCallback(innerCallback);
                    MidaLor.getManager().getMeManager().attachGiftTypeForExternalIdsWithKey(giftTypeKey,
                            request.getRequestIds().get(i),
                            reqIdCount == 1 ? userIdCount : 1,
                            toServerSource(request.getPluginKeyName()));
                }
            }
        }
    }

    /**
     * Registers the gift key adapter on the common manager, then looks up the gift type for the
     * external id, converting the source with toServerSource first. The listener is not wrapped
     * here.
     */
    @Override
    public void fetchGiftKeyForExternalId(String externalId, String source, RaveGiftKeyListener listener) {
        assertInitialized();
        MidaLor.getManager().getCommonManager().setOperationCallback(createCallback(listener));
        MidaLor.getManager().getCommonManager().fetchGiftTypeForExternalId(externalId, toServerSource(source));
    }

    /**
     * Same flow as fetchGiftKeyForExternalId, but detaches instead. The listener still receives
     * the gift_key from the response.
     */
    @Override
    public void detachGiftKeyForExternalId(String externalId, String source, RaveGiftKeyListener listener) {
        assertInitialized();
        MidaLor.getManager().getCommonManager().setOperationCallback(createCallback(listener));
        MidaLor.getManager().getCommonManager().detachGiftTypeForExternalId(externalId, toServerSource(source));
    }

    /**
     * Asks the sharing manager for the external id recorded for a share install from this source.
     * If there is one, the gift key is fetched for it and the listener gets the key, that id and
     * any error. With no id, the listener gets three nulls, meaning no gift and no error.
     */
    @Override
    public void fetchGiftContentForShareInstall(String source, RaveGiftContentListener listener) {
        assertInitialized();
        RaveGiftContentListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

        String requestId = MidaLor.sharingManager.getExternalIdForShareInstall(source);
        if (requestId != null) {
            // The lookup goes through the static MidaLor.giftsManager rather than through this
            // instance.
            MidaLor.giftsManager.fetchGiftKeyForExternalId(requestId, source, (key, error) -> {
                safeListener.onComplete(key, requestId, error);
            });
        } else {
            safeListener.onComplete(null, null, null);
        }

    }
}
