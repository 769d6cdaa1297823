/*
 * Defines the contract every network action meets, together with the string keys and result codes
 * that the request code shares. Actions are Externalizable so they can be passed between
 * components as a stream. The nested RequestEntityBuilder creates a request body when it is
 * constructed and lets subclasses fill it through setters. It can also check by reflection, before
 * sending, that fields marked with IsRequired hold usable values.
 */
package co.midalor.sdk.internal.net.action.v2;

import android.text.TextUtils;

import co.midalor.sdk.internal.net.action.IsRequired;
import co.midalor.util.logger.RaveLog;

import java.io.Externalizable;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Map;

public interface IAction<Entity> extends Externalizable {

    public static final String OPERATION_PARAM = "NETWORK_OPERATION_PARAM";
    public static final String RECEIVER_PARAM = "RECEIVER_PARAM";
    public static final String REQUEST_CONTROLLER_PARAM = "REQUEST_CONTROLLER_PARAM";
    public static final String ACTION_PARAM = "ACTION_PARAM";
    public static final String API_PATH_PARAM = "API_PATH_PARAM";

    public static final String RESULT_STATUS_PARAM = "RESULT_STATUS_PARAM";
    public static final String HTTP_STATUS_PARAM = "RESULT_STATUS_PARAM";
    public static final String RESULT_PARAM = "RESULT_PARAM";
    public static final String ERROR_PARAM = "ERROR_PARAM";

    public static final String SECRET_KEY_PARAM = "SECRET_KEY_PARAM";
    public static final String SID_PARAM = "SID_PARAM";
    public static final String SERVER_TYPE = "SERVER_TYPE";
    public static final String TIMEOUT = "TIMEOUT";

    /**
     * Numeric result codes: 1 for success and -1 for failure.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_FAIL = -1;

    public static enum ActionStatus {
        SUCCESS,
        FAIL
    }

    /**
     * Builders are Serializable so that AbsNetworkAction.writeExternal can write them. The entity
     * they hold must be Serializable too for that to succeed.
     */
    abstract class RequestEntityBuilder<T> implements Serializable {
        private static final long serialVersionUID = 2646846424851490317L;
        private static final String TAG = RequestEntityBuilder.class.getSimpleName();

        /**
         * Runs during construction, before any subclass field initializer. The subclasses shown
         * assign pEntity inside initRequestEntityBuilder and return it, and this initializer then
         * stores that same object again.
         */
        protected T pEntity = initRequestEntityBuilder();

        public abstract T initRequestEntityBuilder();

        public T getEntity() {
            return pEntity;
        }

        public void setEntity(T entity) {
            this.pEntity = entity;
        }

        @Override
        public String toString() {
            return pEntity.toString();
        }

        /**
         * Checks only the entity's public fields, including inherited public ones, that carry
         * IsRequired with value true. The loop does not stop at the first miss, and the result is
         * false if any checked field fails.
         */
        public boolean isHasAllRequiredData() {
            boolean isRequiredFiledAvailible = true;
            try {
                Field[] fields = pEntity.getClass().getFields();
                for (Field currentField : fields) {
                    IsRequired isRequired = currentField.getAnnotation(IsRequired.class);
                    if (isRequired != null && isRequired.value()) {
                        IsRequired.Type type = isRequired.type();
                        switch (type) {
                            case STRING:
                                String value = (String) currentField.get(pEntity);
                                // TextUtils.isEmpty treats both null and "" as missing.
                                if (TextUtils.isEmpty(value)) {
                                    isRequiredFiledAvailible = false;
                                }
                                break;
                            case DATE_YEAR:
                                int yearValue = currentField.getInt(pEntity);
                                // A year of 0 or any negative value counts as missing.
                                if (yearValue <= 0) {
                                    isRequiredFiledAvailible = false;
                                }
                                break;
                            case DATE_MONTH:
                                int monthValue = currentField.getInt(pEntity);
                                // Months outside 1..12 fail: 0 and 13 are rejected, while 1 and 12
                                // pass.
                                if (1 > monthValue || monthValue > 12) {
                                    isRequiredFiledAvailible = false;
                                }
                                break;
                        }
                    }
                }
            }
            catch (Exception ex) {
                RaveLog.e(TAG, null, ex);
            }
            return isRequiredFiledAvailible;
        }
    }

    public void prepareAction(Map<String, String> queryMap);

    public AbsNetworkAction.ActionMethod getMethod();

    public String getPath();

    public AbsNetworkAction.ContentType getContentType();

    /**
     * Stores the body builder. The entity is taken from it when getRequestEntity is called.
     */
    public void initEntity(RequestEntityBuilder<Entity> requestBuilder);

    public String getQueryParams();

    public Class<?> getReturnClass();

    public Entity getRequestEntity();

    public Class<?> getErrorClass();

    public void setCallbackHash(int callbackHash);

    public int getCallbackHash();
}
