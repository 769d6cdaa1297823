/*
 * Keeps a local database cache of the signed-in user's data: users and contacts, achievements,
 * leaderboards with cached score pages, gifts, gift requests, applications, and groups with their
 * members, invites, applications and blocks. Every method reaches its table through the DaoSession
 * that the mediator hands out on each call, so no rows are held in memory here. Most save methods
 * reconcile a server list against cached rows by a natural key (key or uuid): missing rows are
 * deleted or demoted, matching rows are updated field by field so their database ids survive, and
 * the rest are inserted. Leaderboard views are stored under the full query that fetched them and
 * own their Score rows through leaderboardViewId. Several group methods take the network action
 * object and only act when it is the expected action type, reading the group key from it.
 */
package co.midalor.sdk.internal.cache;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveLeaderboardsRequest;
import co.midalor.sdk.internal.RaveSessionMediator;
import co.midalor.sdk.internal.core.RaveContactImpl;
import co.midalor.sdk.internal.core.RaveCoreLeaderboards;
import co.midalor.sdk.internal.dao.Achievement;
import co.midalor.sdk.internal.dao.AchievementDao;
import co.midalor.sdk.internal.dao.Application;
import co.midalor.sdk.internal.dao.ApplicationDao;
import co.midalor.sdk.internal.dao.ContactSource;
import co.midalor.sdk.internal.dao.ContactSourceDao;
import co.midalor.sdk.internal.dao.DaoSession;
import co.midalor.sdk.internal.dao.Gift;
import co.midalor.sdk.internal.dao.GiftDao;
import co.midalor.sdk.internal.dao.GiftRequest;
import co.midalor.sdk.internal.dao.GiftRequestDao;
import co.midalor.sdk.internal.dao.Group;
import co.midalor.sdk.internal.dao.GroupApplication;
import co.midalor.sdk.internal.dao.GroupApplicationDao;
import co.midalor.sdk.internal.dao.GroupDao;
import co.midalor.sdk.internal.dao.GroupInvite;
import co.midalor.sdk.internal.dao.GroupInviteDao;
import co.midalor.sdk.internal.dao.GroupMember;
import co.midalor.sdk.internal.dao.GroupMemberBlock;
import co.midalor.sdk.internal.dao.GroupMemberBlockDao;
import co.midalor.sdk.internal.dao.GroupMemberDao;
import co.midalor.sdk.internal.dao.Leaderboard;
import co.midalor.sdk.internal.dao.LeaderboardDao;
import co.midalor.sdk.internal.dao.LeaderboardView;
import co.midalor.sdk.internal.dao.LeaderboardViewDao;
import co.midalor.sdk.internal.dao.Resources;
import co.midalor.sdk.internal.dao.ResourcesDao;
import co.midalor.sdk.internal.dao.Score;
import co.midalor.sdk.internal.dao.ScoreDao;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.dao.UserApplication;
import co.midalor.sdk.internal.dao.UserApplicationDao;
import co.midalor.sdk.internal.dao.UserDao;
import co.midalor.sdk.internal.net.action.v2.enums.UserKind;
import co.midalor.sdk.internal.net.action.v2.groups.DeleteGroup;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupApplications;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupBlockedUsers;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupJoinInvites;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupMember;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupMembers;
import co.midalor.sdk.internal.net.action.v2.me.GetLeaderboardScores;
import co.midalor.sdk.internal.net.action.v2.me.pojo.Contact;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookContact;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardScoresResponseEntity;
import co.midalor.util.logger.RaveLog;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Stateless apart from the mediator; every read and write goes straight to the DAOs of the current
 * session.
 */
public class RaveMeCache {

	private static final String TAG = "RaveMeCache";

	/**
	 * Marker for an absent query parameter: saveLeaderboardView stores it in a view's query
	 * columns when the request omitted page, page size, adjacent or score, and
	 * loadLeaderboardByKeyAndVersion reads it as "use the latest version".
	 */
	public static final int NOT_SPECIFIED = -1;

	/**
	 * DAOs are never stored; each private getter asks the mediator for the session again, so all
	 * work goes through whatever session it currently returns.
	 */
	private RaveSessionMediator mMediator;

	public RaveMeCache(RaveSessionMediator mediator) {
		mMediator = mediator;
	}

	// USER //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private UserDao getUserDao() {
		return mMediator.getDaoSession().getUserDao();
	}

	/**
	 * Writes a full user record of the given kind. Any row with the same uuid donates its database
	 * id and third-party id to the incoming object first, so insertOrReplace overwrites that row
	 * instead of adding a second one and the stored third-party id survives. Kind is stored as the
	 * enum ordinal, so reordering UserKind would change the meaning of rows already stored.
	 */
	public void saveUser(UserKind kind, User user) {

		RaveLog.d(TAG, "Saving user (" + kind + ") [" + user.getUuid() + "]");

		// Make sure its connected to the appropriate non-transient user ID
		User cachedUser = loadUserByUuid(user.getUuid());
		if (cachedUser != null) {
			RaveLog.d(TAG, "Found cached user " + cachedUser.getId());
			user.setId(cachedUser.getId());
			user.setThirdPartyId(cachedUser.getThirdPartyId());
		}

		user.setKind(kind.ordinal());

		getUserDao().insertOrReplace(user);

	}

	/**
	 * Merges only the profile fields (uuid, username, names, username state, image URL) into an
	 * existing row, leaving kind, id and third-party data as they were; a uuid not yet cached is
	 * inserted exactly as given.
	 */
	public void saveUserPartial(User user) {

		RaveLog.d(TAG, "Saving user (partial) " + user.getUuid());

		User cachedUser = loadUserByUuid(user.getUuid());
		if (cachedUser != null) {
			cachedUser.setUuid(user.getUuid());
			cachedUser.setUsername(user.getUsername());
			cachedUser.setName(user.getName());
			cachedUser.setDisplayName(user.getDisplayName());
			cachedUser.setUsernameState(user.getUsernameState());
			cachedUser.setPImageUrl(user.getPImageUrl());
			cachedUser.update();
		} else {

			getUserDao().insert(user);
		}

	}

	/**
	 * Sets the token as the third-party id and re-saves the user through saveUser with kind
	 * ACTIVE, which overwrites any previous kind such as FRIEND. A uuid with no cached row only
	 * logs a warning.
	 */
	public void saveUserThirdPartyToken(String uuid, String token) {
		User u = loadUserByUuid(uuid);
		if (u == null) {
			RaveLog.w(TAG, "No user found for " + uuid);
		} else {
			u.setThirdPartyId(token);
			saveUser(UserKind.ACTIVE, u);
		}
	}

	/**
	 * A null uuid returns null at once instead of running a query.
	 */
	private List<User> loadUserListByUuid(String uuid) {
		if (uuid == null)
			return null;

		return getUserDao().queryBuilder().where(UserDao.Properties.Uuid.eq(uuid)).build().list();
	}

	/**
	 * Returns the first of possibly several rows with this uuid; the query has no ordering, so
	 * with duplicates the pick is up to the database.
	 */
	public User loadUserByUuid(String uuid) {
		List<User> userList = loadUserListByUuid(uuid);
		if (userList != null && userList.size() >= 1) {
			return userList.get(0);
		} else {
			return null;
		}
	}

	// ACHIEVEMENTS //////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private AchievementDao getAchievementDao() {
		return mMediator.getDaoSession().getAchievementDao();
	}

	/**
	 * Reconciles cached achievements with a server list by key. The current rows are loaded once
	 * before any change. With delete set, cached rows whose key is absent from the new list are
	 * removed; without it they stay. Each incoming achievement then updates the matching cached
	 * row, keeping its id, or is inserted. Both passes are nested scans, so cost grows with cached
	 * × incoming. Example: cache {A,B}, incoming {B,C}, delete=true gives A deleted, B updated, C
	 * inserted; with delete=false A is kept as well.
	 */
	public void saveAchievements(List<Achievement> achievements, boolean delete) {
		List<Achievement> currentAchievements = getAchievementDao().loadAll();
		if (delete) {
			for (Achievement achievement : currentAchievements) {
				boolean found = false;
				for (Achievement otherAchiev : achievements) {
					if (achievement.getKey().equals(otherAchiev.getKey())) {
						found = true;
						break;
					}
				}
				if (!found) {
					RaveLog.d(TAG, "Deleting achievement from cache " + achievement.getKey());
					getAchievementDao().delete(achievement);
				}
			}
		}
		for (Achievement achiev : achievements) {
			Achievement current = null;
			for (Achievement currentAchiev : currentAchievements) {
				if (achiev.getKey().equals(currentAchiev.getKey())) {
					current = currentAchiev;
					break;
				}
			}
			// Only the descriptive fields, the unlocked flag and uuid are copied; key and row id
			// of the cached achievement stay.
			if (current != null) {
				current.setName(achiev.getName());
				current.setDescription(achiev.getDescription());
				current.setSorter(achiev.getSorter());
				current.setUnlocked(achiev.getUnlocked());
				current.setImageUrl(achiev.getImageUrl());
				current.setUuid(achiev.getUuid());
				getAchievementDao().update(current);
			} else {
				getAchievementDao().insert(achiev);
			}
		}
	}

	/**
	 * Uses INSERT OR REPLACE, so a row clashing with this one is replaced whole instead of merged
	 * field by field as in saveAchievements.
	 */
	public void updateAchievement(Achievement achievement) {
		getAchievementDao().insertOrReplace(achievement);
	}

	/**
	 * A uuid with no cached achievement is ignored.
	 */
	public void deleteAchievement(String achievementUuid) {
		Achievement a = loadAchievementByUuid(achievementUuid);
		if (a != null)
			getAchievementDao().delete(a);
	}

	public List<Achievement> loadAchievements() {
		return getAchievementDao().queryBuilder().build().list();
	}

	/**
	 * Filters on the stored unlocked flag, so true gives unlocked achievements and false the
	 * locked ones.
	 */
	public List<Achievement> loadAchievements(boolean unlocked) {
		return getAchievementDao().queryBuilder().where(AchievementDao.Properties.Unlocked.eq(unlocked)).build().list();
	}

	/**
	 * First row with this key, or null when none or the query returns nothing.
	 */
	public Achievement loadAchievementByKey(String key) {
		List<Achievement> achList = getAchievementDao().queryBuilder().where(AchievementDao.Properties.Key.eq(key)).list();
		if (achList != null && achList.size() >= 1) {
			return achList.get(0);
		} else {
			return null;
		}
	}

	public Achievement loadAchievementByUuid(String achievementUuid) {
		List<Achievement> achList = getAchievementDao().queryBuilder().where(AchievementDao.Properties.Uuid.eq(achievementUuid)).list();
		if (achList != null && achList.size() >= 1) {
			return achList.get(0);
		} else {
			return null;
		}
	}

	// LEADERBOARD
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private LeaderboardDao getLeaderboardDao() {
		return mMediator.getDaoSession().getLeaderboardDao();
	}

	/**
	 * Same reconciliation as saveAchievements, except that removal always happens: leaderboards
	 * missing from the new list are deleted together with their cached views and those views'
	 * scores. Updates copy only name, description, sorter and sort direction, so the cached high
	 * score, positions and versions survive a list refresh.
	 */
	public void saveLeaderboards(List<Leaderboard> leaderboards) {
		List<Leaderboard> currentLbs = getLeaderboardDao().loadAll();
		for (Leaderboard lb : currentLbs) {
			boolean found = false;
			for (Leaderboard otherLb : leaderboards) {
				if (lb.getKey().equals(otherLb.getKey())) {
					found = true;
					break;
				}
			}
			if (!found) {
				RaveLog.d(TAG, "Deleting Leaderboard from cache " + lb.getKey());
				deleteLeaderboardViews(lb.getKey());
				getLeaderboardDao().delete(lb);
			}
		}
		for (Leaderboard lb : leaderboards) {
			Leaderboard current = null;
			for (Leaderboard currentLb : currentLbs) {
				if (lb.getKey().equals(currentLb.getKey())) {
					current = currentLb;
					break;
				}
			}
			if (current != null) {
				current.setName(lb.getName());
				current.setDescription(lb.getDescription());
				current.setSorter(lb.getSorter());
				current.setIsAsc(lb.getIsAsc());
				getLeaderboardDao().update(current);
			} else {
				getLeaderboardDao().insert(lb);
			}
		}
	}

	/**
	 * True when left is at least as good as right under the sort direction, ties included.
	 * Ascending means lower is better: left=40, right=45 gives 45>=40, true. Descending means
	 * higher is better: left=40, right=45 gives false. Callers pass the candidate score as left
	 * and the stored one as right.
	 */
	private boolean scoreIsBetter(boolean ascending, int left, int right) {
		if (ascending)
			return right >= left;
		else
			return left >= right;
	}

	/**
	 * Merges one leaderboard into the first cached row with the same key, or inserts it when none
	 * exists. Metadata, latestVersion and version always come from the incoming object. High
	 * score: no incoming value keeps the cached one; no cached value takes the incoming one; with
	 * both, the incoming score replaces the cached one when at least as good, otherwise the better
	 * cached score is kept and sent back to the server. Positions and entries are only overwritten
	 * by non-null incoming values.
	 */
	public void saveLeaderboard(Leaderboard leaderboard) {
		List<Leaderboard> matches = getLeaderboardDao().queryBuilder().where(LeaderboardDao.Properties.Key.eq(leaderboard.getKey())).build().list();
		if (matches.size() > 0) {
			Leaderboard current = matches.get(0);
			current.setName(leaderboard.getName());
			current.setDescription(leaderboard.getDescription());
			current.setSorter(leaderboard.getSorter());
			current.setIsAsc(leaderboard.getIsAsc());
			current.setLatestVersion(leaderboard.getLatestVersion());
			current.setVersion(leaderboard.getVersion());

			// Read after setIsAsc above, so the comparison uses the incoming sort direction.
			boolean isAscending = current.getIsAsc();

			if (leaderboard.getHighScore() != null) {
				if (current.getHighScore() != null) {
					if (scoreIsBetter(isAscending, leaderboard.getHighScore(), current.getHighScore())) {
						current.setHighScore(leaderboard.getHighScore());
						current.setHighScoreTimestamp(leaderboard.getHighScoreTimestamp());
					} else {
						((RaveCoreLeaderboards)MidaLor.leaderboardsManager).submitScoreDirect(current.getKey(), current.getHighScore(), current.getHighScoreTimestamp(), e -> {
							if (e != null) {
								RaveLog.w(TAG, "Error posting the score to the server - " + e.getMessage());
							} else {
								RaveLog.d(TAG, "Successfully posted score");
							}
						});
					}
				} else {
					current.setHighScore(leaderboard.getHighScore());
					current.setHighScoreTimestamp(leaderboard.getHighScoreTimestamp());
				}
			}

			if (leaderboard.getGlobalPosition() != null)
				current.setGlobalPosition(leaderboard.getGlobalPosition());
			if (leaderboard.getContactsPosition() != null)
				current.setContactsPosition(leaderboard.getContactsPosition());
			if (leaderboard.getEntries() != null)
				current.setEntries(leaderboard.getEntries());
			getLeaderboardDao().update(current);
		} else {
			getLeaderboardDao().insert(leaderboard);
		}
	}

	/**
	 * Null both when no leaderboard has this key and when the first match has no high score yet.
	 */
	public Integer getHighScore(String lbKey) {
		List<Leaderboard> matches = getLeaderboardDao().queryBuilder().where(LeaderboardDao.Properties.Key.eq(lbKey)).build().list();
		if (matches.size() > 0) {
			return matches.get(0).getHighScore();
		} else
			return null;
	}

	/**
	 * Records a locally achieved score on the row for the leaderboard's latest version: any row
	 * with the key supplies latestVersion, then the row with that key and version is loaded. The
	 * score is stored when that row has no high score yet or the new score is at least as good, so
	 * a tie refreshes the timestamp. Example: descending board with high 100 stores 120 and
	 * ignores 90. An unknown key or a missing version row changes nothing.
	 */
	public void saveScoreToLocalLB(String lbKey, Integer score, Date timestamp) {
		List<Leaderboard> matchesByKey = getLeaderboardDao().queryBuilder().where(LeaderboardDao.Properties.Key.eq(lbKey)).build().list();
		if (matchesByKey.size() > 0) {
			Leaderboard currentByKey = matchesByKey.get(0);
			int latestVersion = currentByKey.getLatestVersion();
			Leaderboard currentByKeyAndVersion = loadLeaderboardByKeyAndVersion(lbKey, latestVersion);
			if (currentByKeyAndVersion != null) {
				if (currentByKeyAndVersion.getHighScore() == null || scoreIsBetter(currentByKeyAndVersion.getIsAsc(), score, currentByKeyAndVersion.getHighScore())) {
					currentByKeyAndVersion.setHighScore(score);
					currentByKeyAndVersion.setHighScoreTimestamp(timestamp);
					getLeaderboardDao().update(currentByKeyAndVersion);
				}
			}
		}
	}

	public List<Leaderboard> loadLeaderboards() {
		return getLeaderboardDao().loadAll();
	}

	/**
	 * NOT_SPECIFIED resolves to the latestVersion of the first row with this key, and an unknown
	 * key then gives null. unique() expects at most one row per key and version and throws when
	 * several match.
	 */
	public Leaderboard loadLeaderboardByKeyAndVersion(String key, int version) {
		if (version == NOT_SPECIFIED) {
			Leaderboard lb = loadLeaderboardByKey(key);
			if (lb == null)
				return null;
			version = lb.getLatestVersion();
		}
		return getLeaderboardDao().queryBuilder().where(LeaderboardDao.Properties.Key.eq(key))
				.where(LeaderboardDao.Properties.Version.eq(version)).unique();
	}

	public Leaderboard loadLeaderboardByKey(String key) {
		List<Leaderboard> result = getLeaderboardDao().queryBuilder().where(LeaderboardDao.Properties.Key.eq(key)).build().list();
		if (result != null && result.size() > 0) {
			return result.get(0);
		}
		return null;
	}

	// LEADERBOARD VIEW
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private LeaderboardViewDao getLeaderboardViewDao() {
		return mMediator.getDaoSession().getLeaderboardViewDao();
	}

	/**
	 * Unpacks the request into the same query columns that saveLeaderboardView stores.
	 */
	public LeaderboardView loadLeaderboardView(RaveLeaderboardsRequest leaderboardsArg) {
		return loadLeaderboardView(leaderboardsArg.getKey(), leaderboardsArg.getPage(), leaderboardsArg.getPageSize(), leaderboardsArg.getUuid(), leaderboardsArg.getScore(), leaderboardsArg.getAdjacent(), leaderboardsArg.isContacts());
	}

	/**
	 * Finds a cached page by exact equality on every query parameter. Null key or uuid is matched
	 * with isNull because SQL equality never matches NULL. Parameters absent when the page was
	 * saved are stored as NOT_SPECIFIED, so a view saved without a page parameter is only found
	 * with page = NOT_SPECIFIED here. With duplicates the first is returned and a warning logged.
	 */
	public LeaderboardView loadLeaderboardView(String key, int page, int pageSize, String uuid, int score, int adjacent,
											   boolean isFriends) {

		RaveLog.d(TAG, "Attempting to load leaderboard view for key=" + key + " page=" + page
				+ " pageSize=" + pageSize + " useruuid=" + uuid + " score=" + score + " adjacent="
				+ adjacent + " isFriends=" + isFriends);

		QueryBuilder<LeaderboardView> qb = getLeaderboardViewDao().queryBuilder();
		if (key == null)
			qb = qb.where(LeaderboardViewDao.Properties.LeaderboardKey.isNull());
		else
			qb = qb.where(LeaderboardViewDao.Properties.LeaderboardKey.eq(key));
		qb = qb.where(LeaderboardViewDao.Properties.QPage.eq(page));
		qb = qb.where(LeaderboardViewDao.Properties.QPageSize.eq(pageSize));
		if (uuid == null)
			qb = qb.where(LeaderboardViewDao.Properties.QUserUuid.isNull());
		else
			qb = qb.where(LeaderboardViewDao.Properties.QUserUuid.eq(uuid));
		qb = qb.where(LeaderboardViewDao.Properties.QScore.eq(score));
		qb = qb.where(LeaderboardViewDao.Properties.QAdjacent.eq(adjacent));
		qb = qb.where(LeaderboardViewDao.Properties.QIsFriends.eq(isFriends));

		List<LeaderboardView> views = qb.build().list();
		if (views != null && views.size() > 0) {
			if (views.size() > 1) {
				RaveLog.w(TAG, "Multiple leaderboard views found matching criteria!");
			}
			LeaderboardView view = views.get(0);
			RaveLog.d(TAG, "Found view with " + view.getScoreList().size() + " scores");
			RaveLog.d(TAG, "LB View ID is " + view.getId());
			return view;
		} else {
			RaveLog.d(TAG, "No leaderboard view found for key=" + key + " page=" + page
					+ " pageSize=" + pageSize + " useruuid=" + uuid + " score=" + score + " adjacent="
					+ adjacent + " isFriends=" + isFriends);
			return null;
		}

	}

	/**
	 * Stores one page of leaderboard scores under the query that fetched it. Only
	 * GetLeaderboardScores actions are handled; any other action leaves the cache untouched. The
	 * query parameters come from the action's query map as strings, and missing ones become
	 * NOT_SPECIFIED so loadLeaderboardView can match the same columns later. A view with identical
	 * parameters is reused, any extra duplicates deleted, or a new one inserted; the view's old
	 * scores are then replaced by the response's scores.
	 */
	public void saveLeaderboardView(GetLeaderboardScoresResponseEntity result, Object action) {

		GetLeaderboardScoresResponseEntity.ContainerForLeaderboardScores resultData = result.getData();

		// Get metadata from action
		String key = null;
		String userUuid = null;
		String pageString = null;
		String pageSizeString = null;
		String adjacentString = null;
		String scoreString = null;
		if (action instanceof GetLeaderboardScores) {
			GetLeaderboardScores leaderboardByQueryAction = (GetLeaderboardScores) action;
			Map<String, String> queryMap = leaderboardByQueryAction.getQueryMap();
			key = leaderboardByQueryAction.getLeaderboardKey();
			userUuid = queryMap.get("user_uuid");
			pageString = queryMap.get("page");
			pageSizeString = queryMap.get("page_size");
			adjacentString = queryMap.get("adjacent");
			scoreString = queryMap.get("score");

			int page = NOT_SPECIFIED;
			int pageSize = NOT_SPECIFIED;
			int adjacent = NOT_SPECIFIED;
			int score = NOT_SPECIFIED;
			// Integer.parseInt throws NumberFormatException on a non-numeric value, which ends the
			// save before anything is written.
			if (pageString != null)
				page = Integer.parseInt(pageString);
			if (pageSizeString != null)
				pageSize = Integer.parseInt(pageSizeString);
			if (adjacentString != null)
				adjacent = Integer.parseInt(adjacentString);
			if (scoreString != null)
				score = Integer.parseInt(scoreString);

			boolean isFriends = leaderboardByQueryAction.getWithFriends();

			DaoSession daoSession = mMediator.getDaoSession();
			LeaderboardViewDao leaderboardViewDao = daoSession.getLeaderboardViewDao();

			QueryBuilder<LeaderboardView> leaderboardViewQueryBuilder = leaderboardViewDao.queryBuilder();

			// Same filter as loadLeaderboardView, so both sides agree on which row stands for a
			// query.
			if (key == null)
				leaderboardViewQueryBuilder = leaderboardViewQueryBuilder.where(LeaderboardViewDao.Properties.LeaderboardKey.isNull());
			else
				leaderboardViewQueryBuilder = leaderboardViewQueryBuilder.where(LeaderboardViewDao.Properties.LeaderboardKey.eq(key));
			leaderboardViewQueryBuilder = leaderboardViewQueryBuilder.where(LeaderboardViewDao.Properties.QPage.eq(page));
			leaderboardViewQueryBuilder = leaderboardViewQueryBuilder.where(LeaderboardViewDao.Properties.QPageSize.eq(pageSize));
			if (userUuid == null)
				leaderboardViewQueryBuilder = leaderboardViewQueryBuilder.where(LeaderboardViewDao.Properties.QUserUuid.isNull());
			else
				leaderboardViewQueryBuilder = leaderboardViewQueryBuilder.where(LeaderboardViewDao.Properties.QUserUuid.eq(userUuid));
			leaderboardViewQueryBuilder = leaderboardViewQueryBuilder.where(LeaderboardViewDao.Properties.QScore.eq(score));
			leaderboardViewQueryBuilder = leaderboardViewQueryBuilder.where(LeaderboardViewDao.Properties.QAdjacent.eq(adjacent));
			leaderboardViewQueryBuilder = leaderboardViewQueryBuilder.where(LeaderboardViewDao.Properties.QIsFriends.eq(isFriends));

			List<LeaderboardView> leaderboardViews = leaderboardViewQueryBuilder.build().list();

			LeaderboardView view = null;
			// Exactly one match is reused; with several, the first is kept and the others deleted
			// so later loads find a single view.
			if (leaderboardViews.size() == 1) {
				view = leaderboardViews.get(0);
			} else if (leaderboardViews.size() > 1) {
				view = leaderboardViews.get(0);
				RaveLog.d(TAG, "Deleting " + (leaderboardViews.size() - 1) + " extra leaderboard views");
				for (int i = 1; i < leaderboardViews.size(); i++) {
					getLeaderboardViewDao().delete(leaderboardViews.get(i));
				}
			} else {
				// No cached view for this query: a new one records every parameter, NOT_SPECIFIED
				// values included.
				view = new LeaderboardView();
				view.setLeaderboardKey(key);
				view.setQPage(page);
				view.setQPageSize(pageSize);
				view.setQUserUuid(userUuid);
				view.setQScore(score);
				view.setQAdjacent(adjacent);
				view.setQIsFriends(isFriends);
				// The insert assigns the generated id to view, which the scores below need as
				// their foreign key.
				leaderboardViewDao.insert(view);
			}

			RaveLog.d(TAG, "Saving leaderboard view for key=" + key + " page=" + page + " pageSize=" + pageSize
					+ " useruuid=" + userUuid + " score=" + score + " adjacent=" + adjacent + " isFriends=" + isFriends);

			RaveLog.d(TAG, "LB View ID is " + view.getId());

			ScoreDao scoreDao = daoSession.getScoreDao();

			// Wipe out scores
			scoreDao.deleteInTx(view.getScoreList());
			// Clears the view's in-memory score list so a later getScoreList reads from the
			// database instead of returning the deleted rows.
			view.resetScoreList();

			List<Score> scores = resultData.getScores();
			// Each score is pointed at this view before the batch insert below.
			for (Score s : scores) {
				s.setLeaderboardViewId(view.getId());
				// Make sure the user object exists in our DB (if the user is new to us)
				User u = loadUserByUuid(s.getUserUuid());
				if (u == null) {
					u = new User();
					u.setUuid(s.getUserUuid());
					u.setDisplayName(s.getUserDisplayName());
					u.setPImageUrl(s.getUserProfileImageUrl());
					getUserDao().insert(u);
				}
			}

			RaveLog.d(TAG, "Saving " + scores.size() + " scores");
			// All scores go in one transaction once every one carries the view id.
			scoreDao.insertInTx(scores);
		}
	}

	/**
	 * Deletes every cached view of a leaderboard, removing each view's scores first so no score
	 * keeps the id of a deleted view.
	 */
	private void deleteLeaderboardViews(String key) {
		RaveLog.d(TAG, "Deleting Leaderboard Views for key " + key);
		List<LeaderboardView> views = getLeaderboardViewDao().queryBuilder()
				.where(LeaderboardViewDao.Properties.LeaderboardKey.eq(key)).build().list();
		for (LeaderboardView view : views) {
			getScoreDao().deleteInTx(view.getScoreList());
		}
		getLeaderboardViewDao().deleteInTx(views);
	}

	// SCORES
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private ScoreDao getScoreDao() {
		return mMediator.getDaoSession().getScoreDao();
	}

	/**
	 * Reads a page's scores straight from the table, not through the view's cached relation list.
	 */
	public List<Score> loadScoresByLeaderboardViewId(Long leaderboardViewId) {
		return getScoreDao().queryBuilder().where(ScoreDao.Properties.LeaderboardViewId.eq(leaderboardViewId)).build().list();
	}

	// GIFT
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////
	private GiftDao getGiftDao() {
		return mMediator.getDaoSession().getGiftDao();
	}

	/**
	 * Full replace: every cached gift is deleted before the new list is inserted, so the list has
	 * to be the complete set; anything missing from it is gone afterwards.
	 */
	public void saveGifts(List<Gift> gifts) {
		getGiftDao().deleteAll();
		getGiftDao().insertInTx(gifts);
	}

	/**
	 * INSERT OR REPLACE in a transaction, so a gift clashing with a cached row replaces it whole.
	 */
	public void saveGift(Gift gift) {
		getGiftDao().insertOrReplaceInTx(gift);
	}

	/**
	 * A uuid with no cached gift is ignored.
	 */
	public void deleteGift(String giftUuid) {
		Gift gift = loadGiftByUuid(giftUuid);
		if (gift != null)
			getGiftDao().delete(gift);
	}

	public List<Gift> loadGifts() {
		return getGiftDao().loadAll();
	}

	/**
	 * First gift with this uuid, or null when there is none.
	 */
	public Gift loadGiftByUuid(String giftUuid) {

		List<Gift> result = getGiftDao().queryBuilder().where(GiftDao.Properties.Uuid.eq(giftUuid)).build().list();
		if (result != null && result.size() > 0) {
			return result.get(0);
		} else {
			return null;
		}

	}

	public long countGifts() {

		return getGiftDao().count();
	}

	// GIFT REQUESTS
	// ////////////////////////////////////////////////////////////////////////////////////////////////
	private GiftRequestDao getGiftRequestDao() {
		return mMediator.getDaoSession().getGiftRequestDao();
	}

	/**
	 * Full replace like saveGifts: all cached requests are deleted, then the new list inserted in
	 * one transaction.
	 */
	public void saveGiftRequests(List<GiftRequest> giftRequests) {
		getGiftRequestDao().deleteAll();
		getGiftRequestDao().insertInTx(giftRequests);
	}

	/**
	 * A uuid with no cached request is ignored.
	 */
	public void deleteGiftRequest(String giftRequestUuid) {
		GiftRequest giftRequest = loadGiftRequestByUuid(giftRequestUuid);
		if (giftRequest != null)
			getGiftRequestDao().delete(giftRequest);
	}

	public List<GiftRequest> loadGiftRequests() {
		return getGiftRequestDao().loadAll();
	}

	public GiftRequest loadGiftRequestByUuid(String giftRequestUuid) {

		List<GiftRequest> result = getGiftRequestDao().queryBuilder().where(GiftRequestDao.Properties.Uuid.eq(giftRequestUuid))
				.build().list();

		if (result != null && result.size() > 0) {
			return result.get(0);
		} else
			return null;

	}

	// CONTACT SOURCE
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	private ContactSourceDao getContactSourceDao() {
		return mMediator.getDaoSession().getContactSourceDao();
	}

	// CONTACTS
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	public List<Contact> loadContacts(int limit, int offset) {
		// Contacts are user rows whose kind is the FRIEND ordinal, paged by offset and limit on
		// the user query. Each is paired with its source names; ContactSource rows point to users
		// by uuid stored in their UserId column, not by the numeric row id. One source query runs
		// per user.
		List<User> listOfFriends = getUserDao().queryBuilder().where(UserDao.Properties.Kind.eq(UserKind.FRIEND.ordinal()))
				.offset(offset).limit(limit).list();

		List<Contact> contactList = new ArrayList<Contact>(listOfFriends.size());

		for (User user : listOfFriends) {
			Contact contact = new Contact();
			contact.user = user;

			List<ContactSource> sources = getContactSourceDao().queryBuilder().where(ContactSourceDao.Properties.UserId.eq(user.getUuid()))
					.build().list();

			contact.source = getSourceStrings(sources);
			contact.third_party_source = user.getThirdPartySource();
			contactList.add(contact);
		}

		return contactList;

	}

	public List<Contact> loadContacts() {
		// Same as the paged variant, without offset or limit.
		List<User> listOfFriends = getUserDao().queryBuilder().where(UserDao.Properties.Kind.eq(UserKind.FRIEND.ordinal())).list();

		List<Contact> contactList = new ArrayList<Contact>(listOfFriends.size());

		for (User user : listOfFriends) {
			Contact contact = new Contact();
			contact.user = user;

			List<ContactSource> sources = getContactSourceDao().queryBuilder().where(ContactSourceDao.Properties.UserId.eq(user.getUuid()))
					.build().list();

			contact.source = getSourceStrings(sources);
			contact.third_party_source = user.getThirdPartySource();
			contactList.add(contact);
		}

		return contactList;

	}

	/**
	 * Replaces the whole FRIEND contact set on a background AsyncTask, so the method returns
	 * before anything is written and a load right after may still see the old contacts; the lint
	 * suppression covers the anonymous task keeping this cache reachable while it runs. Each
	 * contact reuses the row id found by uuid, is forced to FRIEND and gets its third-party source
	 * and rewritten ContactSource rows; afterwards one SQL DELETE removes FRIEND users not written
	 * in this pass.
	 */
	@SuppressLint("StaticFieldLeak")
	public void saveContacts(final List<Contact> contactList) {

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {

				// Sized for every contact getting an id; updatedIdsCount counts the slots actually
				// filled.
				long[] updatedIds = new long[contactList.size()];
				int updatedIdsCount = 0;

				for (Contact contact : contactList) {
					Long id = getUserIdByUuid(contact.user.getUuid());
					// A null id, for a uuid not yet cached, lets the insert generate one; an
					// existing id makes insertOrReplace overwrite that row.
					contact.user.setId(id);
					contact.user.setKind(UserKind.FRIEND.ordinal());
					contact.user.setThirdPartySource(contact.third_party_source);

					getUserDao().insertOrReplaceInTx(contact.user);
					// greenDAO writes the row id back into the entity after the insert, which is
					// how a newly generated id is read here.
					id = contact.user.getId();
					if (id != null)
						updatedIds[updatedIdsCount++] = id;
					else
						RaveLog.e(TAG, "Expected user " + contact.user.getUuid() + " to have ID after insert into db");

					List<ContactSource> sources = getContactSourceDao().queryBuilder()
							.where(ContactSourceDao.Properties.UserId.eq(contact.user.getUuid())).build().list();

					// Sources are replaced, not merged: old rows go first, then one row per string
					// in contact.source; a null list leaves the user with no sources.
					getContactSourceDao().deleteInTx(sources);

					List<String> sourceStrings = contact.source;

					if (sourceStrings != null)
						for (String source : sourceStrings) {
							ContactSource cs = new ContactSource();
							cs.setSource(source);
							cs.setUserId(contact.user.getUuid());
							getContactSourceDao().insert(cs);

						}

				}

				// Ids as comma-separated text, e.g. {3,7,12} gives "3,7,12", put into a NOT IN
				// clause on the USER table. With an empty contact list the text is empty, SQLite
				// treats NOT IN () as true, and every FRIEND user is deleted.
				String idList = getIdSQLList(updatedIds, updatedIdsCount);

				// Run a single SQL delete query to delete any user objects which are marked as a friend but are not in the updated contacts

				getUserDao().getDatabase().delete("USER", UserDao.Properties.Kind.columnName + "=" + UserKind.FRIEND.ordinal() + " AND "
						+ UserDao.Properties.Id.columnName + " NOT IN (" + idList + ")", null);

				return null;
			}
		}.execute();

	}

	/**
	 * Joins only the first count entries, since the array is sized for all contacts; count 0 gives
	 * an empty string.
	 */
	private String getIdSQLList(long[] ids, int count) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i != 0)
				buf.append(',');
			buf.append(ids[i]);
		}

		return buf.toString();
	}

	/**
	 * Deletes the user row by the entity's key.
	 */
	public void deleteContact(Contact contact) {
		getUserDao().delete(contact.user);
	}

	/**
	 * A uuid with no cached user is ignored.
	 */
	public void deleteContact(String userUuid) {
		User u = loadUserByUuid(userUuid);
		if (u != null)
			getUserDao().delete(u);
	}

	/**
	 * Returns FRIEND users that have a ContactSource named "facebook", each tagged with that
	 * single source. All friends and their sources are loaded and filtered in memory.
	 */
	public List<FacebookContact> loadFacebookContacts() {

		List<User> listOfFriends = getUserDao().queryBuilder().where(UserDao.Properties.Kind.eq(UserKind.FRIEND.ordinal())).list();

		List<FacebookContact> contactList = new ArrayList<FacebookContact>(listOfFriends.size());

		for (User user : listOfFriends) {
			FacebookContact contact = new FacebookContact();
			contact.user = user;

			List<ContactSource> sources = getContactSourceDao().queryBuilder().where(ContactSourceDao.Properties.UserId.eq(user.getUuid()))
					.build().list();

			List<String> sourceStrings = getSourceStrings(sources);

			if (sources != null)
				if (sourceStrings.contains("facebook")) {
					contact.source = "facebook";
					contactList.add(contact);
				}

		}

		return contactList;

	}

	/**
	 * Runs on the calling thread. Current facebook contacts are loaded first; each incoming
	 * contact is then upserted as FRIEND, reusing the id found by uuid, and gains a ContactSource
	 * row for its source only when that user and source pair is not stored yet, so other sources
	 * stay. Users that were facebook contacts before but are absent now are deleted entirely by
	 * id, whatever other sources they have.
	 */
	public void saveFacebookContacts(List<FacebookContact> contactList) {

		List<FacebookContact> currentFBContacts = loadFacebookContacts();

		HashSet<Long> newIds = new HashSet<Long>();

		for (FacebookContact contact : contactList) {
			Long id = getUserIdByUuid(contact.user.getUuid());
			contact.user.setId(id);
			contact.user.setKind(UserKind.FRIEND.ordinal());
			getUserDao().insertOrReplaceInTx(contact.user);
			id = contact.user.getId();
			if (id != null)
				newIds.add(id);
			else
				RaveLog.e(TAG, "Expected user " + contact.user.getUuid() + " to have ID after insert into db");

			String source = contact.source;
			if (source != null) {
				List<ContactSource> sources = getContactSourceDao().queryBuilder()
						.where(ContactSourceDao.Properties.UserId.eq(contact.user.getUuid()), ContactSourceDao.Properties.Source.eq(source))
						.build().list();

				// Only insert if it doesnt yet exist in the database
				if (sources.size() == 0) {
					ContactSource cs = new ContactSource();
					cs.setSource(source);
					cs.setUserId(contact.user.getUuid());
					getContactSourceDao().insert(cs);
				}
			}

		}

		// Sized for the case where every previous contact is dropped; copyOf trims it to the
		// filled count before the batch delete.
		Long[] deleteList = new Long[currentFBContacts.size()];
		int deleteListCount = 0;

		for (FacebookContact c : currentFBContacts)
			if (!newIds.contains(c.user.getId()))
				deleteList[deleteListCount++] = c.user.getId();

		if (deleteListCount > 0)
			getUserDao().deleteByKeyInTx(Arrays.copyOf(deleteList, deleteListCount));

	}

	/**
	 * Keeps query order; an empty source list gives an empty list.
	 */
	private List<String> getSourceStrings(List<ContactSource> sources) {
		ArrayList<String> sourceStrings = new ArrayList<String>();
		for (ContactSource source : sources) {
			sourceStrings.add(source.getSource());
		}
		return sourceStrings;
	}

	// USER APPLICATION
	// ///////////////////////////////////////////////////////////////////////////////////////
	private UserApplicationDao getUserApplicationDao() {
		return mMediator.getDaoSession().getUserApplicationDao();
	}

	// APPLICATION FRIENDS
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	public List<Contact> loadFriends(String applicationId) {

		// Friends who use a given application: a raw join of the user table, which greenDAO's
		// queryRaw aliases as T after FROM, with USER_APPLICATION on the numeric user id (T._id),
		// filtered by FRIEND kind and by the application uuid bound as a parameter. The leading
		// comma adds USER_APPLICATION to the FROM clause that queryRaw's generated SELECT has
		// already begun.
		List<User> listOfFriends = getUserDao()
				.queryRaw(
						", " + "USER_APPLICATION" + " WHERE " + "T." + UserDao.Properties.Kind.columnName + " = "
								+ UserKind.FRIEND.ordinal() + " AND " + "T._id" + " = "
								+ "USER_APPLICATION" + "." + UserApplicationDao.Properties.UserId.columnName + " AND "
								+ "USER_APPLICATION" + "." + UserApplicationDao.Properties.ApplicationUuid.columnName + " = ?",
						String.valueOf(applicationId));

		List<Contact> contactList = new ArrayList<Contact>(listOfFriends.size());

		for (User user : listOfFriends) {
			Contact contact = new Contact();
			contact.user = user;

			List<ContactSource> sources = getContactSourceDao().queryBuilder().where(ContactSourceDao.Properties.UserId.eq(user.getUuid()))
					.build().list();
			contact.source = getSourceStrings(sources);
			contact.third_party_source = user.getThirdPartySource();
			contactList.add(contact);

		}

		return contactList;

	}

	/**
	 * Reconciles the friends linked to one application, on the calling thread. The currently
	 * linked friends are loaded first; each incoming contact is upserted as FRIEND, reusing its id
	 * by uuid, has its ContactSource rows rewritten and gains a USER_APPLICATION link for appId if
	 * it has none. Friends linked before but absent now keep their user row and only lose the link
	 * to this app.
	 */
	public void saveFriends(List<Contact> contactList, String appId) {

		List<Contact> currentFriendsUsingApp = loadFriends(appId);

		HashSet<Long> newIds = new HashSet<Long>();

		for (Contact contact : contactList) {

			contact.user.setKind(UserKind.FRIEND.ordinal());
			Long userId = getUserIdByUuid(contact.user.getUuid());
			if (userId != null)
				contact.user.setId(userId);
			contact.user.setThirdPartySource(contact.third_party_source);
			getUserDao().insertOrReplaceInTx(contact.user);
			userId = contact.user.getId();
			// Collected after the upsert so that new users add their generated id.
			newIds.add(userId);

			List<ContactSource> sources = getContactSourceDao().queryBuilder()
					.where(ContactSourceDao.Properties.UserId.eq(contact.user.getUuid())).build().list();

			getContactSourceDao().deleteInTx(sources);

			List<String> sourceStrings = contact.source;

			if (sourceStrings != null)
				for (String source : sourceStrings) {
					ContactSource cs = new ContactSource();
					cs.setSource(source);
					cs.setUserId(contact.user.getUuid());
					getContactSourceDao().insert(cs);

				}

			// Make sure there is a corresponding user application entry
			List<UserApplication> apps = getUserApplicationDao().queryBuilder()
					.where(UserApplicationDao.Properties.UserId.eq(userId), UserApplicationDao.Properties.ApplicationUuid.eq(appId)).build()
					.list();

			// No link yet: one is inserted and also appended to the user's in-memory application
			// list, so code holding this entity sees it without reloading.
			if (apps.size() == 0) {
				apps = contact.user.getUserApplications();
				UserApplication ua = new UserApplication();
				ua.setUserId(contact.user.getId());
				ua.setApplicationUuid(appId);
				getUserApplicationDao().insert(ua);
				apps.add(ua);
			}

		}

		// Ids of previously linked friends missing from the new list; the array is sized for all
		// of them being dropped.
		Long[] deleteList = new Long[currentFriendsUsingApp.size()];
		int deleteListCount = 0;

		for (Contact c : currentFriendsUsingApp)
			if (!newIds.contains(c.user.getId()))
				deleteList[deleteListCount++] = c.user.getId();

		// Remove app bindings for "deleted" contacts
		for (int i = 0; i < deleteListCount; i++) {
			Long userId = deleteList[i];
			List<UserApplication> apps = getUserApplicationDao().queryBuilder()
					.where(UserApplicationDao.Properties.UserId.eq(userId), UserApplicationDao.Properties.ApplicationUuid.eq(appId)).build()
					.list();
			getUserApplicationDao().deleteInTx(apps);
		}
	}

	/**
	 * Null when no row has the uuid, which the save methods take to mean "insert as a new row".
	 */
	private Long getUserIdByUuid(String uuid) {
		List<User> users = getUserDao().queryBuilder().where(UserDao.Properties.Uuid.eq(uuid)).build().list();
		if (users.size() > 0)
			return users.get(0).getId();
		else
			return null;
	}

	// APPLICATIONS
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	private ApplicationDao getApplicationDao() {
		return mMediator.getDaoSession().getApplicationDao();
	}

	/**
	 * No ordering is applied, so pages follow the database's row order.
	 */
	public List<Application> loadApps(int offset, int limit) {
		return getApplicationDao().queryBuilder().offset(offset).limit(limit).list();
	}

	/**
	 * Each app's Resources row is written first because the app stores that row's id in resId;
	 * insertOrReplace returns the row id of the written resources.
	 */
	public void saveApps(List<Application> apps) {
		ResourcesDao resDao = mMediator.getDaoSession().getResourcesDao();
		ApplicationDao appDao = mMediator.getDaoSession().getApplicationDao();
		for (Application app : apps) {
			Resources res = app.getResources();
			long id = resDao.insertOrReplace(res);
			app.setResId(id);
			appDao.insertOrReplace(app);
		}
	}

	// CLEAR CACHE
	// ///////////////////////////////////////////////////////////////////////////////////////////
	public void clear() {
		// Each deleteAll runs as its own statement, one table after another, not as one
		// transaction.
		RaveLog.d(TAG, "Clearing user cache");
		getUserDao().deleteAll();
		getContactSourceDao().deleteAll();
		getAchievementDao().deleteAll();
		getLeaderboardDao().deleteAll();
		getLeaderboardViewDao().deleteAll();
		getGroupInviteDao().deleteAll();
		getGroupMemberBlockDao().deleteAll();
		getGroupApplicationDao().deleteAll();
		getGroupMemberDao().deleteAll();
		getGroupDao().deleteAll();
		getApplicationDao().deleteAll();
		getGiftDao().deleteAll();
		getGiftRequestDao().deleteAll();
		RaveLog.v(TAG, "Me Cache cleared");
	}

	public void clearExcept(String raveId) {
		// Like clear, but the user row whose uuid equals raveId is kept (rows with null uuid are
		// deleted, and a null raveId deletes every user) and the group tables are left as they
		// are. Users go one by one through their entity because deleteAll cannot skip a row.
		RaveLog.d(TAG, "Clearing user cache except " + raveId);
		List<User> users = getUserDao().loadAll();
		for (User user : users) {
			if (user.getUuid() == null || !user.getUuid().equals(raveId)) {
				user.delete();
			}
		}
		getContactSourceDao().deleteAll();
		getAchievementDao().deleteAll();
		getLeaderboardDao().deleteAll();
		getLeaderboardViewDao().deleteAll();
		getApplicationDao().deleteAll();
		getGiftDao().deleteAll();
		getGiftRequestDao().deleteAll();
		RaveLog.v(TAG, "Me Cache cleared");
	}

	// MISC
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	public RaveContact getContactByRaveId(String raveId) {

		// The user must already be cached, since the lookup result is used without a null check;
		// its sources and third-party source are wrapped for the public contact API.
		User user = loadUserByUuid(raveId);

		Contact contact = new Contact();

		contact.user = user;

		List<ContactSource> sources = getContactSourceDao().queryBuilder().where(ContactSourceDao.Properties.UserId.eq(user.getUuid()))
				.build().list();
		contact.source = getSourceStrings(sources);

		contact.third_party_source = user.getThirdPartySource();

		return new RaveContactImpl(contact);

	}

	// GROUP
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	public List<Group> loadGroups() {
		// All cached groups, whether or not the user is a member.
		return getGroupDao().loadAll();
	}

	public List<Group> loadGroupsByQuery(String query) {
		// Substring search on display name or key: the query is wrapped in % for LIKE, so any % or
		// _ inside it acts as a wildcard too, and SQLite's LIKE ignores case for ASCII letters.
		// Example: "ab" becomes "%ab%" and matches key "LabGroup".
		query = "%" + query + "%";
		QueryBuilder<Group> qb = getGroupDao().queryBuilder();
		WhereCondition dispName = GroupDao.Properties.DisplayName.like(query);
		WhereCondition groupKey = GroupDao.Properties.Key.like(query);
		qb.whereOr(dispName, groupKey);
		return qb.list();
	}

	public List<Group> loadMyGroups() {
		// Groups flagged as the user's by saveMyGroups.
		return getGroupDao().queryBuilder().where(GroupDao.Properties.IsUserMember.eq(true)).list();
	}

	public List<Group> loadMyGroupsByQuery(String query) {
		// Same search as loadGroupsByQuery, limited to groups flagged as the user's; greenDAO
		// joins the whereOr and the where with AND.
		query = "%" + query + "%";
		QueryBuilder<Group> qb = getGroupDao().queryBuilder();
		WhereCondition dispName = GroupDao.Properties.DisplayName.like(query);
		WhereCondition groupKey = GroupDao.Properties.Key.like(query);
		qb.whereOr(dispName, groupKey);
		qb.where(GroupDao.Properties.IsUserMember.eq(true));
		return qb.list();
	}

	/**
	 * Updates the user's membership flags. With queriedList false the list is the user's complete
	 * membership, so cached member groups missing from it are flagged non-member, not deleted; a
	 * filtered list cannot prove absence, so nothing is demoted then. Each incoming group is then
	 * marked as member and merged into the cached group with the same key or inserted.
	 */
	public void saveMyGroups(List<Group> myUpdatedGroups, boolean queriedList) {
		List<Group> myCachedGroups = loadMyGroups();
		if (!queriedList) {
			for (Group group : myCachedGroups) {
				boolean found = false;
				for (Group otherGroup : myUpdatedGroups) {
					if (group.getKey().equals(otherGroup.getKey())) {
						found = true;
						break;
					}
				}
				if (!found) {
					// If were querying all groups set this to false. Otherwise
					// we cant determine this value
					group.setIsUserMember(false);
					getGroupDao().update(group);
				}
			}
		}

		// Now update all local group objects
		List<Group> cachedGroups = loadGroups();
		for (Group group : myUpdatedGroups) {
			Group current = null;
			for (Group currentGroup : cachedGroups) {
				if (group.getKey().equals(currentGroup.getKey())) {
					current = currentGroup;
					break;
				}
			}
			if (current != null) {
				current.setIsUserMember(true);
				updateGroupFromNew(current, group);
				getGroupDao().update(current);
			} else {
				group.setIsUserMember(true);
				getGroupDao().insert(group);
			}
		}
	}

	/**
	 * General group list reconciliation by key. With a complete list (queriedList false) cached
	 * groups missing from it are deleted outright, member groups included; a queried list only
	 * adds or updates. Existing rows keep their membership flag because updateGroupFromNew does
	 * not copy it; inserted groups carry whatever flag they arrived with.
	 */
	public void saveGroups(List<Group> updatedGroups, boolean queriedList) {

		List<Group> cachedGroups = loadGroups();

		if (!queriedList) {
			for (Group group : cachedGroups) {
				boolean found = false;
				for (Group otherGroup : updatedGroups) {
					if (group.getKey().equals(otherGroup.getKey())) {
						found = true;
						break;
					}
				}
				if (!found) {
					getGroupDao().delete(group);
				}
			}
		}
		for (Group group : updatedGroups) {
			Group current = null;
			for (Group currentGroup : cachedGroups) {
				if (group.getKey().equals(currentGroup.getKey())) {
					current = currentGroup;
					break;
				}
			}
			if (current != null) {
				updateGroupFromNew(current, group);
				getGroupDao().update(current);
			} else {
				getGroupDao().insert(group);
			}

		}

	}

	public void saveGroup(Group updatedgroup) {
		// unique() throws when several groups share the key; otherwise the single match is merged
		// or the group inserted.
		Group match = getGroupDao().queryBuilder().where(GroupDao.Properties.Key.eq(updatedgroup.getKey())).unique();
		if (match != null) {
			updateGroupFromNew(match, updatedgroup);
			getGroupDao().update(match);
		} else {
			getGroupDao().insert(updatedgroup);
		}

	}

	public void deleteGroup(Object action) {
		// The action must be a DeleteGroup; the unchecked cast throws ClassCastException
		// otherwise, unlike the save methods that quietly ignore other action types.
		DeleteGroup deleteGroup = (DeleteGroup) action;
		String groupKey = deleteGroup.getGroupKey();
		Group match = getGroupDao().queryBuilder().where(GroupDao.Properties.Key.eq(groupKey)).unique();
		if (match != null) {
			getGroupDao().delete(match);
		}
	}

	/**
	 * Copies the server fields, key and groupId included, onto the cached group; the row id and
	 * isUserMember are not touched, so callers set membership themselves.
	 */
	private void updateGroupFromNew(Group group, Group newGroup) {
		group.setDisplayName(newGroup.getDisplayName());
		group.setIsPrivate(newGroup.getIsPrivate());
		group.setIsVisible(newGroup.getIsVisible());
		group.setAccountHandle(newGroup.getAccountHandle());
		group.setAppId(newGroup.getAppId());
		group.setKey(newGroup.getKey());
		group.setIsAdmin(newGroup.getIsAdmin());
		group.setGroupId(newGroup.getGroupId());
		group.setScope(newGroup.getScope());
		group.setIsClosed(newGroup.getIsClosed());
	}

	// ******************
	// GROUP INVITE NEW START
	// ******************
	public void saveGroupJoinInvites(List<GroupInvite> updatedInvites, Object action) {
		// Reconciles the join invites of the group named by the GetGroupJoinInvites action; other
		// action types are ignored. An invite matches a cached one when uuid and key agree. Cached
		// invites missing from the list are deleted, matches updated, the rest inserted.
		if (action instanceof GetGroupJoinInvites) {
			GetGroupJoinInvites getGroupInvites = (GetGroupJoinInvites) action;
			String groupKey = getGroupInvites.getGroupKey();
			// Get the current cached join invites
			List<GroupInvite> cachedInvites = getGroupInviteDao().queryBuilder().where(GroupInviteDao.Properties.Key.eq(groupKey)).list();
			// Delete from cache any group invites which no longer exist
			for (GroupInvite cachedInvite : cachedInvites) {
				boolean found = false;
				for (GroupInvite updatedInvite : updatedInvites) {
					// Incoming invites are stamped with the group key already in this deletion
					// pass, which runs before the update loop also sets it, so the key comparison
					// sees this group rather than the key the invite arrived with.
					updatedInvite.setKey(groupKey);
					if (cachedInvite.getUuid().equals(updatedInvite.getUuid()) && cachedInvite.getKey().equals(updatedInvite.getKey())) {
						found = true;
						break;
					}
				}
				if (!found) {
					getGroupInviteDao().delete(cachedInvite);
				}
			}
			// Now update all local invites
			for (GroupInvite updatedInvite : updatedInvites) {
				updatedInvite.setKey(groupKey);
				GroupInvite currentCachedInvite = null;
				for (GroupInvite cachedInvite : cachedInvites) {
					if (updatedInvite.getUuid().equals(cachedInvite.getUuid()) && updatedInvite.getKey().equals(cachedInvite.getKey())) {
						currentCachedInvite = cachedInvite;
						break;
					}
				}
				if (currentCachedInvite != null) {
					updateGroupInvitesFromNew(currentCachedInvite, updatedInvite);
					getGroupInviteDao().update(currentCachedInvite);
				} else {
					getGroupInviteDao().insert(updatedInvite);
				}
			}
		}

	}

	/**
	 * Overwrites identity (key, uuid) and every descriptive field, including sentAt; the cached
	 * row id stays.
	 */
	private void updateGroupInvitesFromNew(GroupInvite groupMember, GroupInvite newGroupMember) {
		groupMember.setKey(newGroupMember.getKey());
		groupMember.setDisplayName(newGroupMember.getDisplayName());
		groupMember.setName(newGroupMember.getName());
		groupMember.setSentAt(newGroupMember.getSentAt());
		groupMember.setProfileImageUrl(newGroupMember.getProfileImageUrl());
		groupMember.setUsername(newGroupMember.getUsername());
		groupMember.setUuid(newGroupMember.getUuid());
	}
	// ******************
	// GROUP INVITE NEW END
	// ******************

	// ******************
	// GROUP APPLICATIONS NEW START
	// ******************
	public void saveGroupApplications(List<GroupApplication> updatedApplications, Object action) {
		// Same flow as saveGroupJoinInvites for the join applications of the group named by the
		// GetGroupApplications action: stamp the group key, match on uuid and key, delete missing
		// ones, update matches, insert the rest.
		if (action instanceof GetGroupApplications) {
			GetGroupApplications getBlockedUsersAction = (GetGroupApplications) action;
			String groupKey = getBlockedUsersAction.getGroupKey();
			// Get the current cached applications
			List<GroupApplication> cachedApplications = getGroupApplicationDao().queryBuilder()
					.where(GroupApplicationDao.Properties.Key.eq(groupKey)).list();
			// Delete from cache any group applications which no longer exist
			for (GroupApplication cachedApplication : cachedApplications) {
				boolean found = false;
				for (GroupApplication updatedApplication : updatedApplications) {
					updatedApplication.setKey(groupKey);
					if (cachedApplication.getUuid().equals(updatedApplication.getUuid())
							&& cachedApplication.getKey().equals(updatedApplication.getKey())) {
						found = true;
						break;
					}
				}
				if (!found) {
					getGroupApplicationDao().delete(cachedApplication);
				}
			}
			// Now update all local applications
			for (GroupApplication updatedApplication : updatedApplications) {
				updatedApplication.setKey(groupKey);
				GroupApplication currentCachedApplication = null;
				for (GroupApplication cachedApplication : cachedApplications) {
					if (updatedApplication.getUuid().equals(cachedApplication.getUuid())
							&& updatedApplication.getKey().equals(cachedApplication.getKey())) {
						currentCachedApplication = cachedApplication;
						break;
					}
				}
				if (currentCachedApplication != null) {
					updateGroupApplicationsFromNew(currentCachedApplication, updatedApplication);
					getGroupApplicationDao().update(currentCachedApplication);
				} else {
					getGroupApplicationDao().insert(updatedApplication);
				}
			}
		}
	}

	/**
	 * Overwrites identity (key, uuid), sentAt and profile fields; the cached row id stays.
	 */
	private void updateGroupApplicationsFromNew(GroupApplication groupMember, GroupApplication newGroupMember) {
		groupMember.setKey(newGroupMember.getKey());
		groupMember.setDisplayName(newGroupMember.getDisplayName());
		groupMember.setName(newGroupMember.getName());
		groupMember.setSentAt(newGroupMember.getSentAt());
		groupMember.setProfileImageUrl(newGroupMember.getProfileImageUrl());
		groupMember.setUsername(newGroupMember.getUsername());
		groupMember.setUuid(newGroupMember.getUuid());
	}
	// ******************
	// GROUP APPLICATIONS NEW END
	// ******************

	// ******************
	// GROUP MEMBER BLOCKS NEW START
	// ******************
	public void saveGroupMemberBlocks(List<GroupMemberBlock> updatedBlockedMembers, Object action) {
		// Blocked-member reconciliation for the group named by the GetGroupBlockedUsers action.
		// Matching is by uuid alone because the cached list is already limited to this group's
		// key. Incoming blocks get the group key only in the update loop, before being updated or
		// inserted.
		if (action instanceof GetGroupBlockedUsers) {
			GetGroupBlockedUsers getBlockedUsersAction = (GetGroupBlockedUsers) action;
			String groupKey = getBlockedUsersAction.getGroupKey();
			// Get the current cached blocked members
			List<GroupMemberBlock> cachedBlockedMembers = getGroupMemberBlockDao().queryBuilder()
					.where(GroupMemberBlockDao.Properties.Key.eq(groupKey)).list();
			// Delete from cache any group members which no longer exist
			for (GroupMemberBlock cachedBlockedMember : cachedBlockedMembers) {
				boolean found = false;
				for (GroupMemberBlock updateBlockedMember : updatedBlockedMembers) {
					if (cachedBlockedMember.getUuid().equals(updateBlockedMember.getUuid())) {
						found = true;
						break;
					}
				}
				if (!found) {
					getGroupMemberBlockDao().delete(cachedBlockedMember);
				}
			}
			// Now update all local blocked members
			for (GroupMemberBlock updatedBlockedMember : updatedBlockedMembers) {
				updatedBlockedMember.setKey(groupKey);
				GroupMemberBlock currentCachedBlockedMember = null;
				for (GroupMemberBlock cachedBlockedMember : cachedBlockedMembers) {
					if (updatedBlockedMember.getUuid().equals(cachedBlockedMember.getUuid())) {
						currentCachedBlockedMember = cachedBlockedMember;
						break;
					}
				}
				if (currentCachedBlockedMember != null) {
					updateGroupBlockedMemberFromNew(currentCachedBlockedMember, updatedBlockedMember);
					getGroupMemberBlockDao().update(currentCachedBlockedMember);
				} else {
					getGroupMemberBlockDao().insert(updatedBlockedMember);
				}
			}
		}

	}

	/**
	 * Copies identity and profile fields onto the cached block; the row id stays.
	 */
	private void updateGroupBlockedMemberFromNew(GroupMemberBlock groupMember, GroupMemberBlock newGroupMember) {
		groupMember.setKey(newGroupMember.getKey());
		groupMember.setDisplayName(newGroupMember.getDisplayName());
		groupMember.setName(newGroupMember.getName());
		groupMember.setProfileImageUrl(newGroupMember.getProfileImageUrl());
		groupMember.setUsername(newGroupMember.getUsername());
		groupMember.setUuid(newGroupMember.getUuid());
	}

	// ******************
	// GROUP MEMBER BLOCKS NEW END
	// ******************

	public void saveGroupMembers(List<GroupMember> updatedMembers, Object action) {
		// Member reconciliation for the group named by the GetGroupMembers action, matching by
		// uuid among that group's cached members: members missing from the list are deleted,
		// matches updated including role, new ones inserted with the group key.
		if (action instanceof GetGroupMembers) {
			GetGroupMembers getGroupMembersAction = (GetGroupMembers) action;
			String groupKey = getGroupMembersAction.getGroupKey();
			// Get the current cached members
			List<GroupMember> cachedMembers = getGroupMemberDao().queryBuilder().where(GroupMemberDao.Properties.Key.eq(groupKey)).list();
			// Delete from cache any group members which no longer exist
			for (GroupMember cachedMember : cachedMembers) {
				boolean found = false;
				for (GroupMember updateMember : updatedMembers) {
					if (cachedMember.getUuid().equals(updateMember.getUuid())) {
						found = true;
						break;
					}
				}
				if (!found) {
					getGroupMemberDao().delete(cachedMember);
				}
			}
			// Now update all local members
			for (GroupMember updatedMember : updatedMembers) {
				updatedMember.setKey(groupKey);
				GroupMember currentCachedMember = null;
				for (GroupMember cachedMember : cachedMembers) {
					if (updatedMember.getUuid().equals(cachedMember.getUuid())) {
						currentCachedMember = cachedMember;
						break;
					}
				}
				if (currentCachedMember != null) {
					updateGroupMemberFromNew(currentCachedMember, updatedMember);
					getGroupMemberDao().update(currentCachedMember);
				} else {
					getGroupMemberDao().insert(updatedMember);
				}
			}
		}

	}

	public void saveGroupMember(GroupMember updatedMember, Object action) {
		// Upserts one member. The lookup uses the action's group key and uuid rather than fields
		// of updatedMember, and unique() throws if several rows match. An inserted member is
		// written as given, with no group key stamped.
		if (action instanceof GetGroupMember) {
			GetGroupMember getGroupMember = (GetGroupMember) action;
			String key = getGroupMember.getGroupKey();
			String uuid = getGroupMember.getUuid();
			GroupMember match = getGroupMemberDao().queryBuilder().where(GroupMemberDao.Properties.Key.eq(key))
					.where(GroupMemberDao.Properties.Uuid.eq(uuid)).unique();
			if (match != null) {
				updateGroupMemberFromNew(match, updatedMember);
				getGroupMemberDao().update(match);
			} else {
				getGroupMemberDao().insert(updatedMember);
			}

		}

	}

	/**
	 * Copies identity, profile fields and role; the cached row id stays.
	 */
	private void updateGroupMemberFromNew(GroupMember groupMember, GroupMember newGroupMember) {
		groupMember.setUuid(newGroupMember.getUuid());
		groupMember.setKey(newGroupMember.getKey());
		groupMember.setName(newGroupMember.getName());
		groupMember.setProfileImageUrl(newGroupMember.getProfileImageUrl());
		groupMember.setRole(newGroupMember.getRole());
		groupMember.setDisplayName(newGroupMember.getDisplayName());
		groupMember.setUsername(newGroupMember.getUsername());
	}

	private GroupDao getGroupDao() {
		return mMediator.getDaoSession().getGroupDao();
	}

	private GroupMemberDao getGroupMemberDao() {
		return mMediator.getDaoSession().getGroupMemberDao();
	}

	private GroupMemberBlockDao getGroupMemberBlockDao() {
		return mMediator.getDaoSession().getGroupMemberBlockDao();
	}

	private GroupApplicationDao getGroupApplicationDao() {
		return mMediator.getDaoSession().getGroupApplicationDao();
	}

	private GroupInviteDao getGroupInviteDao() {
		return mMediator.getDaoSession().getGroupInviteDao();
	}

	public co.midalor.sdk.internal.dao.Group loadGroupByKey(String groupKey) {
		// unique() throws when several groups share the key; null when none does.
		return (co.midalor.sdk.internal.dao.Group) getGroupDao().queryBuilder().where(GroupDao.Properties.Key.eq(groupKey)).unique();
	}

	public List<GroupMember> loadGroupMembers(String groupKey) {
		return getGroupMemberDao().queryBuilder().where(GroupMemberDao.Properties.Key.eq(groupKey)).list();
	}

	public GroupMember loadGroupMember(String groupKey, String uuid) {
		return getGroupMemberDao().queryBuilder().where(GroupMemberDao.Properties.Key.eq(groupKey))
				.where(GroupMemberDao.Properties.Uuid.eq(uuid)).unique();
	}

	public List<GroupApplication> loadGroupApplications(String groupKey) {
		return getGroupApplicationDao().queryBuilder().where(GroupApplicationDao.Properties.Key.eq(groupKey)).list();
	}

	public List<GroupInvite> loadGroupInvites(String groupKey) {
		return getGroupInviteDao().queryBuilder().where(GroupInviteDao.Properties.Key.eq(groupKey)).list();
	}

	public List<GroupInvite> loadMyGroupInvites() {
		// Invites addressed to the current user, stored with the user's raveId in the uuid column
		// by saveMyGroupInvites.
		String raveId = MidaLor.getCurrentUser().getRaveId();
		return getGroupInviteDao().queryBuilder().where(GroupInviteDao.Properties.Uuid.eq(raveId)).list();
	}

	/**
	 * Reconciles invites sent to the current user across all groups. Cached rows are those whose
	 * uuid is the user's raveId; each stays if some incoming invite has the same group key, else
	 * it is deleted. Incoming invites are stamped with the raveId as uuid, then matched by uuid
	 * and key and updated or inserted. These rows share the table with per-group invites from
	 * saveGroupJoinInvites, told apart only by the uuid value.
	 */
	public void saveMyGroupInvites(List<GroupInvite> updatedInvites) {
		String raveId = MidaLor.getCurrentUser().getRaveId();
		List<GroupInvite> cachedInvites = getGroupInviteDao().queryBuilder().where(GroupInviteDao.Properties.Uuid.eq(raveId)).list();
		for (GroupInvite cachedInvite : cachedInvites) {
			boolean found = false;
			for (GroupInvite updateInvite : updatedInvites) {
				if (cachedInvite.getUuid().equals(raveId) && cachedInvite.getKey().equals(updateInvite.getKey())) {
					found = true;
					break;
				}
			}
			if (!found) {
				getGroupInviteDao().delete(cachedInvite);
			}
		}
		// Now update all local invites
		for (GroupInvite updatedInvite : updatedInvites) {
			GroupInvite currentCachedInvite = null;
			// The uuid must be set before matching, since cached rows were stored with the raveId
			// as uuid.
			updatedInvite.setUuid(MidaLor.getCurrentUser().getRaveId());
			for (GroupInvite cachedInvite : cachedInvites) {
				if (updatedInvite.getUuid().equals(cachedInvite.getUuid()) && updatedInvite.getKey().equals(cachedInvite.getKey())) {
					currentCachedInvite = cachedInvite;
					break;
				}
			}
			if (currentCachedInvite != null) {
				updateGroupInvitesFromNew(currentCachedInvite, updatedInvite);
				getGroupInviteDao().update(currentCachedInvite);
			} else {
				getGroupInviteDao().insert(updatedInvite);
			}
		}

	}

	/**
	 * Same scheme as saveMyGroupInvites for the current user's own pending applications: rows
	 * keyed by group key with the user's raveId as uuid, read back by
	 * loadMyPendingGroupApplications.
	 */
	public void saveMyGroupApplications(List<GroupApplication> updatedApplications) {
		String raveId = MidaLor.getCurrentUser().getRaveId();
		List<GroupApplication> cachedApplications = getGroupApplicationDao().queryBuilder().where(GroupApplicationDao.Properties.Uuid.eq(raveId)).list();
		for (GroupApplication cachedApplication : cachedApplications) {
			boolean found = false;
			for (GroupApplication updateApplication : updatedApplications) {
				if (cachedApplication.getUuid().equals(raveId) && cachedApplication.getKey().equals(updateApplication.getKey())) {
					found = true;
					break;
				}
			}
			if (!found) {
				getGroupApplicationDao().delete(cachedApplication);
			}
		}
		// Now update all local applications
		for (GroupApplication updatedApplication : updatedApplications) {
			updatedApplication.setUuid(MidaLor.getCurrentUser().getRaveId());
			GroupApplication currentCachedApplication = null;
			for (GroupApplication cachedApplication : cachedApplications) {
				if (updatedApplication.getUuid().equals(cachedApplication.getUuid()) && updatedApplication.getKey().equals(cachedApplication.getKey())) {
					currentCachedApplication = cachedApplication;
					break;
				}
			}
			if (currentCachedApplication != null) {
				updateGroupApplicationsFromNew(currentCachedApplication, updatedApplication);
				getGroupApplicationDao().update(currentCachedApplication);
			} else {
				getGroupApplicationDao().insert(updatedApplication);
			}
		}
		
	}

	public List<GroupMemberBlock> loadGroupBlockedMembers(String groupKey) {
		// Blocked members of one group, as stored by saveGroupMemberBlocks.
		return getGroupMemberBlockDao().queryBuilder().where(GroupMemberBlockDao.Properties.Key.eq(groupKey)).list();
	}

	public List<GroupApplication> loadMyPendingGroupApplications() {
		// Applications stored with the current user's raveId as uuid by saveMyGroupApplications.
		String raveId = MidaLor.getCurrentUser().getRaveId();
		return getGroupApplicationDao().queryBuilder().where(GroupApplicationDao.Properties.Uuid.eq(raveId)).list();

	}

}
