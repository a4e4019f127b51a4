/*
 * Declares the install-level profile values: app guid, install and update times, ids, user agent,
 * launch count, referrer and the first-launch flags. Each default method forwards to one abstract
 * getter, so only the abstract members need implementing.
 */
package app.profile.state;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.json.JsonMap;

public interface InstallState
		extends StateBase
{
	@NonNull
	String getAppGuid();

	boolean isFirstLaunch();

	void setFirstLaunch(
			final boolean isFirstLaunch);

	void setAppVersion(
			@Nullable final String appVersion);

	void setUpdateTime(
			final long updateTime);

	void setInstallTime(
			final long installTime);

	boolean isInstalled();

	@Nullable
	String getInstallId();

	void setInstallId(
			@Nullable final String installId);

	long getInstallTime();

	long getUpdateTime();

	@Nullable
	String getUserAgent();

	void setUserAgent(
			@Nullable final String userAgent);

	void setDeviceId(
			@Nullable final String deviceId);

	@Nullable
	String getDeviceId();

	@Nullable
	String getCustomDeviceId();

	/**
	 * Launch count, the count every payload carries.
	 */
	long getCount();

	@Nullable
	String getInstantAppIdOverride();

	/**
	 * The gathered install referrer, null before it was gathered.
	 */
	@Nullable
	JsonMap getInstallReferrer();

	void setInstallReferrer(
			@Nullable final JsonMap installReferrer);

	@NonNull
	default String getGuid()
	{
		// Only forwards, so getGuid and getAppGuid can never return different values.
		return getAppGuid();
	}

	default boolean hasFirstLaunch()
	{
		// Reads the same value as isFirstLaunch, not the stored flag that wasFirstLaunch returns.
		return isFirstLaunch();
	}

	/**
	 * The stored flag setFirstLaunch() keeps, where isFirstLaunch() tells this install's first launch.
	 */
	boolean wasFirstLaunch();

	@Nullable
	default String getKochavaId()
	{
		// Returns the device id unchanged, so both names read the value setDeviceId stores.
		return getDeviceId();
	}

	@Nullable
	default String getCustomId()
	{
		// Forwards to getCustomDeviceId, which has no setter here.
		return getCustomDeviceId();
	}
}
