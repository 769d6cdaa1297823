/*
 * Implements the current-user and user-lookup API by queueing JSON requests on the server gateway,
 * or by starting operations on the shared me and users managers. The signed-in user is read from
 * the authentication manager's meta user and from the local user cache, and is kept in the
 * currentUser field. GET and PUT responses for /me all go through handleMeResponse, which
 * refreshes that field, saves the result and can retry a PUT after a two-factor challenge. Every
 * caller listener is first wrapped by RaveSafeCallbackExecutor. Operations that use
 * IOperationCallback must register their callback on the manager before starting the operation.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.AccessTokenListener;
import co.midalor.sdk.core.RaveTwoFactorAuthentication;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUserReference;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.internal.IOperationManager;
import co.midalor.sdk.internal.RaveAccessTokenManager;
import co.midalor.sdk.internal.RaveSafeCallbackExecutor;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.util.RaveHashMapUtil;
import co.midalor.util.logger.RaveLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaveUsersManagerImpl extends RaveCoreSupport implements RaveUsersManager,
		RaveCoreUsers {

	protected static final String TAG = RaveUsersManagerImpl.class.getName();
	/**
	 * Set or refreshed by getCurrent, handleMeResponse and pushProfilePicture; getCurrent sets it
	 * to null when no one is signed in or the signed-in id differs from its raveId.
	 */
	protected RaveUserImpl currentUser;
	/**
	 * Keyed by the observer the caller passed and mapped to its safe wrapper, so
	 * removeCurrentUserObserver works with the caller's own instance; adding the same observer
	 * twice leaves one entry.
	 */
	protected Map<RaveCurrentUserObserver, RaveCurrentUserObserver> userObservers =
	        new HashMap<RaveUsersManager.RaveCurrentUserObserver, RaveCurrentUserObserver>();

	public RaveUsersManagerImpl(Context context) {
		super(context);
	}

	@Override
	public RaveUserImpl getCurrent() {
		assertInitialized();
		// The cast requires the configured authentication manager to implement
		// RaveCoreAuthentication; any other type throws ClassCastException here.
		RaveMetaUser metaUser = ((RaveCoreAuthentication)MidaLor.authenticationManager).getMetaUser();
		
		String uuid = metaUser != null ? metaUser.getRaveId() : null;

		if (uuid == null) {
			RaveLog.d(TAG, "uuid is null");
			currentUser = null;
		}
		
		if (uuid != null) {
			// Dropping the object on an id change keeps one user's data from being merged into
			// another user's RaveUserImpl.
			if (currentUser != null && !uuid.equals(currentUser.getRaveId())) {
				currentUser = null;
			}
		
			User cachedUser = MidaLor.getManager()
					.getMeManager()
					.getCache()
					.loadUserByUuid(uuid);

			if (cachedUser == null) {
				RaveLog.i(TAG, "No cached user for uuid [" + uuid + "]");
			}
 
			if (cachedUser != null) {
				// Updating in place keeps RaveUserImpl references that callers already hold in
				// step with the cache.
				if (currentUser == null) {
					currentUser = new RaveUserImpl(cachedUser);
				} else {
					currentUser.setUserData(cachedUser);
				}
			}
		} 
		
		return currentUser;
	}
	
	@Override
	public void updateCurrent(RaveCompletionListener listener) {
		assertInitialized();
		final RaveCompletionListener safeListener =
		        RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
		
		String thirdPartySource = RaveSettings.get(RaveSettings.General.ThirdPartySource);
		
		/**
		 * With a third party source configured, the third party info is fetched first;
		 * if that fails, the current user is not updated and the error is reported.
		 */
		if (!TextUtils.isEmpty(thirdPartySource)) {
			// Make sure we have a third party connection before moving forward
			MidaLor.authenticationManager.fetchThirdPartyInfo(thirdPartySource,
					new RaveThirdPartyInfoListener() {
				public void onComplete(boolean isConnected, String userId, RaveException exception) {
					if (exception != null) {
						safeListener.onComplete(exception);
					} else {
						updateMe(safeListener);
					}
				}
			});
		} else {
			updateMe(safeListener);
		}
	}
	
	/**
	 * Sends the request as "GET" with a null payload; handleMeResponse only uses the payload for a
	 * PUT retry, so the null is never read.
	 */
	private void updateMe(@NonNull final RaveCompletionListener listener) {
		Request.Builder req = getServerGateway().createJSONGETRequest("/me");
		getServerGateway().queueRequest(req, new RaveServerRequestResponse() {

			@Override
			public void onResponse(JSONObject data, RaveException exception) {
				handleMeResponse("GET", null, data, exception, listener);
			}
			
		});
	}
	
	/**
	 * Shared completion path for /me reads and writes. Errors go straight to the listener, except
	 * a 207 on a PUT, which raises a two-factor challenge and resends the same payload with the
	 * code. On success it parses data.user, updates or creates currentUser, saves the user with
	 * its change set and then reports null.
	 */
	private void handleMeResponse(String method, final JSONObject payload, JSONObject data, RaveException exception, @NonNull final RaveCompletionListener listener)
	{
		if (exception != null) {
			// A 207 on a GET is reported to the listener like any other error; only PUT callers
			// supply a payload that can be resent.
			if (exception.getErrorCode() == 207 && method.equals("PUT")) {
				// Needs 2FA, retry the PUT with the one-time code
				RaveTwoFactorAuthentication.getChallengePolicy().onPresentChallenge(new RaveTwoFactorAuthentication.RaveTwoFactorChallengeListener() {
					@Override
					public void onComplete(String accessControlCode) {
						try {
							// putOpt replaces an earlier "otp_code", so if the retry is challenged
							// again, the newest code is sent.
							payload.putOpt("otp_code", accessControlCode);

							JSONObject payloadUser = payload.optJSONObject("user");
							// The endpoint comes from the payload's contents. For example,
							// pushPasswordChange sends {"user":{"new_password":...}} and is
							// retried on "/me/password", while pushUserChanges sends no
							// new_password and is retried on "/me".
							String retryPath = (payloadUser != null && payloadUser.has("new_password")) ? "/me/password" : "/me";
							Request.Builder req = getServerGateway().createJSONPUTRequest(retryPath, payload);
							getServerGateway().queueRequest(req, new RaveServerRequestResponse() {
								@Override
								public void onResponse(JSONObject data, RaveException exception) {
									// The password endpoint's top-level fields are nested under
									// "user" here too, so the recursive call below can read
									// data.getJSONObject("user").
									if (exception == null && retryPath.equals("/me/password")) {
										try {
											// As in pushPasswordChange, the user fields arrive at the top level.
											data.put("user", data);
										} catch (JSONException e) {
											listener.onComplete(new RaveException(e));
											return;
										}
									}
									// The retry result goes back through this method as "PUT", so
									// a repeated 207 starts another challenge with the same
									// payload.
									handleMeResponse("PUT", payload, data, exception, listener);
								}
							});
						} catch (JSONException e) {
							listener.onComplete(new RaveException(e));
						}
					}
				});
				return;
			} else {
				listener.onComplete(exception);
				return;
			}
		}

		try {
			// A response without a "user" object throws JSONException and is reported as a
			// RaveException, leaving currentUser untouched.
			JSONObject userData = data.getJSONObject("user");
			
			UserParseResult result = parseIntoCurrentUser(userData);
    		
			if (currentUser != null) {
    			currentUser.setUserData(result.user);
    		} else {
    			currentUser = new RaveUserImpl(result.user);
			}

    		saveToCurrentUser(result.user, result.changeSet, false);
			
			// exception is null on this path, so the listener sees success.
			listener.onComplete(exception);
		} catch (JSONException e) {
			listener.onComplete(new RaveException(e));
		}
	}
	
	@Override
	public void pushCurrent(final RaveUserUpdateListener listener) {
		assertInitialized();

		User current = currentUser.getDaoUser();
		
		RaveUserChanges changes = new RaveUserChanges();
		changes.displayName = current.getDisplayName();
		changes.username = current.getUsername();
		changes.realName = current.getName();
		changes.gender = current.getGender();
		changes.birthdate = current.getBirthdate();
		changes.email = current.getEmail();
		
		pushUserChanges(changes, listener);
	}

	@Override
	public void pushUserChanges(RaveUserChanges changes, RaveUserUpdateListener listener) {
		final RaveUserUpdateListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
		
		final JSONObject postObject = new JSONObject();
		JSONObject postUser = new JSONObject();
		
		try {
			// putOpt skips null values, so any field left null in changes is left out of the
			// request body entirely.
			postUser.putOpt("username", changes.username);
			postUser.putOpt("display_name", changes.displayName);
			postUser.putOpt("name", changes.realName);
			postUser.putOpt("email", changes.email);
			postUser.putOpt("gender", changes.gender);
			// The birthdate is only converted by toServerDate when it is set, which avoids calling
			// it with null.
			postUser.putOpt("birthdate", changes.birthdate == null ? null : toServerDate(changes.birthdate));
			postObject.put("user", postUser);
		} catch (JSONException e) {
			safeListener.onComplete(null, new RaveException(e));
			return; 
		}
		
		Request.Builder req = getServerGateway().createJSONPUTRequest("/me", postObject);
		getServerGateway().queueRequest(req, new RaveServerRequestResponse() {
			@Override
			public void onResponse(JSONObject data, RaveException exception) {
				// postObject is passed on so that a two-factor retry inside handleMeResponse can
				// resend exactly these fields.
				handleMeResponse("PUT", postObject, data, exception, new RaveCompletionListener() {
					@Override
					public void onComplete(RaveException exception) {
						if (exception != null) {
							safeListener.onComplete(null, exception);
						} else {
							try {
								// "data" here is the outer PUT response, null when the PUT was
								// retried after a two-factor challenge. Fields the server
								// accepted but has not applied yet come back in "pending_fields".
								// A missing or non-array value counts as none and is reported as a
								// null list.
								final JSONArray pendingFields = (data != null ? data : new JSONObject()).getJSONArray("pending_fields");
								// For example, "pending_fields": ["email","username"] becomes the
								// list [email, username] in the same order; an empty array gives
								// an empty list, not null.
								final ArrayList<String> pendingChanges = new ArrayList<String>(pendingFields.length());
								for (int i = 0; i < pendingFields.length(); i++) {
									pendingChanges.add(pendingFields.getString(i));
								}

								safeListener.onComplete(pendingChanges, null);
								
							} catch (JSONException e) {
								// No pending fields in the response
								safeListener.onComplete(null, null);
							}
						}
					}
				});
			}

		});
		
	}
	
	@Override
	public void pushPasswordChange(String currentPassword, String newPassword,
			RaveCompletionListener listener) {

		final RaveCompletionListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
		
		final JSONObject postObject = new JSONObject();
		JSONObject postUser = new JSONObject();
		
		try {
			// A null or empty current password leaves the "password" key out of the body; only
			// new_password is always attempted.
			if (!TextUtils.isEmpty(currentPassword)) {
				postUser.putOpt("password", currentPassword);
			}
			postUser.putOpt("new_password", newPassword);
			postObject.put("user", postUser);
		} catch (JSONException e) {
			safeListener.onComplete(new RaveException(e));
			return;
		}
		
		Request.Builder req = getServerGateway().createJSONPUTRequest("/me/password", postObject);
		getServerGateway().queueRequest(req, new RaveServerRequestResponse() {
			
			@Override
			public void onResponse(JSONObject data, RaveException exception) {
				if (exception == null) {
					try {
						// The endpoint returns the user fields at the top level; nesting the
						// object under its own "user" key lets handleMeResponse read it the same
						// way as a /me response.
						data.put("user", data);
					} catch (JSONException e) {
						safeListener.onComplete(new RaveException(e));
					}
				}
				
				handleMeResponse("PUT", postObject, data, exception, safeListener);
			}
		});

	}

	@Override
	public void reportUser(String raveId, String data, RaveCompletionListener listener) {
		final RaveCompletionListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
		
		if (!validateNotNull("raveId", raveId, safeListener)) return;
		if (!validateRaveId("raveId", raveId, safeListener)) return;
				
		final JSONObject postObject = new JSONObject();
		JSONObject postUser = new JSONObject();
		
		// Truncate data to 64 chars
		if ((data != null) && (data.length() > 64)) {
			// Only the first 64 characters are kept; for example, a 100-character note is cut to
			// characters 0 to 63, and a null note is left out of the body.
			data = data.substring(0, 64);
		}
		
		try {
			postUser.putOpt("uuid", raveId);
			postObject.put("user", postUser);
			if (data != null) postObject.put("data", data);
		} catch (JSONException e) {
			safeListener.onComplete(new RaveException(e));
			return;
		}
		
		Request.Builder req = getServerGateway().createJSONPOSTRequest("/me/report_user", postObject);
		getServerGateway().queueRequest(req, new RaveServerRequestResponse() {
			@Override
			public void onResponse(JSONObject data, RaveException exception) {
				safeListener.onComplete(exception);
			}
		});
	}
	
	@Override
	public void reportUser(String raveId, RaveCompletionListener listener) {
		reportUser(raveId, null, listener);
	}

	@Override
	public void pushProfilePicture(String uploadSourcePath, final RaveCompletionListener listener) {
		assertInitialized();
		final RaveCompletionListener safeListener =
		        RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

		MidaLor.getManager().getMeManager().setOperationCallback(new IOperationManager.IOperationCallback() {
			
			@Override
			public void publishResult(int operationCode, Object resultObj) {
				if (resultObj instanceof User) {
					User user = (User) resultObj;
					
					if (currentUser != null) {
						currentUser.setUserData(user);
					} else {
						currentUser = new RaveUserImpl(user);
					}
					
					// A null change set is passed here, unlike handleMeResponse, which passes the
					// parsed change set.
					saveToCurrentUser(user, null, false);
					
					safeListener.onComplete(null);
				}
			}
			
			@Override
			public void error(int errorCode, String message) {
				safeListener.onComplete(createException(errorCode, message));
			}
		});
		
		MidaLor.getManager().getMeManager().postProfileImage(uploadSourcePath);
	}
	
	/**
	 * Adapts an operation callback into a RaveUsersListener, turning DAO users into RaveUserImpl
	 * objects. Results that are not lists, or whose first element is not a User, are dropped
	 * without calling the listener.
	 */
	protected IOperationManager.IOperationCallback createUsersListenerCallbackAdapter(RaveUsersListener listener) {
		final RaveUsersListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
		
		return new IOperationManager.IOperationCallback() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void publishResult(int operationCode, Object resultObj) {
				// Check that result is a List
				if (!(resultObj instanceof List<?>)) return;
				
				List<?> resultList = (List<?>)resultObj;
				
				// Check that elements of result are users OR that result is empty
				if (resultList.size() == 0 || resultList.get(0) instanceof User) {
					List<User> daoUsers = (List<User>)resultObj;
					List<RaveUser> raveUsers = convertUsers(daoUsers);
					safeListener.onComplete(raveUsers, null);
				}
			}
			
			@Override
			public void error(int errorCode, String message) {
				safeListener.onComplete(null, createException(errorCode, message));
			}
		};
	}

	@Override
	public void fetchRandomUsersForApplication(RaveUsersListener listener) {
		assertInitialized();
		MidaLor.getManager().getMeManager().setOperationCallback(createUsersListenerCallbackAdapter(listener));
		MidaLor.getManager().getMeManager().getRandomUsersForApplication();
	}

	@Override
	public void fetchRandomUsersForApplication(String appUuid, RaveUsersListener listener) {
		assertInitialized();
		MidaLor.getManager().getMeManager().setOperationCallback(createUsersListenerCallbackAdapter(listener));
		MidaLor.getManager().getMeManager().getRandomUsersForApplication(appUuid);		
	}

	@Override
	public void fetchRandomUsersForApplication(String appUuid,
			boolean excludeContacts, int limit, RaveUsersListener listener) {
		assertInitialized();
		MidaLor.getManager().getMeManager().setOperationCallback(createUsersListenerCallbackAdapter(listener));
		MidaLor.getManager().getMeManager().getRandomUsersForApplication(appUuid, excludeContacts, limit);
		
	}

	@Override
	public RaveUser getUserById(String raveId) {
		assertInitialized();
		User user = MidaLor.getManager().getMeManager().getCache().loadUserByUuid(raveId);
		if (user == null) {
			return null;
		}
		
		return new RaveUserImpl(user);
	}
	
	@Override
	public void updateUserById(String raveId, RaveCompletionListener listener) {
		assertInitialized();
		final RaveCompletionListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
		
		if (!validateNotNullOrEmpty("raveId", raveId, safeListener)) return;
		if (!validateRaveId("raveId", raveId, safeListener)) return;
		
		fetchUser(RaveUserReference.byRaveId(raveId), new RaveUserListener() {
			@Override
			public void onComplete(RaveUser user, RaveException exception) {
				if (exception != null) {
					safeListener.onComplete(exception);
				} else {
					// fetchUser always builds RaveUserImpl objects, so the else branch is only
					// reached if the listener gets some other RaveUser type.
					if (user instanceof RaveUserImpl) {
						RaveUserImpl userImpl = (RaveUserImpl)user;
						MidaLor.getManager().getMeManager().getCache().saveUserPartial(userImpl.getDaoUser());
						safeListener.onComplete(null);
					} else {
						RaveLog.e(TAG, "RaveUser returned is not an instance of RaveUserImpl - cannot get DAO obj");
						safeListener.onComplete(new RaveException("Internal error"));
					}
				}
			}
		});
	}
	
	@Override
	public void fetchAccessToken(AccessTokenListener listener) {
		assertInitialized();
		RaveAccessTokenManager.fetchAccessToken(getContext(), listener);
	}

	@Override
	public void fetchIdentities(RaveIdentitiesListener listener) {
		assertInitialized();
		MidaLor.getManager().getMeManager().setOperationCallback(createIdentitiesListenerCallbackAdapter(listener));
		MidaLor.getManager().getMeManager().getIdentities();
	}
	
	@Override
	public void fetchIdentitiesForApplication(RaveIdentitiesListener listener) {
		assertInitialized();
		MidaLor.getManager().getMeManager().setOperationCallback(createIdentitiesListenerCallbackAdapter(listener));
		MidaLor.getManager().getMeManager().getIdentitiesForApplication();
	}

	@Override
	public void checkThirdPartyAccountExists(final String email, final RaveAccountExistsListener listener) {
		assertInitialized();
		final RaveAccountExistsListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
		
		if (email == null) {
			safeListener.onComplete(false, false, new RaveException("email parameter must not be null"));
			return;
		}
		
		String thirdParty = RaveSettings.get(RaveSettings.General.ThirdPartySource);
		// Only null is rejected here; a configured value is used in the path as it stands.
		if (thirdParty == null) {
			safeListener.onComplete(false, false, new RaveException("No RaveThirdPartySource set"));
			return;
		}
		
		String path;
		try {
			path = "/" + thirdParty + "/email/verify?email=" + URLEncoder.encode(email, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			safeListener.onComplete(false, false, new RaveException(e));
			return;
		}
		
		Request.Builder req = getServerGateway().createJSONGETRequest(path);
		getServerGateway().queueRequest(req, new RaveServerRequestResponse() {
			
			@Override
			public void onResponse(JSONObject data, RaveException exception) {
				if (exception != null) {
					safeListener.onComplete(false, false, exception);
				} else {
					try {
						// Both keys are required; if either is missing, the call reports false,
						// false with the parse error.
						boolean exists = data.getBoolean("exists");
						boolean hasPassword = data.getBoolean("has_password");
						safeListener.onComplete(exists, hasPassword, null);
					} catch (JSONException e) {
						safeListener.onComplete(false, false, new RaveException(e));
					}
				}
			}
		});
		
		
	}

	@Override
	public void checkAccountExists(String email, final RaveAccountExistsListener listener) {
		assertInitialized();
		final RaveAccountExistsListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
		if (email == null) {
			safeListener.onComplete(false, false, new RaveException("email parameter must not be null"));
			return;
		}
		
		MidaLor.getManager().getUsersManager().setOperationCallback(new IOperationManager.IOperationCallback() {
			@Override
			public void publishResult(int operationCode, Object resultObj) {
				if (resultObj instanceof List<?>) {
					List<?> users = (List<?>)resultObj;
					// Every other result, whether an empty list or a non-list, is reported as not
					// existing and without an error.
					if (users.size() > 0) {
						safeListener.onComplete(true, false, null);
						return;
					}
				}
				
				safeListener.onComplete(false, false, null);
				
			}
			
			@Override
			public void error(int errorCode, String message) {
				safeListener.onComplete(false, false, createException(errorCode, message));
			}
		});
		
		MidaLor.getManager().getUsersManager().checkUser(email);
	}

	@Override
	public void addCurrentUserObserver(RaveCurrentUserObserver observer) {
		userObservers.put(observer,
				RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, observer));
	}

	@Override
	public void removeCurrentUserObserver(RaveCurrentUserObserver observer) {
		userObservers.remove(observer);
	}
	
	@Override
	public void fetchUser(RaveUserReference reference, RaveUserListener listener) {
		final RaveUserListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
		// wrap turns the validation error into a (null, exception) call on the user listener.
		if (!validateNotNull("reference", reference, wrap(safeListener))) return;
		
		String path;
		
		String refKey = reference.getKey();
		
		// Email and username go in the query string of a search, while a uuid is checked for
		// format and used as the path segment; every other key is rejected before any request is
		// made.
		if (refKey.equals("email") || refKey.equals("username")) {
			// These are fine to have encoded
			path = "/users?" + refKey + "=" + urlEncode(reference.getValue());
		} else if (refKey.equals("uuid")) {
			if (!validateRaveId("raveId", reference.getValue(), wrap(safeListener))) return;
			
			path = "/users/" + urlEncode(reference.getValue());
		} else {
			safeListener.onComplete(null, new RaveException("unrecognized reference key " + refKey));
			return;
		}
		
		Request.Builder req = getServerGateway().createJSONGETRequest(path);
		
		getServerGateway().queueRequest(req, new RaveServerRequestResponse() {
			
			@Override
			public void onResponse(JSONObject data, RaveException exception) {
				if (exception != null) {
					safeListener.onComplete(null, exception);
					return;
				}
				
				try {
					// "users" is checked first and only its first element is used; for example, a
					// search that returns two matches reports just the first, and [] reports
					// (null, null).
					if (data.has("users")) {
						JSONArray userArray = data.getJSONArray("users");
					
						if (userArray.length() > 0) {
							JSONObject userObj = userArray.getJSONObject(0);
							RaveUser user = new RaveUserImpl(parseUser(new User(), userObj).user);
							safeListener.onComplete(user, null);
						} else {
							safeListener.onComplete(null, null);
						}
					} else if (data.has("user")) {
						JSONObject userObj = data.getJSONObject("user");
						RaveUser user = new RaveUserImpl(parseUser(new User(), userObj).user);
						safeListener.onComplete(user, null);
					} else {
						safeListener.onComplete(null, new RaveException("Error parsing response - no user or users in JSON"));
					}
				} catch (JSONException e) {
					safeListener.onComplete(null, new RaveException(e));
				}
				
			}
		});
	}

	@Override
	public void fetchBlockedUsers(RaveUsersListener listener) {
		final RaveUsersListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
		
		Request.Builder req = getServerGateway().createJSONGETRequest("/me/blocked");
		
		getServerGateway().queueRequest(req, new RaveServerRequestResponse() {
			
			@Override
			public void onResponse(JSONObject data, RaveException exception) {
				if (exception != null) {
					safeListener.onComplete(null, exception);
					return;
				}
				
				ArrayList<RaveUser> users = new ArrayList<RaveUser>();
				
				JSONArray userObjects;
				try {
					userObjects = data.getJSONArray("users");
				
					for (int i = 0; i < userObjects.length(); i++) {
						JSONObject userObj = userObjects.getJSONObject(i);
						RaveUser user = new RaveUserImpl(parseUser(new User(), userObj).user);
						users.add(user);
					}
				} catch (JSONException e) {
					safeListener.onComplete(null, new RaveException(e));
					return;
				}
				
				safeListener.onComplete(users, null);
			}
		});
	}

	@Override
	public void blockUser(RaveUserReference reference, RaveCompletionListener listener) {
		final RaveCompletionListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
		if (!validateNotNull("reference", reference, safeListener)) return;
		
		if (reference.getKey().equals("uuid")) {
			if (!validateRaveId("raveId", reference.getValue(), safeListener)) return;
			
			blockUser(reference.getValue(), safeListener);
		} else {
			// Fetch the user to resolve its raveId
			fetchUser(reference, new RaveUserListener() {
				@Override
				public void onComplete(RaveUser user, RaveException exception) {
					if (exception != null) {
						safeListener.onComplete(exception);
						return;
					} else if (user == null) {
						safeListener.onComplete(new RaveException("User not found"));
						return;
					}
					
					blockUser(user.getRaveId(), safeListener);
				}
			});
		}
	}
	
	/**
	 * The raveId is checked again here because it may come from a server response rather than the
	 * caller.
	 */
	private void blockUser(String raveId, @NonNull RaveCompletionListener listener) {
		if (!validateNotNullOrEmpty("raveId", raveId, listener)) return;
		if (!validateRaveId("raveId", raveId, listener)) return;
		
		final RaveCompletionListener safeListener = listener;
		
		JSONObject postData;
		
		try {
			// The body is {"blocked_uuid": raveId}.
			postData = new JSONObject().put("blocked_uuid", raveId);
		} catch (JSONException e) {
			listener.onComplete(new RaveException(e));
			return;
		}
		
		Request.Builder req = getServerGateway().createJSONPOSTRequest("me/blocked", postData);
		getServerGateway().queueRequest(req, new RaveServerRequestResponse() {
			
			@Override
			public void onResponse(JSONObject data, RaveException exception) {
				safeListener.onComplete(exception);
			}
		});
	}
	
	@Override
	public void unblockUser(String raveId, RaveCompletionListener listener) {
		final RaveCompletionListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
		
		if (!validateNotNullOrEmpty("raveId", raveId, safeListener)) return;
		if (!validateRaveId("raveId", raveId, safeListener)) return;
		String path = "me/blocked/" + raveId;
		
		Request.Builder req = getServerGateway().createJSONDELETERequest(path, null);
		getServerGateway().queueRequest(req, new RaveServerRequestResponse() {
			
			@Override
			public void onResponse(JSONObject data, RaveException exception) {
				safeListener.onComplete(exception);
			}
		});
	}

	@Override
	public void fireUserDataChanged(Collection<String> keys) {
		Collection<RaveCurrentUserObserver> copy = new HashMap<RaveCurrentUserObserver, RaveCurrentUserObserver>(userObservers).values();
		
		for (RaveCurrentUserObserver obs : copy) {
			try {
				obs.userChanged(keys);
			} catch (Throwable t) {
				// A failing observer is logged and skipped, so the observers after it are still
				// notified.
				RaveLog.e(TAG, "There was an exception calling RaveUserObserver [" + obs + "]", t);
			}
		}
	}
	
	@Override
	public void fetchCustomMetadata(final RaveCustomMetadataListener listener) {
		final RaveCustomMetadataListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
		
		Request.Builder request = getServerGateway().createJSONGETRequest("me/metadata");
		
		getServerGateway().queueRequest(request, new RaveServerRequestResponse() {
			
			@Override
			public void onResponse(JSONObject data, RaveException exception) {
				if (exception != null) {
					safeListener.onComplete(null, exception);
					return;
				}
				
				try {
					String metadataString = data.getString("custom_metadata");
					HashMap<String, String> metadata = RaveHashMapUtil.rs_mapFromMetadataString(metadataString);
					safeListener.onComplete(metadata, null);
				} catch (JSONException e) {
					RaveLog.e(TAG, "Error fetching custom metadata");
					safeListener.onComplete(null, new RaveException(e));
				}
			}
		});
	}

	@Override
	public void setCustomMetadata(final HashMap<String, String> customMetadata, final RaveCompletionListener listener) {
		final RaveCompletionListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
		
		JSONObject metadata = new JSONObject(customMetadata);
		
		JSONObject payload = new JSONObject();
		try {
			payload.put("custom_metadata", metadata);
		} catch (JSONException e) {
			// A failure here is only logged; the request below is still queued with whatever
			// payload was built.
			RaveLog.e(TAG, "Error setting metadata payload");
		}
		
		Request.Builder request = getServerGateway().createJSONPOSTRequest("me/metadata", payload);

		getServerGateway().queueRequest(request, new RaveServerRequestResponse() {
			@Override
			public void onResponse(JSONObject data, RaveException exception) {
				safeListener.onComplete(exception);
			}
		});
	}

	
	/**
	 * Wraps each DAO user in a RaveUserImpl and keeps the list order.
	 */
	private static List<RaveUser> convertUsers(List<User> daoUsers) {
		ArrayList<RaveUser> users = new ArrayList<RaveUser>(daoUsers.size());
		
		for (User user : daoUsers) {
			users.add(new RaveUserImpl(user));
		}
		return users;
	}

	/**
	 * Same pattern as createUsersListenerCallbackAdapter, but for lists of identity strings.
	 */
	protected IOperationManager.IOperationCallback createIdentitiesListenerCallbackAdapter(RaveIdentitiesListener listener) {
		final RaveIdentitiesListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
		
		return new IOperationManager.IOperationCallback() {

			/**
			 * The result is passed as an Object; a non-empty list is taken
			 * to be a list of strings when its first element is a String.
			 */
			@SuppressWarnings("unchecked")
			@Override
			public void publishResult(int operationCode, Object resultObj) {
				// Check that result is a List
				if (!(resultObj instanceof List<?>)) return;
				
				List<?> resultList = (List<?>)resultObj;
				
				// Check that elements of result are strings OR that result is empty
				if (resultList.size() == 0 || resultList.get(0) instanceof String) {
					List<String> identities = (List<String>)resultObj;
					safeListener.onComplete(identities, null);
				}
			}
			
			@Override
			public void error(int errorCode, String message) {
				safeListener.onComplete(null, createException(errorCode, message));
			}
		};
	}

	/**
	 * Adapts a RaveUserListener to the completion signature used by the validate helpers; it
	 * always reports a null user with the exception.
	 */
	protected RaveCompletionListener wrap(final RaveUserListener listener) {
		return new RaveCompletionListener() {
			@Override
			public void onComplete(RaveException exception) {
				listener.onComplete(null, exception);
			}
		};
	}	
}
