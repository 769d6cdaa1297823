package co.midalor.sdk.core;

import java.util.List;

/**
 * 
 * Describes the relationship of a user to the currently logged in user.
 * 
 *
 */
public interface RaveRelationship extends RaveUser {
	
	/**
	 * Possible fields to filter on
	 *
	 */
	public static enum WHERE {
		DISPLAY_NAME, USERNAME, REAL_NAME
	}
	
	/**
	 * Possible fields to sort results by
	 *
	 */
	public static enum ORDER_BY {
		DISPLAY_NAME, DISPLAY_NAME_DESC, USERNAME, USERNAME_DESC, REAL_NAME, REAL_NAME_DESC
	}
	
	/**
	 * 
	 * Helper for adding filters to searches
	 * 
	 *
	 * @param <T> The relationship type
	 */
	public interface SearchQueryBuilder<T extends RaveRelationship> {
		
		public ListQueryBuilder<T> equals(String value);
		
		public ListQueryBuilder<T> like(String value);
	}
	
	/**
	 * 
	 * Helper for adding additional search data
	 * 
	 *
	 * @param <T> The relationship type
	 */
	public interface ListQueryBuilder<T extends RaveRelationship> {
		
		public ListQueryBuilder<T> orderBy(ORDER_BY fields);
		
		public ListQueryBuilder<T> offset(int page, int pageSize);
		
		public ListQueryBuilder<T> limit(int limit);
		
		public List<T> get();
		
		public SearchQueryBuilder<T> where(WHERE fields);
	}
	
	/**
	 * A list of Social Plugin key names that this relationship is associated with.
	 * 
	 * @return A list of Social Plugin key names associated with this
	 * relationship.
	 */
	public List<String> getSources();
}
