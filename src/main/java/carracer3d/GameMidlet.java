/*
 * Creates one GameScreen on the first start, makes it current and starts its loop; pausing or
 * destroying only clears the screen's running flag.
 */
package carracer3d;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet {

	private GameScreen gameScreen;

	protected void startApp() {
		if (gameScreen == null)
			gameScreen = new GameScreen(this);
		Display.getDisplay(this).setCurrent(gameScreen);
		gameScreen.start();
	}

	protected void pauseApp() {
		gameScreen.stop();
	}

	protected void destroyApp(boolean unconditional) {
		gameScreen.stop();
	}
}
