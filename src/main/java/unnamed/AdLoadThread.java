/*
 * Runs AdLoader.requestAds for one loader on its own thread.
 */
package unnamed;

final class AdLoadThread extends Thread {

	private AdLoader loader;

	AdLoadThread(AdLoader loader) {
		this.loader = loader;
	}

	public void run() {
		AdLoader.requestAds(loader);
	}
}
