package co.midalor.sdk.internal.net.action.v2.pojo;

import java.io.Serializable;

/**
 * Response entity for a request whose reply carries its payload under "data". Subclasses bind T
 * to the payload type so the mapper reads "data" as that type; used raw, "data" is read as plain
 * maps, lists and values.
 */
public class BaseResponseEntity<T> implements Serializable {
	private static final long serialVersionUID = -3904317446470203117L;

	private T data;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [data=" + data + "]";
	}
}
