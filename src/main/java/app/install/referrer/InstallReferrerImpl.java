/*
 * Gathers the install referrer once per instance on a background thread. It binds the platform's
 * referrer service, makes one binder call and turns the reply bundle into string fields. The
 * retrieving flag stops a second start. finish publishes the result under the instance lock and
 * posts updateInstall(false) on the main thread to each listener registered at that moment.
 * Readers use the synchronized isGathered and getData, and getData hands out a copy.
 */
package app.install.referrer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import app.dispatch.Dispatcher;
import app.json.JsonMap;
import app.json.JsonMapImpl;
import app.tracker.controller.InstallUpdater;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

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
    /**
     * Stays empty until finish replaces it with the gathered result.
     */
    @NonNull
    public JsonMap data = JsonMapImpl.newEmpty();
    public boolean gathered = false;
    /**
     * Set once and never cleared, so retrieve starts at most one gathering per instance, even
     * after it has finished.
     */
    public boolean retrieving = false;

    public static final String SERVICE_ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
    public static final String SERVICE_PACKAGE = "com.android.vending";
    public static final String SERVICE_DESCRIPTOR = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";

    public InstallReferrerImpl(@NonNull final Context context, @NonNull final Dispatcher dispatcher)
    {
        this.context = context;
        this.dispatcher = dispatcher;
    }

    /**
     * Gathers once, in the background: binds the Play Store's referrer service and asks it for
     * the referrer; where the service is missing or does not answer in time, records
     * {"status":"unavailable"}. Then the listeners are told updateInstall(false) on the main thread.
     */
    @Override
    public synchronized void retrieve()
    {
        if (retrieving) {
            return;
        }
        retrieving = true;
        dispatcher.executeInBackground(new Runnable() {
            @Override
            public void run() {finish(gather());}
        });
    }

    @NonNull
    public JsonMap gather()
    {
        final JsonMap result = JsonMapImpl.newEmpty();
        // The result starts as unavailable; only a reply bundle from ask replaces the status,
        // through putAll.
        result.putString("status", "unavailable");
        final Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        // When no service answers this intent, binding is skipped and unavailable is returned at
        // once.
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            return result;
        }
        // A one-slot queue hands the binder from the connection callback to this waiting thread.
        final BlockingQueue<IBinder> connected = new ArrayBlockingQueue<>(1);
        final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName name, final IBinder service)
            {
                if (service != null) {
                    connected.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(final ComponentName name) {}
        };
        try {
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return result;
            }
            // Waits at most 10 seconds; a timeout gives null and leaves the status unavailable.
            final IBinder service = connected.poll(10, TimeUnit.SECONDS);
            if (service != null) {
                result.putAll(ask(service));
            }
        } catch (final Exception ignored) {
            // Unavailable.
        } finally {
            try {
                // Unbinding happens on every path after the bind attempt, including a refused
                // bind; its own exception is ignored.
                context.unbindService(connection);
            } catch (final Exception ignored) {
                // Was not bound.
            }
        }
        return result;
    }

    /**
     * Asks the bound service for this package's referrer bundle.
     */
    @NonNull
    public JsonMap ask(@NonNull final IBinder service) throws RemoteException
    {
        final Parcel request = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            final Bundle args = new Bundle();
            args.putString("package_name", context.getPackageName());
            request.writeInterfaceToken(SERVICE_DESCRIPTOR);
            // A 1 marks that a non-null Parcelable follows, as in the standard AIDL encoding of a
            // Bundle argument.
            request.writeInt(1);
            args.writeToParcel(request, 0);
            service.transact(IBinder.FIRST_CALL_TRANSACTION, request, reply, 0);
            // A remote exception in the reply is rethrown here and lands in gather's catch, which
            // keeps unavailable.
            reply.readException();
            final Bundle answer = reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
            final JsonMap referrer = JsonMapImpl.newEmpty();
            if (answer != null) {
                for (final String key : answer.keySet()) {
                    // Every value is stored as its String.valueOf form, so a null value becomes
                    // "null".
                    referrer.putString(key, String.valueOf(answer.get(key)));
                }
                // With no bundle an empty map comes back, which leaves gather's unavailable status
                // in place.
                referrer.putString("status", "ok");
            }
            return referrer;
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    public void finish(@NonNull final JsonMap result)
    {
        final List<InstallUpdater> told;
        synchronized (this) {
            data = result;
            gathered = true;
            // The listener list is copied under the lock so the callbacks are posted outside it; a
            // listener added after this copy is not told.
            told = new ArrayList<>(listeners);
        }
        for (final InstallUpdater listener : told) {
            dispatcher.postToMain(new Runnable() {
                @Override
                public void run() {listener.updateInstall(false);}
            });
        }
    }

    @Override
    public synchronized boolean isGathered() {return gathered;}

    @NonNull
    @Override
    public synchronized JsonMap getData() {return data.copy();}

    @Override
    public synchronized void addListener(@NonNull final InstallUpdater listener) {listeners.add(listener);}
}
