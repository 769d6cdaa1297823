/*
 * Base for relationship managers. Its fluent query builder records where, offset, limit and order
 * settings for each subclass's get() to apply. Two helpers turn a JSON array of source names into
 * a comma-separated string and back again.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.core.RaveRelationship;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;

public class RaveCoreRelationshipManager extends RaveCoreSupport {

	/**
	 * Stores query settings only; each setter returns the same builder so calls chain, and
	 * subclasses run the query in get().
	 */
	abstract class BaseRelationshipQueryBuilder<T extends RaveRelationship> implements RaveRelationship.ListQueryBuilder<T> {

		protected Integer offset = null;
		protected Integer limit = null;
		protected RaveRelationship.WHERE whereField = null;
		protected String wherePattern = null;
		protected boolean isWhereLike = false;
		protected RaveRelationship.ORDER_BY orderBy = null;
		/**
		 * Kept as a field because inside the anonymous SearchQueryBuilder below, this would mean
		 * that anonymous object rather than this builder.
		 */
		protected RaveRelationship.ListQueryBuilder<T> listQueryBuilder = this;

		@Override
		public RaveRelationship.SearchQueryBuilder<T> where(final RaveRelationship.WHERE field) {
			return new RaveRelationship.SearchQueryBuilder<T>() {

				@Override
				public RaveRelationship.ListQueryBuilder<T> like(String pattern) {
					whereField = field;
					wherePattern = pattern;
					// like sets this flag; equals below sets field and pattern but does not touch
					// it.
					isWhereLike = true;
					return listQueryBuilder;
				}

				@Override
				public RaveRelationship.ListQueryBuilder<T> equals(String pattern) {
					whereField = field;
					wherePattern = pattern;
					return listQueryBuilder;
				}
			};
		}

		@Override
		public RaveRelationship.ListQueryBuilder<T> offset(int offset, int limit) {
			// Sets both values, whereas limit alone leaves any earlier offset in place.
			this.offset = offset;
			this.limit = limit;
			return this;
		}

		@Override
		public RaveRelationship.ListQueryBuilder<T> limit(int limit) {
			this.limit = limit;
			return this;
		}

		@Override
		public RaveRelationship.ListQueryBuilder<T> orderBy(RaveRelationship.ORDER_BY field) {
			this.orderBy = field;
			return this;
		}

		@Override
		public abstract List<T> get();

	}

	public RaveCoreRelationshipManager(Context context) {
		super(context);
	}

	/**
	 * Joins with commas and no spaces: ["a","b"] becomes "a,b"; a null or empty array gives an
	 * empty string.
	 */
	protected static String sourcesToString(JSONArray sources) throws JSONException {
		StringBuilder sb = new StringBuilder();
		if (sources != null) {
			for (int i = 0; i < sources.length(); i++) {
				if (i > 0) {
					sb.append(",");
				}
				String source = sources.getString(i);
				sb.append(source);
			}
		}
		return sb.toString();
	}

	protected static List<String> parseSourcesFromString(String sources) {
		if (sources == null || "".equals(sources)) {
			return new ArrayList<String>();
		}
		// StringTokenizer skips empty tokens, so "a,,b" yields [a, b] and a trailing comma adds
		// nothing; spaces are kept as part of a token.
		StringTokenizer st = new StringTokenizer(sources, ",");
		ArrayList<String> sourcesArray = new ArrayList<String>();
		while (st.hasMoreTokens()) {
			sourcesArray.add(st.nextToken());
		}
		return sourcesArray;
	}
}
