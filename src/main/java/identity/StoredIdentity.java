/*
 * Immutable IdentitySource holding an id, a token and a limited flag; create sets the flag from
 * AppUtils.hasManifestPermission using the app context and the token, and the getters return the
 * stored fields.
 */
package identity;

import android.content.Context;

import androidx.annotation.NonNull;

import app.util.AppUtils;

public final class StoredIdentity implements IdentitySource {

	public static IdentitySource create(Context app, String id, String limitedToken) {
		boolean limited = AppUtils.hasManifestPermission(app, limitedToken);
		return new StoredIdentity(id, limitedToken, limited);
	}

	public final String id;
	public final String token;
	public final boolean limited;

	/**
	 * The constructor takes the flag as given, so callers that skip create decide limited
	 * themselves.
	 */
	public StoredIdentity(String id, String token, boolean limited) {
		this.id = id;
		this.token = token;
		this.limited = limited;
	}

	@NonNull
	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public boolean isLimited() {
		return this.limited;
	}

}
