package co.midalor.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.midalor.sdk.internal.dao.DaoMaster;
import co.midalor.sdk.internal.dao.DaoSession;
import co.midalor.sdk.internal.dao.LeaderboardDao;
import co.midalor.sdk.internal.dao.UserDao;
import co.midalor.sdk.internal.db.DbOpenHelper;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The cache database through DbOpenHelper: a new schema, upgrades from old ones, and queries. */
@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {

	private static SQLiteDatabase open(String name) {
		return new DbOpenHelper(RuntimeEnvironment.getApplication(), name, null).getWritableDatabase();
	}

	/** Every DAO of a session, from DaoSession's getters. */
	private static List<AbstractDao<?, ?>> daos(DaoSession session) throws Exception {
		List<AbstractDao<?, ?>> daos = new ArrayList<>();
		for (Method m : DaoSession.class.getDeclaredMethods()) {
			if (AbstractDao.class.isAssignableFrom(m.getReturnType()) && m.getParameterCount() == 0) {
				daos.add((AbstractDao<?, ?>) m.invoke(session));
			}
		}
		return daos;
	}

	/** Table name to its sorted column names, for every table but SQLite's and Android's own. */
	private static Map<String, TreeSet<String>> schema(SQLiteDatabase db) {
		Map<String, TreeSet<String>> tables = new TreeMap<>();
		try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null)) {
			while (c.moveToNext()) {
				TreeSet<String> columns = new TreeSet<>();
				try (Cursor info = db.rawQuery("PRAGMA table_info('" + c.getString(0) + "')", null)) {
					while (info.moveToNext()) {
						columns.add(info.getString(info.getColumnIndexOrThrow("name")));
					}
				}
				tables.put(c.getString(0), columns);
			}
		}
		return tables;
	}

	@Test
	public void aNewDatabaseGetsEveryTableOfTheSchema() throws Exception {
		SQLiteDatabase db = open("new.db");
		assertEquals(DaoMaster.SCHEMA_VERSION, db.getVersion());
		Map<String, TreeSet<String>> expected = new TreeMap<>();
		for (AbstractDao<?, ?> dao : daos(new DaoMaster(db).newSession())) {
			expected.put(dao.getTablename(), new TreeSet<>(Arrays.asList(dao.getAllColumns())));
		}
		assertEquals(25, expected.size());
		assertEquals(expected, schema(db));
	}

	@Test
	public void upgradesEndWithTheTablesAndColumnsOfANewDatabase() throws Exception {
		Map<String, TreeSet<String>> fresh = schema(open("new.db"));
		for (int version : new int[] {30, 36}) {
			// the schema of that version: tables and columns added by later steps left out
			SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("v" + version + ".db"), null);
			DaoMaster.createAllTables(old, false);
			for (String table : new String[] {"APP_DATA_KEY", "FRIEND", "FOLLOWER", "RAVE_GROUP", "GROUP_MEMBER", "GROUP_APPLICATION", "GROUP_INVITE", "GROUP_MEMBER_BLOCK"}) {
				old.execSQL("DROP TABLE '" + table + "'");
			}
			for (String column : new String[] {"USER.GOOGLE_UID", "USER.TWO_FACTOR_ENABLED", "LEADERBOARD.HIGH_SCORE_TIMESTAMP", "LEADERBOARD.VERSION", "LEADERBOARD.LATEST_VERSION", "LEADERBOARD_VIEW.Q_VERSION", "LEADERBOARD_VIEW.LATEST_VERSION"}) {
				String[] tc = column.split("\\.");
				old.execSQL("ALTER TABLE '" + tc[0] + "' DROP COLUMN " + tc[1]);
			}
			if (version < 31) {
				old.execSQL("DROP TABLE USER_APPLICATION");
			}
			ContentValues user = new ContentValues();
			user.put("UUID", "u1");
			user.put("GPLUS_UID", "g1");
			old.insert("USER", null, user);
			ContentValues board = new ContentValues();
			board.put("KEY", "lb1");
			old.insert("LEADERBOARD", null, board);
			old.setVersion(version);
			old.close();

			SQLiteDatabase db = open("v" + version + ".db");
			assertEquals(fresh, schema(db));
			if (version == 36) {
				// rows kept: GOOGLE_UID copied from GPLUS_UID, new versions start at 1
				DaoSession session = new DaoMaster(db).newSession();
				assertEquals("g1", session.getUserDao().queryBuilder().where(UserDao.Properties.Uuid.eq("u1")).unique().getGoogleUid());
				assertEquals(Integer.valueOf(1), session.getLeaderboardDao().queryBuilder().where(LeaderboardDao.Properties.Key.eq("lb1")).unique().getVersion());
			}
			db.close();
		}
	}

	/**
	 * Each entity, with every property set, is written through its DAO and found again by a query
	 * on each property (as the cache's queries find rows), with every value read back.
	 */
	@Test
	public void queriesOnPropertiesFindWhatWasInserted() throws Exception {
		// no identity scope, so every query reads its entity from the row
		DaoSession session = new DaoMaster(open("query.db")).newSession(IdentityScopeType.None);
		for (AbstractDao<?, ?> dao : daos(session)) {
			@SuppressWarnings("unchecked")
			AbstractDao<Object, Object> d = (AbstractDao<Object, Object>) dao;
			Class<?> type = Class.forName(dao.getClass().getName().replaceAll("Dao$", ""));
			Object entity = type.getConstructor().newInstance();
			Object[] values = new Object[dao.getProperties().length];
			for (Property p : dao.getProperties()) {
				values[p.ordinal] = p.type == String.class ? p.name + "-v" : p.type == Long.class ? 1000L + p.ordinal
						: p.type == Integer.class ? 100 + p.ordinal : p.type == Boolean.class ? Boolean.TRUE
						: p.type == Date.class ? new Date(86400000L * p.ordinal + 123) : new byte[] {1, 2, (byte) p.ordinal};
				type.getMethod("set" + capitalized(p), p.type).invoke(entity, values[p.ordinal]);
			}
			d.insert(entity);
			for (Property p : dao.getProperties()) {
				String column = dao.getTablename() + "." + p.columnName;
				Object found = values[p.ordinal] instanceof byte[] ? d.load(values[0]) : d.queryBuilder().where(p.eq(values[p.ordinal])).unique();
				assertNotNull(column, found);
				for (Property q : dao.getProperties()) {
					Object read = type.getMethod("get" + capitalized(q)).invoke(found);
					if (read instanceof byte[]) {
						assertArrayEquals(column + " " + q.columnName, (byte[]) values[q.ordinal], (byte[]) read);
					} else {
						assertEquals(column + " " + q.columnName, values[q.ordinal], read);
					}
				}
			}
		}
	}

	private static String capitalized(Property p) {
		return Character.toUpperCase(p.name.charAt(0)) + p.name.substring(1);
	}
}
