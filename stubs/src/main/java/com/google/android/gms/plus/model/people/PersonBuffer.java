// Stand-in for Google Play services (Google+): a buffer of people, readable until closed.
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

public final class PersonBuffer {

	private List<Person> people;

	public PersonBuffer(List<Person> people) {
		this.people = new ArrayList<>(people);
	}

	public int getCount() {
		return (people == null) ? 0 : people.size();
	}

	/**
	 * @throws IllegalStateException after close
	 */
	public Person get(int position) {
		if (people == null) {
			throw new IllegalStateException("PersonBuffer is closed");
		}
		return people.get(position);
	}

	public void close() {
		people = null;
	}
}
