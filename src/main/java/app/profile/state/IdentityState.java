/*
 * Declares how identity-level profile values are read and written: the identity, update, link,
 * token and install records, the payload, data and result maps, the push token with its sent time,
 * and the allowed, active and linked flags. Implementations supply the abstract accessors. Each
 * default method is another name that forwards to one of them, so a pair such as getIdentityMap
 * and getData always reads the same stored value. Two defaults turn a stored time into a flag and
 * count any value above 0 as set.
 */
package app.profile.state;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.attribution.AttributionApi;
import app.deeplink.task.DeeplinkResponseSource;
import app.identity.IdentityRecord;
import app.json.JsonMap;
import app.link.LinkApi;
import app.queue.QueueEntry;
import app.token.TokenApi;
import app.update.UpdateRecord;

public interface IdentityState
		extends StateBase
{
	void setIdentityRecord(
			@Nullable final IdentityRecord identityRecord);

	@Nullable
	IdentityRecord getIdentityRecord();

	boolean isAllowed();

	boolean isActive();

	void setPayload(
			@Nullable final JsonMap payload);

	@Nullable
	JsonMap getPayload();

	void setUpdateRecord(
			@Nullable final UpdateRecord record);

	@Nullable
	UpdateRecord getUpdateRecord();

	void setLinked(
			final boolean isLinked);

	void setActive(
			final boolean isActive);

	boolean isLinked();

	@Nullable
	LinkApi getIdentityLink();

	void setQueueListener(
			@Nullable final QueueEntry queueEntry);

	@Nullable
	QueueEntry getQueueListener();

	boolean isReady();

	void setData(
			@Nullable final JsonMap data);

	@NonNull
	JsonMap getData();

	void setResult(
			@Nullable final JsonMap result);

	@NonNull
	JsonMap getResult();

	void setIdentityLink(
			@Nullable final LinkApi identityLink);

	@Nullable
	TokenApi getTokenRecord();

	void setTokenRecord(
			@Nullable final TokenApi tokenRecord);

	@Nullable
	AttributionApi getInstallRecord();

	void setInstallRecord(
			@Nullable final AttributionApi installRecord);

	void setInstallTimeMillis(
			final long installTimeMillis);

	long getInstallTime();

	long getLinkTime();

	void setLinkTime(
			final long linkTime);

	void setAllowed(
			final boolean isAllowed);

	/**
	 * The identity links by name, never null.
	 */
	@NonNull
	JsonMap getIdentityLinks();

	void setIdentityLinks(
			@NonNull final JsonMap identityLinks);

	@Nullable
	String getPushToken();

	void storePushToken(
			@Nullable final String pushToken);

	boolean isPushEnabled();

	void storePushEnabled(
			final boolean pushEnabled);

	/**
	 * 0 when the stored token was not sent.
	 */
	long getPushTokenSentTimeMillis();

	void setPushTokenSentTimeMillis(
			final long sentTimeMillis);

	void setInstantAppDeeplink(
			@Nullable final DeeplinkResponseSource instantAppDeeplink);

	/**
	 * True once the install was sent, which records the install time.
	 */
	default boolean isInstalled()
	{
		// Any time above 0 counts, so 0 or a negative value reads as not installed, and storing 0
		// again turns this back to false.
		return getInstallTime() > 0;
	}

	default boolean isPushTokenSent()
	{
		// Uses the same rule as isInstalled: a sent time of 0 or below reads as not sent, so
		// writing 0 through setPushTokenSentTimeMillis makes this false again.
		return getPushTokenSentTimeMillis() > 0;
	}

	default long getInstallDate()
	{
		return getInstallTime();
	}

	/**
	 * Only forwards, so an implementation needs just setInstallTimeMillis, and both setter names
	 * write the single value that getInstallTime and getInstallDate return.
	 */
	default void setInstallTime(
			final long installTimeMillis)
	{
		setInstallTimeMillis(installTimeMillis);
	}

	default void setAttribution(
			@Nullable final AttributionApi installRecord)
	{
		// Attribution and install record are one stored value, so a write through either setter
		// replaces what getInstallRecord returns.
		setInstallRecord(installRecord);
	}

	/**
	 * The custom identities, kept as the data.
	 */
	@NonNull
	default JsonMap getIdentityMap()
	{
		// getIdentityMap and getData share one map, so a write through saveIdentityMap or setData
		// changes what both return.
		return getData();
	}

	default void saveIdentityMap(
			@NonNull final JsonMap identityMap)
	{
		// Narrows setData's contract to a non-null map; clearing the data to null goes through
		// setData directly.
		setData(identityMap);
	}

	default boolean isAttributionEnabled()
	{
		// Follows the same flag that setAllowed writes, so there is no separate attribution
		// switch.
		return isAllowed();
	}

	/**
	 * The state data the app merges in, kept as the result.
	 */
	@NonNull
	default JsonMap getStateData()
	{
		// Shares storage with getResult, so any caller of setResult also overwrites the state
		// data.
		return getResult();
	}

	default void setStateData(
			@NonNull final JsonMap stateData)
	{
		setResult(stateData);
	}
}
