/*
 * Holds an application configuration made of two parts. A Control carries an enabled flag and a
 * suspend-checks number, and a ConfigBundle carries nine descriptive string fields. It is filled
 * either from two JSON objects or through setters. Each of the three classes implements
 * Externalizable by writing its fields in a fixed order and reading them back in that same order.
 * The outer class writes its two parts as nested objects. Each part therefore needs its own public
 * no-argument constructor, and its own readExternal must stay in step with its writeExternal.
 */
package co.midalor.sdk.internal;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.json.JSONObject;

public class RaveApplicationConfiguration implements Externalizable {


    private Control mFeatureControl;
    private ConfigBundle mResourceInfo;

    /**
     * Both JSON objects must be non-null. Missing keys do not throw: they become false, 0 or an
     * empty string through the opt accessors.
     */
    public RaveApplicationConfiguration(JSONObject controlObj, JSONObject configObj) {
        this();
        mFeatureControl = parseControl(controlObj);
        mResourceInfo = parseConfigBundle(configObj);
    }

    /**
     * Externalizable deserialization creates the object through this public no-argument
     * constructor before calling readExternal. Removing it breaks reading stored instances.
     */
    public RaveApplicationConfiguration() {
    }

    private Control parseControl(JSONObject controlData) {
        Control control = new Control();
        // A missing enabled key yields false, and a missing suspend_checks key yields 0.
        control.setEnabled(controlData.optBoolean("enabled"));
        control.setSuspendChecks(controlData.optLong("suspend_checks"));

        return control;
    }

    private ConfigBundle parseConfigBundle(JSONObject configData) {
        ConfigBundle config = new ConfigBundle();
        // Every field is read as a string, so a missing key gives an empty string rather than
        // null, and a numeric JSON value such as 1024 for size becomes "1024".
        config.setUploadedAt(configData.optString("uploaded_at"));
        config.setUuid(configData.optString("uuid"));
        config.setAppMaxVersion(configData.optString("app_max_version"));
        config.setAppMinVersion(configData.optString("app_min_version"));
        config.setMd5(configData.optString("md5"));
        config.setName(configData.optString("name"));
        config.setSize(configData.optString("size"));
        config.setUrl(configData.optString("url"));
        config.setVersion(configData.optString("version"));
        return config;
    }

    /**
     * Feature switch part of the configuration; its two fields are written as primitives, a
     * boolean followed by a long.
     */
    public static class Control implements Externalizable {
        private boolean mEnabled;
        private long mSuspendChecks;

        public boolean isEnabled() {
            return mEnabled;
        }

        public void setEnabled(boolean isEnabled) {
            this.mEnabled = isEnabled;
        }

        public long getSuspendChecks() {
            return mSuspendChecks;
        }

        public void setSuspendChecks(long suspendChecks) {
            this.mSuspendChecks = suspendChecks;
        }

        @Override
        public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
            // Must read in exactly the order writeExternal writes: boolean first, then long.
            // Swapping them would misread the stream.
            mEnabled = input.readBoolean();
            mSuspendChecks = input.readLong();
        }

        @Override
        public void writeExternal(ObjectOutput output) throws IOException {
            output.writeBoolean(mEnabled);
            output.writeLong(mSuspendChecks);
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Control [mEnabled=");
            builder.append(mEnabled);
            builder.append(", mSuspendChecks=");
            builder.append(mSuspendChecks);
            builder.append("]");
            return builder.toString();
        }
    }

    /**
     * Descriptor of a downloadable resource, with all nine fields kept as strings.
     */
    public static class ConfigBundle implements Externalizable {
        private String mUploadedAt;
        private String mUuid;
        private String mUrl;
        private String mName;
        private String mVersion;
        private String mAppMaxVersion;
        private String mAppMinVersion;
        private String mMd5;
        private String mSize;

        public String getUploadedAt() {
            return mUploadedAt;
        }

        public void setUploadedAt(String uploadedAt) {
            this.mUploadedAt = uploadedAt;
        }

        public String getUuid() {
            return mUuid;
        }

        public void setUuid(String uuid) {
            this.mUuid = uuid;
        }

        public String getUrl() {
            return mUrl;
        }

        public void setUrl(String url) {
            this.mUrl = url;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            this.mName = name;
        }

        public String getVersion() {
            return mVersion;
        }

        public void setVersion(String version) {
            this.mVersion = version;
        }

        public String getAppMaxVersion() {
            return mAppMaxVersion;
        }

        public void setAppMaxVersion(String appMaxVersion) {
            this.mAppMaxVersion = appMaxVersion;
        }

        public String getAppMinVersion() {
            return mAppMinVersion;
        }

        public void setAppMinVersion(String appMinVersion) {
            this.mAppMinVersion = appMinVersion;
        }

        public String getMd5() {
            return mMd5;
        }

        public void setMd5(String md5) {
            this.mMd5 = md5;
        }

        public String getSize() {
            return mSize;
        }

        public void setSize(String size) {
            this.mSize = size;
        }

        @Override
        public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
            // Reads the nine strings in the order writeExternal writes them. Inserting, removing
            // or reordering a field makes previously written data read into the wrong fields or
            // fail.
            mUploadedAt = (String) input.readObject();
            mUuid = (String) input.readObject();
            mUrl = (String) input.readObject();
            mName = (String) input.readObject();
            mVersion = (String) input.readObject();
            mAppMaxVersion = (String) input.readObject();
            mAppMinVersion = (String) input.readObject();
            mMd5 = (String) input.readObject();
            mSize = (String) input.readObject();
        }

        @Override
        public void writeExternal(ObjectOutput output) throws IOException {
            // writeObject accepts null, so fields left unset by the setters round-trip as null.
            output.writeObject(mUploadedAt);
            output.writeObject(mUuid);
            output.writeObject(mUrl);
            output.writeObject(mName);
            output.writeObject(mVersion);
            output.writeObject(mAppMaxVersion);
            output.writeObject(mAppMinVersion);
            output.writeObject(mMd5);
            output.writeObject(mSize);
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("ConfigBundle [mUplodadAt=");
            builder.append(mUploadedAt);
            builder.append(", mUuid=");
            builder.append(mUuid);
            builder.append(", mUrl=");
            builder.append(mUrl);
            builder.append(", mName=");
            builder.append(mName);
            builder.append(", mVersion=");
            builder.append(mVersion);
            builder.append(", mAppMaxVersion=");
            builder.append(mAppMaxVersion);
            builder.append(", mAppMinVersion=");
            builder.append(mAppMinVersion);
            builder.append(", mMd5=");
            builder.append(mMd5);
            builder.append(", mSize=");
            builder.append(mSize);
            builder.append("]");
            return builder.toString();
        }
    }

    /**
     * Null for an instance made with the no-argument constructor until setControl or readExternal
     * fills it.
     */
    public Control getControl() {
        return mFeatureControl;
    }

    public void setControl(Control control) {
        this.mFeatureControl = control;
    }

    /**
     * Like getControl, this is null until a constructor with JSON, the setter or readExternal sets
     * it.
     */
    public ConfigBundle getConfigBundle() {
        return mResourceInfo;
    }

    public void setConfigBundle(ConfigBundle configBundle) {
        this.mResourceInfo = configBundle;
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        // Each nested part is rebuilt through its own no-argument constructor and readExternal; a
        // part written as null comes back null.
        this.mFeatureControl = (Control) input.readObject();
        this.mResourceInfo = (ConfigBundle) input.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        // Order here must match readExternal above: Control first, then ConfigBundle.
        output.writeObject(mFeatureControl);
        output.writeObject(mResourceInfo);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ApplicationConfigEntity [mFeatureControl=");
        builder.append(mFeatureControl);
        builder.append(", mResourceInfo=");
        builder.append(mResourceInfo);
        builder.append("]");
        return builder.toString();
    }
}
