/*
 * Immutable Identity whose limited flag is fixed at creation; create derives it by passing the
 * token to Reflection.isClassAvailable.
 */
package identity;

import androidx.annotation.NonNull;

import app.util.Reflection;

public final class SimpleIdentity implements Identity {

	public static Identity create(String id, String token) {
		// The token is stored next to the derived flag, but getId and isLimited never read it.
		boolean limited = Reflection.isClassAvailable(token);
		return new SimpleIdentity(id, token, limited);
	}

	public final String id;
	public final String token;
	public final boolean limited;

	public SimpleIdentity(String id, String token, boolean limited) {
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
