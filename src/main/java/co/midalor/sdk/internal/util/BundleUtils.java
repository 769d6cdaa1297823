/*
 * Turns a Bundle into bytes and back through a private Externalizable wrapper. The wrapper writes
 * an entry count and then, for each entry, its key as modified UTF-8 and its value through Java
 * object serialization. Only values the bundle yields as Serializable make the round trip. Read
 * and write errors are caught rather than thrown.
 */
package co.midalor.sdk.internal.util;

import android.os.Bundle;
import android.util.Pair;

import co.midalor.util.logger.RaveLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * @hide
 */
public class BundleUtils {

    private static final String TAG = BundleUtils.class.getSimpleName();

    public static byte[] serializeBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        BundleWrapper wrapper = new BundleWrapper(bundle);
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        try {
            wrapper.writeExternal(new ObjectOutputStream(os));
            return os.toByteArray();
        } catch (IOException e) {
            // Any stream failure yields null, the same result as for a null bundle, so callers
            // cannot tell the two apart.
            return null;
        }
    }

    public static Bundle deserializeBundle(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        BundleWrapper wrapper = new BundleWrapper();
        try {
            wrapper.readExternal(new ObjectInputStream(new ByteArrayInputStream(bytes)));
        } catch (IOException e) {
        }

        // Non-null input always yields a Bundle, which may be empty or hold only the entries read
        // before a failure.
        return wrapper.bundle;
    }

    private static class BundleWrapper implements Externalizable {
        private final Bundle bundle;

        public BundleWrapper(Bundle bundle) {
            this.bundle = bundle;
        }

        public BundleWrapper() {
            this.bundle = new Bundle();
        }

        @Override
        public void readExternal(ObjectInput input) {
            int length = 0;
            try {
                // If the count can't be read it stays 0, so the loop below adds nothing.
                length = input.readInt();
            } catch (IOException e) {
            }

            bundle.clear();
            for (int i = 0; i < length; i++) {
                String key = null;
                Object value = null;

                try {
                    key = input.readUTF();
                } catch (IOException e) {
                }

                try {
                    value = input.readObject();
                } catch (ClassNotFoundException e) {
                    RaveLog.e(TAG, e.getMessage(), e);
                } catch (IOException e) {
                }

                // A key or value that failed to read is null here, so that entry is skipped while
                // the loop goes on to the next one.
                if (value instanceof Serializable && key != null) {
                    bundle.putSerializable(key, (Serializable) value);
                }
            }
        }

        @Override
        public void writeExternal(ObjectOutput output) {
            Set<String> strings = bundle.keySet();
            List<Pair<String, Serializable>> outList = new ArrayList<>(strings.size());

            for (String key : strings) {
                Serializable serializable = bundle.getSerializable(key);

                // Values that getSerializable yields as null are dropped before the count is
                // written, so the count matches the pairs that follow; for example, a bundle
                // holding a to "x" and b to null writes 1, then a and "x".
                if (serializable != null) {
                    outList.add(new Pair<>(key, serializable));
                }
            }

            try {
                output.writeInt(outList.size());
            } catch (IOException e) {
                return;
            }

            for (Pair<String, Serializable> pair : outList) {
                try {
                    output.writeUTF(pair.first);
                    output.writeObject(pair.second);
                } catch (IOException e) {
                }
            }
        }
    }
}
