/*
 * Abstract listener a subclass implements to receive either a loaded AdManager or a failure error
 * code.
 */
package app.ads;

public abstract class AdListener {

    public boolean active = false;
    public String tapHint = "tap position";

    public abstract void onLoaded(AdManager ad);

    public abstract void onFailure(String errorCode);
}
