// Stand-in for Google Play services (Google+): the People API, answered from the people the run set up.
package com.google.android.gms.plus;

import com.google.android.gms.GoogleStandIn;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The current person is the account set on GoogleStandIn; the people it can see are those added
 * with GoogleStandIn.addPerson. A client that is not connected gets SIGN_IN_REQUIRED.
 */
public final class People {

	private static final int SIGN_IN_REQUIRED = 4;

	public static final class LoadPeopleResult {

		private final Status status;
		private final PersonBuffer personBuffer;

		LoadPeopleResult(Status status, PersonBuffer personBuffer) {
			this.status = status;
			this.personBuffer = personBuffer;
		}

		public Status getStatus() {
			return status;
		}

		public PersonBuffer getPersonBuffer() {
			return personBuffer;
		}
	}

	People() {
	}

	/**
	 * @return the connected account as a person, or null when the client is not connected
	 */
	public Person getCurrentPerson(GoogleApiClient client) {
		if (!client.isConnected() || !GoogleStandIn.hasAccount()) {
			return null;
		}
		return new Person(GoogleStandIn.getId(), GoogleStandIn.getName(), null);
	}

	/**
	 * The people the account can see. The page token is ignored: all come in one page.
	 */
	public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
		if (!client.isConnected()) {
			return notConnected();
		}
		return new PendingResult<>(new LoadPeopleResult(new Status(0, null), new PersonBuffer(visiblePeople())));
	}

	/**
	 * The people with the given ids (the account itself among them), in the order of the ids; ids
	 * of no known person are left out.
	 */
	public PendingResult<LoadPeopleResult> load(GoogleApiClient client, Collection<String> personIds) {
		if (!client.isConnected()) {
			return notConnected();
		}
		List<Person> known = visiblePeople();
		Person current = getCurrentPerson(client);
		if (current != null) {
			known.add(current);
		}
		List<Person> found = new ArrayList<>();
		for (String id : personIds) {
			for (Person person : known) {
				if (id.equals(person.getId())) {
					found.add(person);
					break;
				}
			}
		}
		return new PendingResult<>(new LoadPeopleResult(new Status(0, null), new PersonBuffer(found)));
	}

	private static List<Person> visiblePeople() {
		List<Person> people = new ArrayList<>();
		for (String[] p : GoogleStandIn.getPeople()) {
			people.add(new Person(p[0], p[1], p[2]));
		}
		return people;
	}

	private static PendingResult<LoadPeopleResult> notConnected() {
		return new PendingResult<>(new LoadPeopleResult(new Status(SIGN_IN_REQUIRED, "Client is not connected"), null));
	}
}
