/*
 * Holds install facts (app guid, first-launch flags, version, update and install times, ids, user
 * agent, a launch count, an instant app id override and the install referrer), and setters also
 * write them to profile storage under install.* keys. load() reads every field, makes the app guid
 * and device id when they are missing, and adds one to the stored launch count, so it is meant to
 * run once per instance before the getters. There are two first-launch answers: isFirstLaunch
 * reports whether this instance made the guid, and wasFirstLaunch reports the stored flag.
 */
package app.profile.state;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.json.JsonMap;
import app.storage.ProfileStorage;
import java.util.UUID;

/**
 * Install facts over the profile storage.
 */
public final class InstallStateImpl
		implements InstallState
{
	public static final String KEY_APP_GUID = "install.app_guid";
	public static final String KEY_FIRST_LAUNCH = "install.first_launch";
	public static final String KEY_APP_VERSION = "install.app_version";
	public static final String KEY_UPDATE_TIME = "install.update_time";
	public static final String KEY_INSTALL_TIME = "install.install_time";
	public static final String KEY_INSTALL_ID = "install.install_id";
	public static final String KEY_USER_AGENT = "install.user_agent";
	public static final String KEY_DEVICE_ID = "install.device_id";
	public static final String KEY_CUSTOM_DEVICE_ID = "install.custom_device_id";
	public static final String KEY_COUNT = "install.count";
	public static final String KEY_INSTANT_APP_ID_OVERRIDE = "install.instant_app_id_override";
	public static final String KEY_INSTALL_REFERRER = "install.install_referrer";

	@NonNull
	public final ProfileStorage storage;
	@NonNull
	public String appGuid = "";
	/**
	 * Default true, as in load, so storage without the key reads as a first launch.
	 */
	public boolean firstLaunch = true;
	/**
	 * True in the launch that made the app guid; firstLaunch is the stored flag set by setFirstLaunch.
	 */
	public boolean firstLoad = false;
	@Nullable
	public String appVersion = null;
	public long updateTime = 0L;
	public long installTime = 0L;
	@Nullable
	public String installId = null;
	@Nullable
	public String userAgent = null;
	@Nullable
	public String deviceId = null;
	@Nullable
	public String customDeviceId = null;
	/**
	 * Launch count. Each load() adds one and stores the result.
	 */
	public long count = 0L;
	@Nullable
	public String instantAppIdOverride = null;
	@Nullable
	public JsonMap installReferrer = null;

	public InstallStateImpl(
			@NonNull final ProfileStorage storage,
			final long startMillis)
	{
		this.storage = storage;
	}

	@Override
	public synchronized void load()
	{
		appGuid = storage.getString(KEY_APP_GUID, "");
		firstLaunch = storage.getBoolean(KEY_FIRST_LAUNCH, true);
		appVersion = storage.getString(KEY_APP_VERSION, null);
		updateTime = storage.getLong(KEY_UPDATE_TIME, 0L);
		installTime = storage.getLong(KEY_INSTALL_TIME, 0L);
		installId = storage.getString(KEY_INSTALL_ID, null);
		userAgent = storage.getString(KEY_USER_AGENT, null);
		deviceId = storage.getString(KEY_DEVICE_ID, null);
		customDeviceId = storage.getString(KEY_CUSTOM_DEVICE_ID, null);
		count = storage.getLong(KEY_COUNT, 0L);
		instantAppIdOverride = storage.getString(KEY_INSTANT_APP_ID_OVERRIDE, null);
		installReferrer = storage.getJsonMap(KEY_INSTALL_REFERRER);
		// A first load makes the app guid; every load counts one launch.
		if (appGuid.isEmpty()) {
			// The guid is written straight to storage, not through a setter. firstLoad is set only
			// here, so it stays false in any instance whose load found a stored guid.
			appGuid = UUID.randomUUID().toString();
			storage.setString(KEY_APP_GUID, appGuid);
			firstLoad = true;
			// A newly made guid always resets the stored flag to true, even if storage held false
			// under KEY_FIRST_LAUNCH.
			setFirstLaunch(true);
		}
		// The device id the payloads and click urls carry is made once too.
		if (deviceId == null) {
			// Removing the dashes leaves 32 hex characters, e.g.
			// 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567e89b12d3a456426614174000. Once
			// stored, later loads find it and keep it.
			setDeviceId(UUID.randomUUID().toString().replace("-", ""));
		}
		// Runs after the guid and device id, so a first load over empty storage stores 1. Calling
		// load twice on one instance counts two launches, e.g. a stored 4 becomes 6.
		setCount(count + 1);
	}

	@NonNull
	@Override
	public synchronized String getAppGuid()
	{
		return appGuid;
	}

	@Override
	public synchronized boolean isFirstLaunch()
	{
		// Returns firstLoad, not the stored flag: it is true only in the instance whose load made
		// the guid, and it is not affected by setFirstLaunch.
		return firstLoad;
	}

	@Override
	public synchronized boolean wasFirstLaunch()
	{
		// The stored flag. It is true by default and after a guid is made, and stays true until
		// setFirstLaunch(false) is called.
		return firstLaunch;
	}

	@Override
	public synchronized void setFirstLaunch(
			final boolean firstLaunch)
	{
		this.firstLaunch = firstLaunch;
		storage.setBoolean(KEY_FIRST_LAUNCH, this.firstLaunch);
	}

	@Override
	public synchronized void setAppVersion(
			@Nullable final String appVersion)
	{
		this.appVersion = appVersion;
		storage.setString(KEY_APP_VERSION, this.appVersion);
	}

	@Override
	public synchronized long getUpdateTime()
	{
		return updateTime;
	}

	@Override
	public synchronized void setUpdateTime(
			final long updateTime)
	{
		this.updateTime = updateTime;
		storage.setLong(KEY_UPDATE_TIME, this.updateTime);
	}

	@Override
	public synchronized long getInstallTime()
	{
		return installTime;
	}

	@Override
	public synchronized void setInstallTime(
			final long installTime)
	{
		this.installTime = installTime;
		storage.setLong(KEY_INSTALL_TIME, this.installTime);
	}

	@Nullable
	@Override
	public synchronized String getInstallId()
	{
		return installId;
	}

	@Override
	public synchronized void setInstallId(
			@Nullable final String installId)
	{
		this.installId = installId;
		storage.setString(KEY_INSTALL_ID, this.installId);
	}

	@Nullable
	@Override
	public synchronized String getUserAgent()
	{
		return userAgent;
	}

	@Override
	public synchronized void setUserAgent(
			@Nullable final String userAgent)
	{
		this.userAgent = userAgent;
		storage.setString(KEY_USER_AGENT, this.userAgent);
	}

	@Nullable
	@Override
	public synchronized String getDeviceId()
	{
		return deviceId;
	}

	@Override
	public synchronized void setDeviceId(
			@Nullable final String deviceId)
	{
		this.deviceId = deviceId;
		storage.setString(KEY_DEVICE_ID, this.deviceId);
	}

	@Nullable
	@Override
	public synchronized String getCustomDeviceId()
	{
		return customDeviceId;
	}

	@Override
	public synchronized long getCount()
	{
		return count;
	}

	public synchronized void setCount(
			final long count)
	{
		this.count = count;
		storage.setLong(KEY_COUNT, this.count);
	}

	@Nullable
	@Override
	public synchronized String getInstantAppIdOverride()
	{
		return instantAppIdOverride;
	}

	@Nullable
	@Override
	public synchronized JsonMap getInstallReferrer()
	{
		return installReferrer;
	}

	@Override
	public synchronized void setInstallReferrer(
			@Nullable final JsonMap installReferrer)
	{
		this.installReferrer = installReferrer;
		storage.setJsonMap(KEY_INSTALL_REFERRER, this.installReferrer);
	}

	/**
	 * The test is strictly greater than zero, so a zero or negative stored time counts as not
	 * installed.
	 */
	@Override
	public synchronized boolean isInstalled()
	{
		// An install time is recorded once an install was sent.
		return installTime > 0;
	}
}
