package app.profile.state;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.attribution.AttributionApi;
import app.identity.IdentityRecord;
import app.json.JsonMapApi;
import app.link.LinkApi;
import app.queue.QueueEntry;
import app.token.TokenApi;
import app.update.UpdateRecord;

/**
 * Persisted identity, link, token and install records, loaded from the shared profile storage. It
 * is one of the states passed to restore() when the profile is already installed.
 */
public interface IdentityState
		extends StateBase
{
	void setSystemRecord(
			@Nullable final IdentityRecord identityRecord);

	/**
	 * May be null when no record has been set.
	 */
	@Nullable
	IdentityRecord getIdentityRecord();

	boolean isAllowed();

	boolean isActive();

	void setPayload(
			@Nullable final JsonMapApi payload);

	@Nullable
	JsonMapApi getPayload();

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
			@Nullable final JsonMapApi dataSourceBox);

	/**
	 * Never null, unlike getPayload(), so callers need no null check.
	 */
	@NonNull
	JsonMapApi getData();

	void setResult(
			@Nullable final JsonMapApi resultDataSourceBox);

	/**
	 * Never null, even when setResult() was given null.
	 */
	@NonNull
	JsonMapApi getResult();

	void setIdentityLink(
			@Nullable final LinkApi identityLink);

	@Nullable
	TokenApi getTokenRecord();

	void setTokenRecord(
			@Nullable final TokenApi rtbData);

	@Nullable
	AttributionApi getInstallRecord();

	void setInstallRecord(
			@Nullable final AttributionApi installRecord);

	/**
	 * Time in milliseconds. Pairs with getInstallTime().
	 */
	void setInstallTimeMillis(
			final long installTimeMillis);

	long getInstallTime();

	/**
	 * Pairs with setLinkTime(), in the same units.
	 */
	long getLinkTime();

	void setLinkTime(
			final long linkTime);
}
