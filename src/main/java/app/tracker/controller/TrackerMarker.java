/*
 * Empty marker interface that declares no methods of its own.
 */
package app.tracker.controller;

public interface TrackerMarker {}
