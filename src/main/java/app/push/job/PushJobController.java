/*
 * Joins PushJobActions with the PushConfigProvider Dispatcher accessor and adds no members.
 */
package app.push.job;

import app.push.control.PushConfigProvider;

@SuppressWarnings("WeakerAccess")
public interface PushJobController
        extends PushJobActions,
                PushConfigProvider
{

}
