/*
 * Like Identity, but the id may be null, per its annotation.
 */
package identity;

import androidx.annotation.Nullable;

public interface IdentitySource {
	@Nullable
	String getId();
	boolean isLimited();
}
