/*
 * Turns one HTTP exchange into a result Bundle for a network action, with building the okhttp
 * Request left to the subclass. parseResponse relies on pAction, which setupInitData fills from
 * the Bundle, so that call has to come first. It maps the body to the action's return class or
 * error class and stores RESULT_STATUS_PARAM and RESULT_PARAM, falling back to a generic
 * ErrorEntity on a non-200 status or any failure.
 */
package co.midalor.sdk.internal.net.servers;

import android.os.Bundle;
import android.text.TextUtils;

import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.sdk.internal.util.GGTextUtils;
import co.midalor.util.logger.RaveLog;

import java.io.Serializable;

import okhttp3.Request;
import okhttp3.Response;

import org.codehaus.jackson.map.ObjectMapper;

public abstract class AbsServer {
    private static final String TAG = AbsServer.class.getSimpleName();

    protected ObjectMapper pObjMapper;
    protected IAction<?> pAction;
    protected Object pRequestEntity;

    public AbsServer() {
        pObjMapper = new ObjectMapper();
        // This runs from the base constructor, so a subclass override runs before that subclass's
        // own field initializers; it should only configure pObjMapper.
        initJsonMixInRegistry();
    }

    protected abstract void initJsonMixInRegistry();

    protected void setupInitData(Bundle bundle) {
        // The Bundle must hold a Serializable IAction under ACTION_PARAM; without it pAction is
        // null and the next line throws.
        pAction = (IAction<?>) bundle.getSerializable("ACTION_PARAM");
        RaveLog.d(TAG, "pAction:" + pAction);

        pRequestEntity = pAction.getRequestEntity();
        RaveLog.d(TAG, "pRequestEntity:" + pRequestEntity);
    }

    public abstract Request getRequest(Bundle pBundle);

    /**
     * Returns the Bundle it was given. A 200 response whose BaseResponseEntity carries data stores
     * that entity; one with null data is re-read as the action's error class. Another status, or
     * an exception, stores the default ErrorEntity. A 200 body that maps to something other than a
     * BaseResponseEntity adds no result keys.
     */
    public Bundle parseResponse(Bundle bundle, Response response) {
        Object strListResponse = null;
        try {
            int status = response.code();
            // The body can be consumed only once, so it is kept as a String and reused for the
            // error-class parse below.
            String httpResponseData = response.body().string();
            if (!TextUtils.isEmpty(httpResponseData)) {
                GGTextUtils.print(TAG, "response", httpResponseData);
            }
            if (200 == status) {
                strListResponse = pObjMapper.readValue(httpResponseData, pAction.getReturnClass());
            } else {
                RaveLog.w(TAG, "Non-OK status - " + status);
                prepareDefaultErrorEntity(bundle, response);
            }
            if (strListResponse instanceof BaseResponseEntity<?>) {
                BaseResponseEntity<?> entity = ((BaseResponseEntity<?>) strListResponse);
                if (entity.getData() == null) {
                    // no data in the response: read it as the action's error type
                    try {
                        Object error = pObjMapper.readValue(httpResponseData,
                                pAction.getErrorClass());

                        if (error != null) {
                            GGTextUtils.print(TAG, "error response object", error.toString());
                        }
                        bundle.putInt("RESULT_STATUS_PARAM", status);
                        bundle.putSerializable("RESULT_PARAM", (Serializable) error);

                    } catch (Exception ex) {
                        RaveLog.e(TAG, null, ex);
                        prepareDefaultErrorEntity(bundle, response);
                    }
                } else {
                    GGTextUtils.print(TAG, "response object", strListResponse.toString());
                    bundle.putSerializable("RESULT_PARAM", (Serializable) strListResponse);
                    bundle.putInt("RESULT_STATUS_PARAM", status);
                    RaveLog.d(TAG, "ok");
                }
            }

        } catch (Exception ex) {
            RaveLog.e(TAG, "failure parsing HTTP response", ex);
            prepareDefaultErrorEntity(bundle, response);
        }
        return bundle;
    }

    private void prepareDefaultErrorEntity(Bundle bundle, Response response) {
        ErrorEntity error = new ErrorEntity();
        if (response != null) {
            error.getError().setCode(response.code());
            error.getError().setMessage(response.message());
        } else {
            // With no response there is no HTTP status to copy, so a fixed code 420 and a generic
            // message are stored instead.
            error.getError().setCode(420);
            error.getError().setMessage("Unexpected error");
        }
        bundle.putInt("RESULT_STATUS_PARAM", error.getError().getCode());
        bundle.putSerializable("RESULT_PARAM", error);
    }
}
