/*
 * Wraps a single nested Error, made of a message, an integer code and an argument, as the payload
 * of an error response. The outer entity starts with an empty Error rather than null, externalizes
 * by writing that Error as one object, and derives its equality, hash and string form from it. The
 * nested Error externalizes its own three fields in the order message, code, argument.
 */
package co.midalor.sdk.internal.net.action.v2.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

/**
 * Response entity for a request that contains an error response.
 */
public class ErrorEntity implements Externalizable {

	/**
	 * Value object compared field by field; equals accepts any instance of Error, so it and
	 * hashCode depend only on the code, message and argument.
	 */
	public static class Error implements Externalizable {

		private String mMessage;
		private int mCode;
		private String mArgument;

		public int getCode() {
			return mCode;
		}

		public void setCode(int code) {
			mCode = code;
		}

		public String getMessage() {
			return mMessage;
		}

		public void setMessage(String message) {
			mMessage = message;
		}

		public String getArgument() {
			return mArgument;
		}

		public void setArgument(String mArgument) {
			this.mArgument = mArgument;
		}

		@Override
		public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
			this.mMessage = (String) input.readObject();
			// The code is a primitive written with writeInt, so it is read with readInt between
			// the two string objects; changing the order in one method breaks the other.
			this.mCode = input.readInt();
			this.mArgument = (String) input.readObject();

		}

		@Override
		public void writeExternal(ObjectOutput output) throws IOException {
			output.writeObject(this.mMessage);
			output.writeInt(this.mCode);
			output.writeObject(this.mArgument);
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof Error)) {
				return false;
			}

			final Error error = (Error) o;

			if (this.mCode != error.mCode) {
				return false;
			}
			if (!Objects.equals(this.mArgument, error.mArgument)) {
				return false;
			}
			if (!Objects.equals(this.mMessage, error.mMessage)) {
				return false;
			}

			return true;
		}

		@Override
		public int hashCode() {
			int result = (this.mMessage != null) ? this.mMessage.hashCode() : 0;
			// Example: a null message, code 7 and a null argument give 0, then 31*0+7 = 7, then
			// 31*7+0 = 217.
			result = (31 * result) + this.mCode;
			result = (31 * result) + ((this.mArgument != null) ? this.mArgument.hashCode() : 0);
			return result;
		}

		@Override
		public String toString() {
			return "Error{" +
					"mMessage='" + this.mMessage + '\'' +
					", mCode=" + this.mCode +
					", mArgument='" + this.mArgument + '\'' +
					'}';
		}
	}

	/**
	 * Initialized so getError returns a usable Error before any setter or readExternal runs;
	 * setError or readExternal can still set it to null, which equals and hashCode allow for.
	 */
	private Error mError = new Error();

	public Error getError() {
		return mError;
	}

	public void setError(Error error) {
		mError = error;
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		// Expects the stream to hold an Error written by writeExternal; any other object type
		// makes the cast throw ClassCastException.
		this.mError = (Error) input.readObject();

	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeObject(this.mError);

	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With a null error the result is 31*1+0 = 31.
		result = (prime * result) + ((this.mError == null) ? 0 : this.mError.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof ErrorEntity)) {
			return false;
		}
		final ErrorEntity other = (ErrorEntity) obj;
		if (this.mError == null) {
			if (other.mError != null) {
				return false;
			}
		} else if (!this.mError.equals(other.mError)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "ErrorEntity [mError=" + this.mError + "]";
	}

}
