/*
 * Holds the description of one HTTP call (relative path, verb, content type, the classes that
 * success and error bodies are parsed into, query parameters and an optional request-body builder)
 * behind the IAction contract. The constructors chain down to the five-argument one, which fills
 * in defaults of GET, JSON, BaseResponseEntity and ErrorEntity. Callers add parameters through
 * prepareAction and attach a body through initEntity. A sender reads these back through the
 * getters, and getQueryParams turns the map into an encoded query string. The object can be
 * written and read back through Externalizable, and equals compares every field declared here.
 */
package co.midalor.sdk.internal.net.action.v2;

import android.net.Uri;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.util.logger.RaveLog;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AbsNetworkAction<E> implements IAction<E> {
    private static final String TAG = AbsNetworkAction.class.getSimpleName();

    /**
     * Maps each body kind to its MIME type string, which getContentType returns.
     */
    public static enum ContentType {
        JSON("application/json"),
        IMAGE("image/jpeg");

        String contentType;

        ContentType(String contentType) {
            this.contentType = contentType;
        }

        public String getContentType() {
            return contentType;
        }
    }

    public static enum ActionMethod {
        GET,
        POST,
        DELETE,
        PUT
    }

    /**
     * Defaults used by the shorter constructors, each of which delegates one step down the chain
     * to the full constructor.
     */
    private static final ContentType DEF_CONTENT_TYPE = ContentType.JSON;
    private static final ActionMethod DEF_METHOD = ActionMethod.GET;
    private static final Class<?> DEF_RETURN_CLASS = BaseResponseEntity.class;
    private static final Class<?> DEF_ERROR_CLASS = ErrorEntity.class;
    private static final String EMPTY_STR = "";

    private String mPath;
    private ActionMethod mMethod;
    private Class<?> mReturnClass;
    private Class<?> mErrorClass;
    private ContentType mContentType;
    /**
     * Query parameters gathered before the request is sent. The constructor creates the map empty,
     * and readExternal replaces it wholesale.
     */
    protected Map<String, String> pQueryMap;

    /**
     * Opaque integer that a caller stores and reads back. It is serialized and compared in equals
     * but left out of hashCode.
     */
    private int mCallbackHash;

    /**
     * Supplies the request body. It stays null until initEntity is called, and until then
     * getRequestEntity yields null.
     */
    protected RequestEntityBuilder<E> pRequestEntityBuilder;

    /**
     * Externalizable needs this public no-argument constructor, because it creates the object
     * before calling readExternal. The path defaults to the empty string.
     */
    public AbsNetworkAction() {
        this(EMPTY_STR);
    }

    public AbsNetworkAction(String path) {
        this(path, DEF_METHOD);
    }

    public AbsNetworkAction(String path, ActionMethod method) {
        this(path, method, DEF_RETURN_CLASS);
    }

    public AbsNetworkAction(String path, ActionMethod method, Class<?> returnClass) {
        this(path, method, returnClass, DEF_ERROR_CLASS);
    }

    public AbsNetworkAction(String path, ActionMethod method, Class<?> returnClass, Class<?> errorClass) {
        this(path, method, returnClass, errorClass, DEF_CONTENT_TYPE);
    }

    public AbsNetworkAction(String path, ActionMethod method, Class<?> returnClass, Class<?> errorClass, ContentType type) {
        this.mPath = path;
        this.mReturnClass = returnClass;
        this.pQueryMap = new HashMap<String, String>();
        this.mContentType = type;
        this.mMethod = method;
        this.mErrorClass = errorClass;
    }

    @Override
    public void prepareAction(Map<String, String> queryMap) {
        // Merges into the existing map, so earlier keys survive and a repeated key takes the new
        // value. A null map makes HashMap.putAll throw NullPointerException.
        pQueryMap.putAll(queryMap);
    }

    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public ActionMethod getMethod() {
        return mMethod;
    }

    @Override
    public ContentType getContentType() {
        return mContentType;
    }

    @Override
    public Class<?> getReturnClass() {
        return mReturnClass;
    }

    @Override
    public String getQueryParams() {
        // An absent or empty map gives the empty string rather than null, so callers can append
        // the result directly.
        if (pQueryMap == null || pQueryMap.size() == 0) {
            return EMPTY_STR;
        }
        // Uri.Builder percent-encodes each pair, and the order follows HashMap iteration, not
        // insertion order. For example {q=a b} yields "q=a%20b".
        Uri.Builder builder = new Uri.Builder();

        Iterator<String> iterator = pQueryMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            builder.appendQueryParameter(key, pQueryMap.get(key));
        }
        return builder.build().getEncodedQuery();
    }

    @Override
    public void initEntity(RequestEntityBuilder<E> requestBuilder) {
        RaveLog.d(TAG, "initEntity:" + requestBuilder);
        // Replaces any earlier builder. The entity is read from the builder each time
        // getRequestEntity runs, so later changes to it are seen.
        pRequestEntityBuilder = requestBuilder;
    }

    @Override
    public E getRequestEntity() {
        return pRequestEntityBuilder != null ? pRequestEntityBuilder.getEntity() : null;
    }

    @Override
    public Class<?> getErrorClass() {
        return mErrorClass;
    }

    @Override
    public void setCallbackHash(int callbackHash) {
        mCallbackHash = callbackHash;
    }

    @Override
    public int getCallbackHash() {
        return mCallbackHash;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        // Logs before any field is read, so the entity shown reflects the state the constructor
        // left, not the contents of the stream.
        RaveLog.d(TAG, "AbsNetworkAction readExternal:" + getRequestEntity());
        // The reads must mirror writeExternal exactly: the same eight values in the same order and
        // with the same types. Otherwise the casts fail or fields receive each other's values.
        pQueryMap = (Map<String, String>) input.readObject();
        pRequestEntityBuilder = (RequestEntityBuilder<E>) input.readObject();
        mPath = (String) input.readObject();
        mMethod = (ActionMethod) input.readObject();
        mContentType = (ContentType) input.readObject();
        mReturnClass = (Class<?>) input.readObject();
        mErrorClass = (Class<?>) input.readObject();
        mCallbackHash = input.readInt();
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        RaveLog.d(TAG, "AbsNetworkAction writeExternal:" + getRequestEntity());
        // Writes only the fields declared in this class. The builder, and the entity it holds,
        // must be Serializable for writeObject to succeed.
        output.writeObject(pQueryMap);
        output.writeObject(pRequestEntityBuilder);
        output.writeObject(mPath);
        output.writeObject(mMethod);
        output.writeObject(mContentType);
        output.writeObject(mReturnClass);
        output.writeObject(mErrorClass);
        output.writeInt(mCallbackHash);
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals except mCallbackHash. Objects that are equal
        // therefore still share a hash code.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mContentType == null) ? 0 : mContentType.hashCode());
        result = prime * result + ((mErrorClass == null) ? 0 : mErrorClass.hashCode());
        result = prime * result + ((mMethod == null) ? 0 : mMethod.hashCode());
        result = prime * result + ((mPath == null) ? 0 : mPath.hashCode());
        result = prime * result + ((mReturnClass == null) ? 0 : mReturnClass.hashCode());
        result = prime * result + ((pQueryMap == null) ? 0 : pQueryMap.hashCode());
        result = prime * result + ((pRequestEntityBuilder == null) ? 0 : pRequestEntityBuilder.hashCode());
        return result;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        // instanceof admits any subclass, so instances of two different action classes compare
        // equal when every base field matches.
        if ( !(obj instanceof AbsNetworkAction) )
            return false;

        AbsNetworkAction other = (AbsNetworkAction) obj;
        // Enum fields are compared by identity because each constant is a single instance. The
        // remaining fields use null-aware equals.
        if (mContentType != other.mContentType)
            return false;
        if (mErrorClass == null) {
            if (other.mErrorClass != null)
                return false;
        } else if (!mErrorClass.equals(other.mErrorClass))
            return false;
        if (mMethod != other.mMethod)
            return false;
        if (mPath == null) {
            if (other.mPath != null)
                return false;
        } else if (!mPath.equals(other.mPath))
            return false;
        if (mReturnClass == null) {
            if (other.mReturnClass != null)
                return false;
        } else if (!mReturnClass.equals(other.mReturnClass))
            return false;
        if (pQueryMap == null) {
            if (other.pQueryMap != null)
                return false;
        } else if (!pQueryMap.equals(other.pQueryMap))
            return false;
        if (pRequestEntityBuilder == null) {
            if (other.pRequestEntityBuilder != null)
                return false;
        } else if (!pRequestEntityBuilder.equals(other.pRequestEntityBuilder))
            return false;
        if (other.mCallbackHash != mCallbackHash)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "AbsNetworkAction [mPath=" + mPath + ", mMethod=" + mMethod + ", mReturnClass=" + mReturnClass + ", mContentType="
                + mContentType + ", mErrorClass=" + mErrorClass + ", pQueryMap=" + pQueryMap + ", pRequestEntityBuilder="
                + pRequestEntityBuilder + ']';
    }

    /**
     * Returns the live map, so changes made through it alter what getQueryParams and serialization
     * see.
     */
    public Map<String, String> getQueryMap() {
        return pQueryMap;
    }

}
