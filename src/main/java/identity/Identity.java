/*
 * Contract for an identity that always has an id and a limited flag.
 */
package identity;

import androidx.annotation.NonNull;

public interface Identity {

	@NonNull
	String getId();
	boolean isLimited();

}
