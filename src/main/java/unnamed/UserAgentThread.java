/*
 * Runs AdLoader.fetchUserAgent for one loader on its own thread.
 */
package unnamed;

final class UserAgentThread extends Thread {

	private AdLoader loader;

	UserAgentThread(AdLoader loader) {
		this.loader = loader;
	}

	public void run() {
		AdLoader.fetchUserAgent(loader);
	}
}
