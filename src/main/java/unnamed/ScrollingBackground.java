/*
 * Alternates two full-screen backgrounds. Each one is cut from an image scaled to twice the screen
 * width, which gives two frames. loadImages must run before createSprites. update steps frames on
 * every third call, and paint draws whichever sprite is currently showing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import carracer3d.GameScreen;
import carracer3d.ImageScaler;

public final class ScrollingBackground {

	private GameScreen gameScreen;
	private Sprite sprite1, sprite2;
	private Image backgroundImage1, backgroundImage2;
	private int frameCounter, frameSequence[] = { 1, 0 };
	private boolean showFirst = true, showSecond = false;

	// initialize parent screen object
	public ScrollingBackground(GameScreen gameScreen) {
		this.gameScreen = gameScreen;
	}

	// load and scale background images
	public final void loadImages() {
		try {
			// The width is doubled so that each half-width frame spans the screen exactly.
			int width = 2 * gameScreen.screenWidth, height = gameScreen.screenHeight;
			backgroundImage1 = ImageScaler.scale(
					Image.createImage("/res/items/backgrounds/1.png"), width, height);

			backgroundImage2 = ImageScaler.scale(
					Image.createImage("/res/items/backgrounds/2.png"), width, height);
		} catch (Exception ex) {
			System.out.println("Exception in loading Background " + ex);
		}
	}

	public final void createSprites() {
		sprite1 = new Sprite(backgroundImage1, backgroundImage1.getWidth() / 2,
				backgroundImage1.getHeight());
		sprite2 = new Sprite(backgroundImage2, backgroundImage2.getWidth() / 2,
				backgroundImage2.getHeight());

		sprite1.setFrameSequence(frameSequence);
		sprite2.setFrameSequence(frameSequence);
	}

	public final void paint(Graphics g) {
		if (showFirst)
			sprite1.paint(g);

		if (showSecond)
			sprite2.paint(g);
	}

	public final void update() {
		// getFrame returns the index into the {1, 0} sequence, so control passes to the other
		// sprite when the stepped sprite lands on index 1. At counter 0 the first sprite steps to
		// index 1 and hands over. At 3 the second sprite does the same. At 6 the first sprite
		// wraps back to 0 and stays shown. At 9 it hands over again.
		if (frameCounter % 3 == 0) {
			// Animate two backgrounds by showing it one after another
			if (showFirst) {
				sprite1.nextFrame();
				if (sprite1.getFrame() > 0) {
					showFirst = false;
					showSecond = true;
				}
			} else if (showSecond) {
				sprite2.nextFrame();
				if (sprite2.getFrame() > 0) {
					showFirst = true;
					showSecond = false;
				}
			}
		}
		frameCounter++;
	}
}
