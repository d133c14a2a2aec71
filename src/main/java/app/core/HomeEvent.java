package app.core;

/**
 * What the home screen is asked to do through the network monitor's recreateHome flow.
 */
public enum HomeEvent {
    RECREATE_HOME_ACTIVITY
}
