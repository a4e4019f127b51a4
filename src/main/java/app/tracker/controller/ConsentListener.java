/*
 * Callback contract for being handed the consent state after it changes.
 */
package app.tracker.controller;

import androidx.annotation.NonNull;

import app.consent.ConsentState;

public interface ConsentListener
{
    void onConsentChanged(@NonNull ConsentState state);
}
