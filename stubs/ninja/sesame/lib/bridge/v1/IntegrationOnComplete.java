package ninja.sesame.lib.bridge.v1;

/**
 * Stand-in for the Sesame search bridge's integration callback (third-party SDK, not on any
 * registry), implemented by app.core.CompletionListener: told once an integration request ends,
 * with the flag the bridge reports.
 */
public interface IntegrationOnComplete {
    void onComplete(boolean isError);
}
