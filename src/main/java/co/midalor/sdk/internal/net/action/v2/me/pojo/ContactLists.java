/*
 * Holds two contact lists, popular and recent, as a mutable bean whose equality, hash and string
 * form all come from those two lists. Either list may be null, and equals treats two nulls as
 * matching.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.util.List;
import java.util.Objects;

/**
 * This class holds the popular and recent contact lists of a response
 */
public class ContactLists {
	private List<Contact> popular;
	private List<Contact> recent;

	public List<Contact> getPopular() {
		return popular;
	}

	public void setPopular(List<Contact> popular) {
		this.popular = popular;
	}

	public List<Contact> getRecent() {
		return recent;
	}

	public void setRecent(List<Contact> recent) {
		this.recent = recent;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}

		final ContactLists lists = (ContactLists) o;

		if (!Objects.equals(this.popular, lists.popular)) {
			return false;
		}
		if (!Objects.equals(this.recent, lists.recent)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// A null list counts as 0, matching the null handling in equals so that equal objects hash
		// alike.
		int result = (this.popular != null) ? this.popular.hashCode() : 0;
		result = (31 * result) + ((this.recent != null) ? this.recent.hashCode() : 0);

		return result;
	}

	@Override
	public String toString() {
		return "Lists{" +
				"popular=" + this.popular +
				", recent=" + this.recent +
				'}';
	}
}
