/*
 * Migrates the SQLite schema used by the DAO layer between versions. onUpgrade walks a ladder of
 * steps upward from the stored version. Each step runs only when the database is below its target
 * and then raises the tracked version, so an older database passes through every later step in
 * order. A step drops and recreates tables, creates missing tables, or adds columns with ALTER
 * TABLE and fills in the existing rows. onDowngrade copies one column back when a downgrade
 * crosses schema 38, and hands the older cases to the parent class.
 */
package co.midalor.sdk.internal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import co.midalor.sdk.internal.dao.AppDataKeyDao;
import co.midalor.sdk.internal.dao.DaoMaster;
import co.midalor.sdk.internal.dao.FollowerDao;
import co.midalor.sdk.internal.dao.FriendDao;
import co.midalor.sdk.internal.dao.GiftDao;
import co.midalor.sdk.internal.dao.GiftRequestDao;
import co.midalor.sdk.internal.dao.GroupApplicationDao;
import co.midalor.sdk.internal.dao.GroupDao;
import co.midalor.sdk.internal.dao.GroupInviteDao;
import co.midalor.sdk.internal.dao.GroupMemberBlockDao;
import co.midalor.sdk.internal.dao.GroupMemberDao;
import co.midalor.sdk.internal.dao.LeaderboardDao;
import co.midalor.sdk.internal.dao.LeaderboardViewDao;
import co.midalor.sdk.internal.dao.ScoreDao;
import co.midalor.sdk.internal.dao.UserApplicationDao;
import co.midalor.sdk.internal.dao.UserDao;
import co.midalor.util.logger.RaveLog;

public class DbOpenHelper extends DaoMaster.OpenHelper {
    private static final String TAG = "DbOpenHelper";

    public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * Example: a database at schema 36 runs upgradeTo37, 38, 39, 40, 41 and 43 in that order.
     * Steps 31 to 36 are skipped because the tracked version already exceeds their targets.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        RaveLog.d(TAG, "Upgrading from Schema " + oldVersion + " to " + newVersion);
        int migratingFromSchema = oldVersion;
        if (migratingFromSchema < 31) {
            upgradeTo31(db);
            migratingFromSchema = 31;
        }
        if (migratingFromSchema < 32) {
            upgradeTo32(db);
            migratingFromSchema = 32;
        }
        if (migratingFromSchema < 33) {
            upgradeTo33(db);
            migratingFromSchema = 33;
        }
        if (migratingFromSchema < 34) {
            upgradeTo34(db);
            migratingFromSchema = 34;
        }
        if (migratingFromSchema < 35) {
            upgradeTo35(db);
            migratingFromSchema = 35;
        }
        if (migratingFromSchema < 36) {
            upgradeTo36(db);
            migratingFromSchema = 36;
        }
        if (migratingFromSchema < 37) {
            upgradeTo37(db);
            migratingFromSchema = 37;
        }
        if (migratingFromSchema < 38) {
            upgradeTo38(db);
            migratingFromSchema = 38;
        }
        if (migratingFromSchema < 39) {
            upgradeTo39(db);
            migratingFromSchema = 39;
        }
        if (migratingFromSchema < 40) {
            upgradeTo40(db);
            migratingFromSchema = 40;
        }
        if (migratingFromSchema < 41) {
            upgradeTo41(db);
            migratingFromSchema = 41;
        }
        // There is no step for 42, so a database stored at 41 and one stored at 42 both finish by
        // running upgradeTo43.
        if (migratingFromSchema < 43) {
            upgradeTo43(db);
            migratingFromSchema = 43;
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        RaveLog.d(TAG, "Downgrading from Schema " + oldVersion + " to " + newVersion);
        // GPLUS_UID is refilled only when a downgrade starts at 38 or above and ends at 38 or below. For
        // example, 40 to 37 runs downgradeFrom38 and does not reach the parent handling.
        if (oldVersion >= 38 && newVersion <= 38) {
            downgradeFrom38(db);
        }
        // Any downgrade that starts at 37 or lower goes to the parent handling. One that starts at
        // 38 or higher never does, even when downgradeFrom38 was skipped: from 40 to 39,
        // newVersion is above 38, so neither branch runs and nothing changes.
        if (oldVersion <= 37) {
            // No downgrade method here, fall back to default behavior
            super.onDowngrade(db, oldVersion, newVersion);
        }
    }

    private void upgradeTo31(SQLiteDatabase db) {
        RaveLog.d(TAG, "Upgrading to Schema 31");
        // The true argument makes greenDAO create the table only if it is missing, so a database
        // that already has it does not fail here.
        UserApplicationDao.createTable(db, true);
    }

    private void upgradeTo32(SQLiteDatabase db) {
        RaveLog.d(TAG, "Upgrading to Schema 32");
        // Drop tables and create them again
        ScoreDao.dropTable(db, true);
        LeaderboardViewDao.dropTable(db, true);
        LeaderboardDao.dropTable(db, true);
        // Tables are recreated in the reverse of the drop order, leaderboard first and scores
        // last. Existing rows in all three tables are lost.
        LeaderboardDao.createTable(db, true);
        LeaderboardViewDao.createTable(db, true);
        ScoreDao.createTable(db, true);
    }

    private void upgradeTo33(SQLiteDatabase db) {
        RaveLog.d(TAG, "Upgrading to Schema 33");
        // Drop tables and create them again
        GiftDao.dropTable(db, true);
        GiftRequestDao.dropTable(db, true);
        GiftRequestDao.createTable(db, true);
        GiftDao.createTable(db, true);
    }

    private void upgradeTo34(SQLiteDatabase db) {
        RaveLog.d(TAG, "Upgrading to Schema 34");
        String tableName = "LEADERBOARD";
        // The column name comes from the generated DAO property and follows its naming, while the
        // table name is a literal.
        String columnName = LeaderboardDao.Properties.IsAsc.columnName;
        try {
            // SQLite accepts adding a NOT NULL column only when it has a non-null default, so
            // DEFAULT 0 also gives every existing row an IsAsc of 0.
            db.execSQL("ALTER TABLE " + tableName + " ADD " + columnName + " INTEGER NOT NULL DEFAULT " + 0);
        } catch (SQLiteException e) {
            // Column already exists: step 32 recreated the table with the current columns
        }
    }

    private void upgradeTo35(SQLiteDatabase db) {
        RaveLog.d(TAG, "Upgrading to Schema 35");
        // Drop tables and create them again
        UserDao.dropTable(db, true);
        UserDao.createTable(db, true);
    }

    private void upgradeTo36(SQLiteDatabase db) {
        RaveLog.d(TAG, "Upgrading to Schema 36");
        // This is the same drop and recreate as step 35, so a database coming from below 35 has
        // its USER table emptied twice.
        UserDao.dropTable(db, true);
        UserDao.createTable(db, true);
    }

    private void upgradeTo37(SQLiteDatabase db) {
        RaveLog.d(TAG, "Upgrading to Schema 37");
        // Creates the three tables only if they are missing and leaves any existing ones and their
        // rows as they are.
        AppDataKeyDao.createTable(db, true);
        FriendDao.createTable(db, true);
        FollowerDao.createTable(db, true);
    }

    private void upgradeTo38(SQLiteDatabase db) {
        RaveLog.d(TAG, "Upgrading to Schema 38");
        final String googleUid = "GOOGLE_UID";
        final String googlePlusUid = "GPLUS_UID";
        final String userTable = "USER";
        // Both statements share one try. If ADD fails because the column already exists, the copy
        // from GPLUS_UID is skipped as well, and the existing GOOGLE_UID values stay unchanged.
        try {
            // Create the new column
            db.execSQL("ALTER TABLE " + userTable + " ADD " + googleUid + " TEXT");
            // Copy values to the new column
            db.execSQL("UPDATE " + userTable + " SET " + googleUid + " = " + googlePlusUid);
        } catch (SQLiteException e) {
            // Column already exists: step 35 or 36 recreated the table with the current columns
        }
    }

    /**
     * Reverses the copy in upgradeTo38, so each row's GOOGLE_UID is written into GPLUS_UID. There
     * is no try here, so a SQLiteException, such as one for a missing column, propagates out of
     * onDowngrade.
     */
    private void downgradeFrom38(SQLiteDatabase db) {
        RaveLog.d(TAG, "Downgrading from Schema 38");
        final String googleUid = "GOOGLE_UID";
        final String googlePlusUid = "GPLUS_UID";
        final String userTable = "USER";
        // Copy values back
        db.execSQL("UPDATE " + userTable + " SET " + googlePlusUid + " = " + googleUid);
    }

    private void upgradeTo39(SQLiteDatabase db) {
        RaveLog.d(TAG, "Upgrading to Schema 39");
        final String highScoreTimestamp = "HIGH_SCORE_TIMESTAMP";
        final String leaderboard = "LEADERBOARD";
        // Every existing row gets the same timestamp, read once at migration time and passed as a
        // bound argument instead of being concatenated into the SQL.
        try {
            // Create the new column
            db.execSQL("ALTER TABLE " + leaderboard + " ADD " + highScoreTimestamp +" INTEGER");
            // Default values for new column
            db.execSQL("UPDATE " + leaderboard + " SET " +highScoreTimestamp + " = ?", new Object[] {System.currentTimeMillis()});
        } catch (SQLiteException e) {
            // Column already exists: step 32 recreated the table with the current columns
        }
    }

    private void upgradeTo40(SQLiteDatabase db) {
        RaveLog.d(TAG, "Upgrading to Schema 40");
        // One try covers all eight statements, so the first SQLiteException ends the step and the
        // statements after it do not run.
        try {
            final String leaderboardVersion = "VERSION";
            final String leaderboardLatestVersion = "LATEST_VERSION";
            final String leaderboard = "LEADERBOARD";
            final String leaderboardViewVersion = "Q_VERSION";
            // This has the same column name as leaderboardLatestVersion, but it is added to
            // LEADERBOARD_VIEW, not LEADERBOARD.
            final String leaderboardViewLatestVersion = "LATEST_VERSION";
            final String leaderboardView = "LEADERBOARD_VIEW";

            db.execSQL("ALTER TABLE " + leaderboard + " ADD " + leaderboardVersion + " INTEGER");
            // Every existing row starts with VERSION 1, and the next pair sets LATEST_VERSION to 1
            // as well.
            db.execSQL("UPDATE " + leaderboard + " SET " + leaderboardVersion + " = 1");

            db.execSQL("ALTER TABLE " + leaderboard + " ADD " + leaderboardLatestVersion + " INTEGER");
            db.execSQL("UPDATE " + leaderboard + " SET " + leaderboardLatestVersion + " = 1");

            db.execSQL("ALTER TABLE " + leaderboardView + " ADD " + leaderboardViewVersion + " INTEGER");
            db.execSQL("UPDATE " + leaderboardView + " SET " + leaderboardViewVersion + " = 1");

            db.execSQL("ALTER TABLE " + leaderboardView + " ADD " + leaderboardViewLatestVersion + " INTEGER");
            db.execSQL("UPDATE " + leaderboardView + " SET " + leaderboardViewLatestVersion + " = 1");
        }catch (SQLiteException e) {
            //Column already exists
        }
    }

    private void upgradeTo41(SQLiteDatabase db) {
        RaveLog.d(TAG, "Upgrading to Schema 41");
        try {
            final String twoFactorEnabled = "TWO_FACTOR_ENABLED";
            final String userTable = "USER";
            // The column is added without a default, so existing rows would hold NULL. The UPDATE
            // below sets them to 0 explicitly.
            db.execSQL("ALTER TABLE " + userTable + " ADD " + twoFactorEnabled + " INTEGER");
            // Default values for new column
            db.execSQL("UPDATE " + userTable + " SET " + twoFactorEnabled + " = 0");
        } catch (SQLiteException e) {
            // Column already exists
        }
    }
    private void upgradeTo43(SQLiteDatabase db) {
        RaveLog.d(TAG, "Upgrading to Schema 43");
        // The five group tables are created only if they are missing. No existing table is dropped
        // or altered.
        GroupDao.createTable(db, true);
        GroupMemberDao.createTable(db, true);
        GroupApplicationDao.createTable(db, true);
        GroupInviteDao.createTable(db, true);
        GroupMemberBlockDao.createTable(db, true);
    }
}
