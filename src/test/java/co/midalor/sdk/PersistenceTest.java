/*
 * Builds a fresh cache database through DbOpenHelper and records its tables and columns, then for
 * schema versions 30 and 36 hand-builds a file shaped like that version, stamps its version and
 * reopens it through the same helper so the upgrade steps run. The upgraded file must then report
 * DaoMaster.SCHEMA_VERSION and the very same tables and columns as the fresh one. For version 36
 * it also checks that rows written before the upgrade carry over with their new columns filled in.
 */
package co.midalor.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.midalor.sdk.internal.dao.DaoMaster;
import co.midalor.sdk.internal.dao.DaoSession;
import co.midalor.sdk.internal.dao.Leaderboard;
import co.midalor.sdk.internal.dao.LeaderboardDao;
import co.midalor.sdk.internal.dao.UserDao;
import co.midalor.sdk.internal.db.DbOpenHelper;

import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The cache database through DbOpenHelper: upgrades from old schemas end with a new one's tables. */
@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {

	/**
	 * Opening through the helper is what runs its create or upgrade steps, so the returned
	 * database already has the helper's schema for that file name.
	 */
	private static SQLiteDatabase open(String name) {
		return new DbOpenHelper(RuntimeEnvironment.getApplication(), name, null).getWritableDatabase();
	}

	/** Table name to its sorted column names, for every table but SQLite's and Android's own. */
	private static Map<String, TreeSet<String>> schema(SQLiteDatabase db) {
		// Equality of the maps is by content; the sorted keys and column sets only make both sides
		// print in the same order when an assertion fails.
		Map<String, TreeSet<String>> tables = new TreeMap<>();
		// SQLite's own tables and the android_metadata table Android adds are left out, so only
		// the app's tables are compared.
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
	public void upgradesEndWithTheTablesAndColumnsOfANewDatabase() throws Exception {
		Map<String, TreeSet<String>> fresh = schema(open("new.db"));
		for (int version : new int[] {30, 36}) {
			// the schema of that version: tables and columns added by later steps left out
			SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("v" + version + ".db"), null);
			// Starts from today's tables, then removes what later upgrade steps add.
			DaoMaster.createAllTables(old, false);
			for (String table : new String[] {"APP_DATA_KEY", "FRIEND", "FOLLOWER", "RAVE_GROUP", "GROUP_MEMBER", "GROUP_APPLICATION", "GROUP_INVITE", "GROUP_MEMBER_BLOCK"}) {
				old.execSQL("DROP TABLE '" + table + "'");
			}
			for (String column : new String[] {"USER.GOOGLE_UID", "USER.TWO_FACTOR_ENABLED", "LEADERBOARD.HIGH_SCORE_TIMESTAMP", "LEADERBOARD.VERSION", "LEADERBOARD.LATEST_VERSION", "LEADERBOARD_VIEW.Q_VERSION", "LEADERBOARD_VIEW.LATEST_VERSION"}) {
				// split takes a regex, so the dot is escaped: "USER.GOOGLE_UID" gives ["USER",
				// "GOOGLE_UID"].
				String[] tc = column.split("\\.");
				old.execSQL("ALTER TABLE '" + tc[0] + "' DROP COLUMN " + tc[1]);
			}
			// For version 30 USER_APPLICATION is missing too, so the step that creates it must
			// run.
			if (version < 31) {
				old.execSQL("DROP TABLE USER_APPLICATION");
			}
			// Both rows set only a few columns: GPLUS_UID is the value the upgrade must copy, and
			// the leaderboard row has no version or timestamp yet.
			ContentValues user = new ContentValues();
			user.put("UUID", "u1");
			user.put("GPLUS_UID", "g1");
			old.insert("USER", null, user);
			ContentValues board = new ContentValues();
			board.put("KEY", "lb1");
			old.insert("LEADERBOARD", null, board);
			// The stored version is what the helper reads to pick which upgrade steps to run;
			// closing lets it open the file afresh.
			old.setVersion(version);
			old.close();

			SQLiteDatabase db = open("v" + version + ".db");
			assertEquals(DaoMaster.SCHEMA_VERSION, db.getVersion());
			assertEquals(fresh, schema(db));
			if (version == 36) {
				// rows kept: GOOGLE_UID copied from GPLUS_UID, new versions start at 1, timestamps in milliseconds
				DaoSession session = new DaoMaster(db).newSession();
				// unique() returns the single matching row.
				assertEquals("g1", session.getUserDao().queryBuilder().where(UserDao.Properties.Uuid.eq("u1")).unique().getGoogleUid());
				Leaderboard lb1 = session.getLeaderboardDao().queryBuilder().where(LeaderboardDao.Properties.Key.eq("lb1")).unique();
				assertEquals(Integer.valueOf(1), lb1.getVersion());
				assertTrue(lb1.getHighScoreTimestamp().getTime() > 1_600_000_000_000L);
			}
			db.close();
		}
	}
}
