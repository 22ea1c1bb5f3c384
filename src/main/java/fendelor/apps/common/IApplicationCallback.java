package fendelor.apps.common;

/**
 * Application listeners implementing this get Application.fireApplicationCallback: reason 1 track
 * opened, 2 track closed, 3 recording started, 4 recording stopped.
 */
public interface IApplicationCallback {
	public void onApplicationChanged(int reason, Object context);
}
