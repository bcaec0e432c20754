package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import carracer3d.GameScreen;
import carracer3d.ImageScaler;

public final class BalloonItem {

	private GameScreen gameScreen;
	private Sprite sprite;
	private Image balloonImage;
	private int balloonHeight, balloonWidth, targetWidth, targetHeight,
			currentWidth, currentHeight, startX, startY, stepY, stepX;
	private boolean launched;

	// initialize balloon scaling ratio and step with respect to screen
	public BalloonItem(GameScreen gameScreen) {
		this.gameScreen = gameScreen;
		if (gameScreen.screenWidth >= 320) {
			stepY = 2;
			stepX = 3;
			targetWidth = gameScreen.screenWidth / 5;
			targetHeight = gameScreen.screenHeight / 5;
		} else {
			stepX = 2;
			stepY = 2;
			targetWidth = gameScreen.screenWidth / 6;
			targetHeight = gameScreen.screenHeight / 6;
		}
	}

	// load image as per screen size
	public final void loadResources() {
		try {
			balloonWidth = (int) (gameScreen.screenWidth * 0.125);
			balloonHeight = (int) (gameScreen.screenHeight * 0.09583333333333334);

			balloonImage = ImageScaler.scale(
					Image.createImage("/res/items/balloon/front.png"), balloonWidth, balloonHeight);

			startX = (gameScreen.screenWidth - balloonWidth) / 2;
			startY = (gameScreen.screenHeight - balloonHeight) / 2;
		} catch (Exception ex) {
			System.out.println("Exception in loading Car " + ex);
		}
	}

	public final void createSprite() {
		sprite = new Sprite(balloonImage);
	}

	public final void paint(Graphics g) {
		if (launched)
			sprite.paint(g);
	}

	// Set initial position when balloon launched as per road flow
	public final void launch(int flow) {
		if (!launched) {
			switch (flow) {
			case 0:
				sprite.setPosition(startX, startY);
				break;
			case 1:
				sprite.setPosition(startX + sprite.getWidth() / 2, startY);
				break;
			case 2:
				sprite.setPosition(startX - sprite.getWidth() / 2, startY);
				break;
			}

			launched = true;
			currentWidth = balloonWidth;
			currentHeight = balloonHeight;
		}
	}

	public final void reset() {
		launched = false;
	}

	public final boolean isLaunched() {
		return launched;
	}

	public final Sprite getSprite() {
		return sprite;
	}

	public final void update(int flow) {
		// Scale rising balloon image as per position counts value made by road
		// swipes flow

		if (launched) {
			switch (flow) {
			case 0:
				rescaleAndMove(flow, 0, stepY);
				break;
			case 1:
				rescaleAndMove(flow, stepX, stepY);
				break;
			case 2:
				rescaleAndMove(flow, -stepX, stepY);
				break;
			}

			// reset balloon when it reaches at certain position on botton of
			// screen
			if (sprite.getY() + sprite.getHeight() >= gameScreen.screenHeight
					+ gameScreen.screenHeight / 2) {

				currentWidth = balloonWidth;
				currentHeight = balloonHeight;

				launched = false;
			}
		}
	}

	private void rescaleAndMove(int flow, int x, int y) {
		// Scale image for traveling motion...Each scaler consumes lot of time
		if (currentWidth < targetWidth)
			currentWidth++;

		if (currentHeight < targetHeight)
			currentHeight++;

		sprite.setImage(ImageScaler.scale(balloonImage, currentWidth,
				currentHeight), currentWidth, currentHeight);

		if (!GameScreen.reverseFlow[flow])
			sprite.move(x, y);
		else
			sprite.move(-2 * x, -2 * y);
	}
}
