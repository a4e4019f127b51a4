/*
 * Keeps the session state in fields and mirrors each one in the profile storage under its
 * session.* key. load fills every stored field from storage and falls back to defaults when a key
 * is absent. Each setter writes its field and then the same value back to storage, all under the
 * object's lock. The push ids are handed out through a proxy that writes the whole array back
 * after each add or remove, so callers change them in place without calling a setter. The paused
 * flag lives only in memory and is never read from or written to storage.
 */
package app.profile.state;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.json.JsonArrayView;
import app.json.JsonArrayWrapper;
import app.json.JsonMap;
import app.json.JsonMapImpl;
import app.storage.ProfileStorage;
import java.lang.reflect.Proxy;

/**
 * Session state over the profile storage.
 */
public final class SessionStateImpl
		implements SessionState
{
	/**
	 * The storage keys; note that the active flag is stored under the started key.
	 */
	public static final String KEY_ENABLED = "session.enabled";
	public static final String KEY_SESSION_ID = "session.session_id";
	public static final String KEY_ACTIVE = "session.started";
	public static final String KEY_SESSION_START_MILLIS = "session.start_time";
	public static final String KEY_PUSH_IDS = "session.push_ids";
	public static final String KEY_SESSION_DATA = "session.session_data";
	public static final String KEY_DEVICE_INFO = "session.device_info";

	@NonNull
	public final ProfileStorage storage;
	/**
	 * These field values hold until load runs; enabled defaults to true both here and in load.
	 */
	public boolean enabled = true;
	@Nullable
	public String sessionId = null;
	public boolean paused = false;
	public boolean active = false;
	public long sessionStartMillis = 0L;
	@NonNull
	public JsonArrayView dataSource = JsonArrayWrapper.empty();
	@NonNull
	public JsonMap sessionData = JsonMapImpl.newEmpty();
	@Nullable
	public JsonMap deviceInfo = null;

	public SessionStateImpl(
			@NonNull final ProfileStorage storage)
	{
		this.storage = storage;
	}

	@Override
	public synchronized void load()
	{
		enabled = storage.getBoolean(KEY_ENABLED, true);
		sessionId = storage.getString(KEY_SESSION_ID, null);
		active = storage.getBoolean(KEY_ACTIVE, false);
		sessionStartMillis = storage.getLong(KEY_SESSION_START_MILLIS, 0L);
		// An absent array becomes an empty one, so the proxy in getDataSource always wraps an
		// array.
		dataSource = storage.getJsonArray(KEY_PUSH_IDS) != null ? storage.getJsonArray(KEY_PUSH_IDS) : JsonArrayWrapper.empty();
		sessionData = storage.getJsonMap(KEY_SESSION_DATA) != null ? storage.getJsonMap(KEY_SESSION_DATA) : JsonMapImpl.newEmpty();
		// Device info has no fallback and stays null when nothing is stored.
		deviceInfo = storage.getJsonMap(KEY_DEVICE_INFO);
	}

	@Override
	public synchronized boolean isEnabled()
	{
		return enabled;
	}

	@Override
	public synchronized void setEnabled(
			final boolean enabled)
	{
		this.enabled = enabled;
		storage.setBoolean(KEY_ENABLED, this.enabled);
	}

	@Nullable
	@Override
	public synchronized String getSessionId()
	{
		return sessionId;
	}

	@Override
	public synchronized void setSessionId(
			@Nullable final String sessionId)
	{
		this.sessionId = sessionId;
		storage.setString(KEY_SESSION_ID, this.sessionId);
	}

	@Override
	public synchronized boolean isPaused()
	{
		return paused;
	}

	@Override
	public synchronized boolean isActive()
	{
		return active;
	}

	@Override
	public synchronized void setStarted(
			final boolean active)
	{
		this.active = active;
		storage.setBoolean(KEY_ACTIVE, this.active);
	}

	@Override
	public synchronized void setSessionStartMillis(
			final long sessionStartMillis)
	{
		this.sessionStartMillis = sessionStartMillis;
		storage.setLong(KEY_SESSION_START_MILLIS, this.sessionStartMillis);
	}

	/**
	 * The push ids, which the caller changes in place: each add or remove through the view
	 * returned is stored again.
	 */
	@NonNull
	@Override
	public synchronized JsonArrayView getDataSource()
	{
		// Captures the current array; the proxy keeps writing this one even if a later load
		// replaces the field.
		final JsonArrayView pushIds = dataSource;
		return (JsonArrayView) Proxy.newProxyInstance(JsonArrayView.class.getClassLoader(),
				new Class<?>[] {JsonArrayView.class}, (proxy, method, args) -> {
					final Object result = method.invoke(pushIds, args);
					// Only calls whose name starts with add, or is exactly remove, rewrite the
					// array: an addObject call stores it, a length call does not. The rewrite does
					// not take this object's lock.
					if (method.getName().startsWith("add") || method.getName().equals("remove")) {
						storage.setJsonArray(KEY_PUSH_IDS, pushIds);
					}
					return result;
				});
	}

	@NonNull
	@Override
	public synchronized JsonMap getSessionData()
	{
		return sessionData;
	}

	@Override
	public synchronized void setSessionData(
			@NonNull final JsonMap sessionData)
	{
		// A null map is stored as an empty one, so getSessionData never returns null.
		this.sessionData = sessionData != null ? sessionData : JsonMapImpl.newEmpty();
		storage.setJsonMap(KEY_SESSION_DATA, this.sessionData);
	}

	@Nullable
	@Override
	public synchronized JsonMap getDeviceInfo()
	{
		return deviceInfo;
	}

	@Override
	public synchronized void setDeviceInfo(
			@Nullable final JsonMap deviceInfo)
	{
		this.deviceInfo = deviceInfo;
		storage.setJsonMap(KEY_DEVICE_INFO, this.deviceInfo);
	}
}
