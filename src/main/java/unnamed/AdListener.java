package unnamed;

import java.util.Vector;

public interface AdListener {

	// [image, url, beacon, text], or empty when there is no ad
	public void adsReceived(Vector ads);

	public void adsReceivedError(int code);
}
