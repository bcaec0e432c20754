/*
 * Animates a balloon sprite cut from a 32-frame strip. It falls down the screen, straight, to the
 * right or to the left, and switches to a new frame sequence each time it crosses a height
 * threshold. Callers must run loadImage and then createSprite before calling reset or update.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import carracer3d.GameScreen;
import carracer3d.ImageScaler;

public final class BalloonAnimation {

	private GameScreen gameScreen;
	private Sprite sprite;
	private Image balloonImage;
	private int direction, sequenceIndex, thresholdY, speedY, offsetX;
	private int idleFrames[] = { 0, 1, 2, 3 }, flapFrames[] = { 5, 6, 7, 4 },
			glideFrames[] = { 10, 11, 8, 9 }, fallFrames[] = { 15, 12, 13, 14 },
			landFrames[] = { 16, 17, 18, 19 };

	public BalloonAnimation(GameScreen gameScreen) {
		this.gameScreen = gameScreen;
		if (gameScreen.screenWidth < 320) {
			speedY = 3;
			offsetX = 4;
		} else {
			speedY = 2;
			offsetX = 5;
		}
	}

	public final void loadImage() {
		try {
			// The strip holds 32 frames of equal width. On a 240-wide screen each frame is
			// (int)(240*0.071875)=17 pixels wide, so the strip is 544.
			int width = (int) (gameScreen.screenWidth * 0.071875) * 32, height = (int) (gameScreen.screenHeight * 0.09583333333333334);

			balloonImage = ImageScaler.scale(
					Image.createImage("/res/items/balloon/4.png"), width, height);
		} catch (Exception ex) {
			System.out.println("Exception in loading Car " + ex);
		}
	}

	public final void createSprite() {
		sprite = new Sprite(balloonImage, balloonImage.getWidth() / 32,
				balloonImage.getHeight());
	}

	public final Sprite getSprite() {
		return sprite;
	}

	public final void reset() {
		if (!sprite.isVisible()) {
			sequenceIndex = 0;

			// Direction cycles through 0, 1 and 2 on each relaunch: 0 falls straight, 1 drifts
			// right and 2 drifts left.
			if (++direction > 2)
				direction = 0;

			sprite.setVisible(true);
			thresholdY = gameScreen.screenHeight / 2 - 20;
			sprite.setFrameSequence(idleFrames);
			sprite.setPosition((gameScreen.screenWidth - sprite.getWidth()) / 2,
					gameScreen.screenHeight / 2);
		}
	}

	public final int getDirection() {
		return direction;
	}

	public final void update() {
		if (sprite.isVisible()) {
			switch (direction) {
			case 0:
				moveBy(0, speedY);
				break;
			case 1:
				moveBy(offsetX, speedY);
				break;
			case 2:
				moveBy(-offsetX, speedY);
				break;
			}

			switch (sequenceIndex) {
			case 0:
				animateFrames(flapFrames);
				break;
			case 1:
				animateFrames(glideFrames);
				break;
			case 2:
				animateFrames(fallFrames);
				break;
			case 3:
				animateFrames(landFrames);
				break;
			}

			// The sprite is hidden once its bottom edge passes an eighth of a screen below the
			// bottom edge. On a 320-high screen that limit is 360.
			if (sprite.getY() + sprite.getHeight() > gameScreen.screenHeight
					+ gameScreen.screenHeight / 8)
				sprite.setVisible(false);
		}
	}

	private void animateFrames(int frames[]) {
		// Each crossing jumps the sprite down by twice the fall speed and moves the threshold 15
		// pixels lower. Once sequenceIndex passes 3, no case in update matches, so the frames stop
		// changing.
		if (sprite.getY() >= thresholdY) {
			sprite.setFrameSequence(frames);
			sprite.move(0, 2 * speedY);
			sequenceIndex++;
			thresholdY += 15;
		}
	}

	private void moveBy(int x, int y) {
		sprite.move(x, y);
	}
}
