/*
 * Keeps identity flags, data and result maps, install and link times, identity links, push token
 * settings, the install attribution record and an instant app deeplink map, and the setters for
 * these also write them to profile storage under identity.* keys. The identity record, update
 * record, identity link and queue listener live only in fields: their setters never touch storage
 * and load never reads them. load() fills the stored fields, turning missing maps into empty ones
 * and a missing install record into the not-retrieved response. The install record also serves as
 * the token record, so both getters return one object.
 */
package app.profile.state;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.attribution.AttributionApi;
import app.deeplink.task.DeeplinkResponseSource;
import app.identity.IdentityRecord;
import app.json.JsonMap;
import app.json.JsonMapImpl;
import app.link.LinkApi;
import app.queue.QueueEntry;
import app.storage.ProfileStorage;
import app.token.TokenApi;
import app.update.UpdateRecord;
import com.kochava.tracker.attribution.internal.InstallAttributionResponse;

/**
 * Identity, link, token and install records over the profile storage.
 */
public final class IdentityStateImpl
		implements IdentityState
{
	public static final String KEY_ALLOWED = "identity.allowed";
	public static final String KEY_ACTIVE = "identity.active";
	public static final String KEY_PAYLOAD = "identity.payload";
	public static final String KEY_LINKED = "identity.linked";
	public static final String KEY_DATA = "identity.data";
	public static final String KEY_RESULT = "identity.result";
	public static final String KEY_INSTALL_TIME = "identity.install_time";
	public static final String KEY_LINK_TIME = "identity.link_time";
	public static final String KEY_IDENTITY_LINKS = "identity.identity_links";
	public static final String KEY_PUSH_TOKEN = "identity.push_token";
	public static final String KEY_PUSH_ENABLED = "identity.push_enabled";
	public static final String KEY_PUSH_TOKEN_SENT_TIME_MILLIS = "identity.push_token_sent_time";

	@NonNull
	public final ProfileStorage storage;
	/**
	 * Memory only, so it is null in each new instance until setIdentityRecord runs.
	 */
	@Nullable
	public IdentityRecord identityRecord = null;
	public boolean allowed = false;
	public boolean active = false;
	@Nullable
	public JsonMap payload = null;
	@Nullable
	public UpdateRecord updateRecord = null;
	public boolean linked = false;
	@Nullable
	public LinkApi identityLink = null;
	@Nullable
	public QueueEntry queueListener = null;
	public boolean ready = false;
	@NonNull
	public JsonMap data = JsonMapImpl.newEmpty();
	@NonNull
	public JsonMap result = JsonMapImpl.newEmpty();
	public long installTime = 0L;
	public long linkTime = 0L;
	@NonNull
	public JsonMap identityLinks = JsonMapImpl.newEmpty();
	@Nullable
	public String pushToken = null;
	/**
	 * Defaults to true both here and in load, so push counts as enabled until
	 * storePushEnabled(false) is stored.
	 */
	public boolean pushEnabled = true;
	public long pushTokenSentTimeMillis = 0L;

	public IdentityStateImpl(
			@NonNull final ProfileStorage storage)
	{
		this.storage = storage;
	}

	@Override
	public synchronized void load()
	{
		allowed = storage.getBoolean(KEY_ALLOWED, false);
		active = storage.getBoolean(KEY_ACTIVE, false);
		payload = storage.getJsonMap(KEY_PAYLOAD);
		linked = storage.getBoolean(KEY_LINKED, false);
		// The storage is read twice, once for the null test and once for the value. A missing map
		// becomes an empty one, so getData never returns null.
		data = storage.getJsonMap(KEY_DATA) != null ? storage.getJsonMap(KEY_DATA) : JsonMapImpl.newEmpty();
		result = storage.getJsonMap(KEY_RESULT) != null ? storage.getJsonMap(KEY_RESULT) : JsonMapImpl.newEmpty();
		installTime = storage.getLong(KEY_INSTALL_TIME, 0L);
		linkTime = storage.getLong(KEY_LINK_TIME, 0L);
		identityLinks = storage.getJsonMap(KEY_IDENTITY_LINKS) != null ? storage.getJsonMap(KEY_IDENTITY_LINKS) : JsonMapImpl.newEmpty();
		pushToken = storage.getString(KEY_PUSH_TOKEN, null);
		pushEnabled = storage.getBoolean(KEY_PUSH_ENABLED, true);
		pushTokenSentTimeMillis = storage.getLong(KEY_PUSH_TOKEN_SENT_TIME_MILLIS, 0L);
		// A stored map is rebuilt with InstallAttributionResponse.fromJson. Without one, the
		// not-retrieved response is used, so installRecord stays non-null.
		final JsonMap record = storage.getJsonMap(KEY_INSTALL_RECORD);
		installRecord = record != null ? InstallAttributionResponse.fromJson(record) : InstallAttributionResponse.notRetrieved();
		// Kept as the raw response map taken from the source, null when none is stored.
		instantAppDeeplink = storage.getJsonMap(KEY_INSTANT_APP_DEEPLINK);
	}

	@Nullable
	@Override
	public synchronized IdentityRecord getIdentityRecord()
	{
		return identityRecord;
	}

	@Override
	public synchronized void setIdentityRecord(
			@Nullable final IdentityRecord identityRecord)
	{
		// Not written to storage, and load leaves it as it is.
		this.identityRecord = identityRecord;
	}

	@Override
	public synchronized boolean isAllowed()
	{
		return allowed;
	}

	@Override
	public synchronized void setAllowed(
			final boolean allowed)
	{
		this.allowed = allowed;
		storage.setBoolean(KEY_ALLOWED, this.allowed);
	}

	@Override
	public synchronized boolean isActive()
	{
		return active;
	}

	@Override
	public synchronized void setActive(
			final boolean active)
	{
		this.active = active;
		storage.setBoolean(KEY_ACTIVE, this.active);
	}

	@Nullable
	@Override
	public synchronized JsonMap getPayload()
	{
		return payload;
	}

	@Override
	public synchronized void setPayload(
			@Nullable final JsonMap payload)
	{
		this.payload = payload;
		storage.setJsonMap(KEY_PAYLOAD, this.payload);
	}

	@Nullable
	@Override
	public synchronized UpdateRecord getUpdateRecord()
	{
		return updateRecord;
	}

	@Override
	public synchronized void setUpdateRecord(
			@Nullable final UpdateRecord updateRecord)
	{
		// Memory only, like the identity record, so a new instance starts with null.
		this.updateRecord = updateRecord;
	}

	@Override
	public synchronized boolean isLinked()
	{
		return linked;
	}

	@Override
	public synchronized void setLinked(
			final boolean linked)
	{
		this.linked = linked;
		storage.setBoolean(KEY_LINKED, this.linked);
	}

	@Nullable
	@Override
	public synchronized LinkApi getIdentityLink()
	{
		return identityLink;
	}

	@Override
	public synchronized void setIdentityLink(
			@Nullable final LinkApi identityLink)
	{
		// Memory only, and load does not restore it.
		this.identityLink = identityLink;
	}

	@Nullable
	@Override
	public synchronized QueueEntry getQueueListener()
	{
		return queueListener;
	}

	@Override
	public synchronized void setQueueListener(
			@Nullable final QueueEntry queueListener)
	{
		// Memory only, and load does not restore it.
		this.queueListener = queueListener;
	}

	@Override
	public synchronized boolean isReady()
	{
		return ready;
	}

	@NonNull
	@Override
	public synchronized JsonMap getData()
	{
		return data;
	}

	@Override
	public synchronized void setData(
			@Nullable final JsonMap data)
	{
		// Null turns into an empty map, and that empty map is what gets stored, so a later load
		// reads an empty map back rather than falling to its own default.
		this.data = data != null ? data : JsonMapImpl.newEmpty();
		storage.setJsonMap(KEY_DATA, this.data);
	}

	@NonNull
	@Override
	public synchronized JsonMap getResult()
	{
		return result;
	}

	@Override
	public synchronized void setResult(
			@Nullable final JsonMap result)
	{
		this.result = result != null ? result : JsonMapImpl.newEmpty();
		storage.setJsonMap(KEY_RESULT, this.result);
	}

	@Override
	public synchronized long getInstallTime()
	{
		return installTime;
	}

	@Override
	public synchronized void setInstallTimeMillis(
			final long installTime)
	{
		// Stored under identity.install_time, separate from InstallStateImpl's
		// install.install_time. 0, the load default, means none is recorded.
		this.installTime = installTime;
		storage.setLong(KEY_INSTALL_TIME, this.installTime);
	}

	@Override
	public synchronized long getLinkTime()
	{
		return linkTime;
	}

	@Override
	public synchronized void setLinkTime(
			final long linkTime)
	{
		this.linkTime = linkTime;
		storage.setLong(KEY_LINK_TIME, this.linkTime);
	}

	@NonNull
	@Override
	public synchronized JsonMap getIdentityLinks()
	{
		return identityLinks;
	}

	@Override
	public synchronized void setIdentityLinks(
			@NonNull final JsonMap identityLinks)
	{
		// Guards against null even though the parameter is marked non-null. A null argument stores
		// an empty map.
		this.identityLinks = identityLinks != null ? identityLinks : JsonMapImpl.newEmpty();
		storage.setJsonMap(KEY_IDENTITY_LINKS, this.identityLinks);
	}

	@Nullable
	@Override
	public synchronized String getPushToken()
	{
		return pushToken;
	}

	@Override
	public synchronized void storePushToken(
			@Nullable final String pushToken)
	{
		this.pushToken = pushToken;
		storage.setString(KEY_PUSH_TOKEN, this.pushToken);
	}

	@Override
	public synchronized boolean isPushEnabled()
	{
		return pushEnabled;
	}

	@Override
	public synchronized void storePushEnabled(
			final boolean pushEnabled)
	{
		this.pushEnabled = pushEnabled;
		storage.setBoolean(KEY_PUSH_ENABLED, this.pushEnabled);
	}

	@Override
	public synchronized long getPushTokenSentTimeMillis()
	{
		return pushTokenSentTimeMillis;
	}

	@Override
	public synchronized void setPushTokenSentTimeMillis(
			final long pushTokenSentTimeMillis)
	{
		this.pushTokenSentTimeMillis = pushTokenSentTimeMillis;
		storage.setLong(KEY_PUSH_TOKEN_SENT_TIME_MILLIS, this.pushTokenSentTimeMillis);
	}

	public static final String KEY_INSTALL_RECORD = "identity.install_record";
	public static final String KEY_INSTANT_APP_DEEPLINK = "identity.instant_app_deeplink";

	/**
	 * The install attribution; also the token record the deeplink job reads.
	 */
	@NonNull
	public AttributionApi installRecord = InstallAttributionResponse.notRetrieved();

	@Nullable
	public JsonMap instantAppDeeplink = null;

	@NonNull
	@Override
	public synchronized AttributionApi getInstallRecord()
	{
		return installRecord;
	}

	@Override
	public synchronized void setInstallRecord(
			@Nullable final AttributionApi installRecord)
	{
		this.installRecord = installRecord != null ? installRecord : InstallAttributionResponse.notRetrieved();
		// Stores the record's toJson form, which load passes back to fromJson. Null becomes the
		// not-retrieved response, which is stored in that form too.
		storage.setJsonMap(KEY_INSTALL_RECORD, this.installRecord.toJson());
	}

	@NonNull
	@Override
	public synchronized TokenApi getTokenRecord()
	{
		// Returns the install record object itself. This compiles only because AttributionApi is a
		// TokenApi, so any change to that type relation breaks this getter.
		return installRecord;
	}

	@Override
	public synchronized void setTokenRecord(
			@Nullable final TokenApi tokenRecord)
	{
		// Only a token that is also an AttributionApi replaces the install record. Any other
		// token, and null, which fails instanceof, leaves the record unchanged.
		if (tokenRecord instanceof AttributionApi) {
			setInstallRecord((AttributionApi) tokenRecord);
		}
	}

	@Override
	public synchronized void setInstantAppDeeplink(
			@Nullable final DeeplinkResponseSource instantAppDeeplink)
	{
		// Only the source's response map is kept. Null clears both the field and the stored map.
		this.instantAppDeeplink = instantAppDeeplink != null ? instantAppDeeplink.getResponse() : null;
		storage.setJsonMap(KEY_INSTANT_APP_DEEPLINK, this.instantAppDeeplink);
	}
}
