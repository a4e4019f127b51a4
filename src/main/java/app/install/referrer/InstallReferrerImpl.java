package app.install.referrer;

import android.content.Context;

import androidx.annotation.NonNull;

import app.dispatch.Dispatcher;
import app.json.JsonMap;
import app.json.JsonMapImpl;
import app.tracker.controller.InstallUpdater;

import java.util.ArrayList;
import java.util.List;

/**
 * The install referrer, gathered once in the background.
 */
public final class InstallReferrerImpl
        implements InstallReferrer
{
    @NonNull
    public final Context context;
    @NonNull
    public final Dispatcher dispatcher;
    @NonNull
    public final List<InstallUpdater> listeners = new ArrayList<>();
    @NonNull
    public JsonMap data = JsonMapImpl.newEmpty();
    public boolean gathered = false;

    public InstallReferrerImpl(@NonNull final Context context, @NonNull final Dispatcher dispatcher)
    {
        this.context = context;
        this.dispatcher = dispatcher;
    }

    @Override
    public synchronized void retrieve()
    {
        // TODO(issue 5): once, in the background: bind the Play Store's referrer service; where it
        //  can't be reached set data {"status":"unavailable"}; set gathered and tell the listeners
        //  updateInstall(false).
    }

    @Override
    public synchronized boolean isGathered() {return gathered;}

    @NonNull
    @Override
    public synchronized JsonMap getData() {return data.copy();}

    @Override
    public synchronized void addListener(@NonNull final InstallUpdater listener) {listeners.add(listener);}
}
