// Stand-in for Google Play services (Google+): a person.
package com.google.android.gms.plus.model.people;

public final class Person {

	public static final class Image {

		private final String url;

		Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}

	private final String id;
	private final String displayName;
	private final Image image;

	/**
	 * A null image URL gives a person with no image.
	 */
	public Person(String id, String displayName, String imageUrl) {
		this.id = id;
		this.displayName = displayName;
		this.image = (imageUrl == null) ? null : new Image(imageUrl);
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Image getImage() {
		return image;
	}

	/**
	 * A copy that stays readable after its buffer is closed.
	 */
	public Person freeze() {
		return new Person(id, displayName, (image == null) ? null : image.getUrl());
	}
}
