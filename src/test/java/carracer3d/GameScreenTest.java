/*
 * Drives GameScreen's update and draw by hand, with no loop thread. Each test gets a fresh screen
 * once the shared fixture has started the headless device and the ad server. Frames are drawn into
 * an off-screen image and checked by pixel colour, while sprite positions, sizes and visibility
 * are read between ticks.
 */
package carracer3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import adserver.AdServerFixture;

// the game's pieces as GameScreen joins them, one tick at a time, on the emulator's headless device
public class GameScreenTest {

	private GameScreen screen;

	@BeforeClass
	public static void startDevice() throws Exception {
		// The fixture starts once per JVM, so this class and AdLoaderTest share one device and
		// server.
		AdServerFixture.start();
	}

	@Before
	public void createScreen() {
		// A new screen for each test, but the static reverseFlow carries over between tests.
		screen = new GameScreen(AdServerFixture.midlet);
	}

	@Test
	public void backgroundShowsItsTwoImagesOneAfterTheOther() {
		Image frame = Image.createImage(screen.screenWidth, screen.screenHeight);
		int pixel[] = new int[1];
		StringBuffer shown = new StringBuffer();
		for (int i = 0; i < 12; i++) {
			screen.update(0);
			screen.draw(frame.getGraphics());
			// Samples the top-left pixel, without alpha: pure blue counts as image 1, pure green
			// as image 2, and anything else as '?'. The expected string is three ticks of 2, six
			// of 1, then three of 2.
			frame.getRGB(pixel, 0, 1, 0, 0, 1, 1);
			shown.append((pixel[0] & 0xFFFFFF) == 0x0000FF ? '1'
					: (pixel[0] & 0xFFFFFF) == 0x00FF00 ? '2' : '?');
		}
		assertEquals("222111111222", shown.toString());
	}

	@Test
	public void balloonItemGrowsFollowsTheFlowGoesBackOnDownAndIsReadyPastTheBottom() {
		// The first RIGHT tick launches with flow 1, and the second measures how it moves and
		// grows.
		screen.update(GameCanvas.RIGHT_PRESSED);
		Sprite sprite = screen.balloonItem.getSprite();
		int x = sprite.getX(), y = sprite.getY(), width = sprite.getWidth();
		screen.update(GameCanvas.RIGHT_PRESSED);
		assertTrue(sprite.getX() > x && sprite.getY() > y);
		assertTrue(sprite.getWidth() > width);

		x = sprite.getX();
		y = sprite.getY();
		// DOWN with RIGHT sets reverseFlow[1], and the sprite moves up and left instead.
		screen.update(GameCanvas.RIGHT_PRESSED | GameCanvas.DOWN_PRESSED);
		assertTrue(GameScreen.reverseFlow[1]);
		assertTrue(sprite.getX() < x && sprite.getY() < y);

		// The loop is bounded at 500 ticks. One more tick after it lands must relaunch the sprite
		// in the upper half.
		for (int i = 0; i < 500 && screen.balloonItem.isLaunched(); i++)
			screen.update(0);
		assertFalse(screen.balloonItem.isLaunched());
		screen.update(0);
		assertTrue(screen.balloonItem.isLaunched());
		assertTrue(sprite.getY() < screen.screenHeight / 2);
	}

	@Test
	public void balloonAnimationDriftsThroughEachSequenceHidesAndComesBackTurned() {
		Sprite sprite = screen.balloonAnimation.getSprite();
		// The animation starts hidden, so this first tick resets it at the centre, facing
		// direction 1.
		screen.update(0);
		assertEquals(1, screen.balloonAnimation.getDirection());
		// Starts from the centre, so the first step recorded is the offset from there.
		int x = (screen.screenWidth - sprite.getWidth()) / 2, y = screen.screenHeight / 2;
		StringBuffer steps = new StringBuffer();
		while (sprite.isVisible()) {
			steps.append(sprite.getX() - x).append(',').append(sprite.getY() - y).append(' ');
			x = sprite.getX();
			y = sprite.getY();
			screen.update(0);
		}
		// 176 wide: 4 right and 3 down a tick, 6 more down as each of flap, glide, fall and land begins
		assertTrue(steps.toString(), steps.toString().startsWith("4,9 4,9 4,9 4,9 4,3 "));

		// Once hidden, the next tick brings it back facing direction 2, 9 pixels below centre.
		screen.update(0);
		assertTrue(sprite.isVisible());
		assertEquals(2, screen.balloonAnimation.getDirection());
		assertEquals(screen.screenHeight / 2 + 9, sprite.getY());
	}

	@Test
	public void theReceivedAdIsDrawnAtTheTopAndFireOpensItOncePerPress() throws Exception {
		screen.loadAd();
		// Polls every 50 ms, for at most about 5 seconds.
		AdServerFixture.waitUntil(() -> screen.adUrl != null);
		Image frame = Image.createImage(screen.screenWidth, screen.screenHeight);
		screen.draw(frame.getGraphics());
		int pixel[] = new int[1];
		frame.getRGB(pixel, 0, 1, 1, 20, 1, 1);
		assertEquals(0xFFC800, pixel[0] & 0xFFFFFF);

		// Cleared so that only opens caused by this test's FIRE are counted.
		AdServerFixture.opened.removeAllElements();
		screen.update(GameCanvas.FIRE_PRESSED);
		// FIRE still held is not a new press, so this tick must not open again.
		screen.update(GameCanvas.FIRE_PRESSED);
		// Gives an open time to reach the fixture's message listener.
		Thread.sleep(300);
		// only the ad's url: the first loader's SetUserAgent request may come in late
		assertEquals(1, AdServerFixture.opened.stream().filter(url -> url.endsWith(": " + screen.adUrl)).count());
	}
}
