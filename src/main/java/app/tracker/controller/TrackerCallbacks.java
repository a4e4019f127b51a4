package app.tracker.controller;

import app.sdk.tracker.install.internal.InstallAttributionProvider;
import app.deeplink.task.DeeplinkScheduler;
import app.identity.IdentityListener;
import app.push.dispatch.PushDispatchController;
import app.push.job.PushJobController;

/**
 * Definition of the callbacks provided by the tracker controller.
 */
public interface TrackerCallbacks
        extends IdentityListener, InstallAttributionProvider, DeeplinkScheduler, PushDispatchController, PushJobController {}
