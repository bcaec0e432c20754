/*
 * Runs the game on a canvas. The constructor sets full-screen mode, reads the screen size, and
 * loads the background, the balloon item and the balloon animation. start spawns a thread that
 * reads the keys, updates, draws and flushes about every 50 ms until stop clears the running flag.
 * The first run also creates the ad loader. The loader's callback fills adImage, adText and adUrl;
 * draw shows them at the top, and a fresh FIRE press opens adUrl.
 */
package carracer3d;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

import unnamed.AdListener;
import unnamed.AdLoader;
import unnamed.BalloonAnimation;
import unnamed.BalloonItem;
import unnamed.ScrollingBackground;

public final class GameScreen extends GameCanvas implements Runnable, AdListener {

	// this game at the ad network
	static final String AD_ID = "carracer3d";
	static final String APP_STORE = "other";
	static final String WRAPPER = "midp";

	// set while the player holds DOWN, indexed by road flow
	public static boolean reverseFlow[] = new boolean[3];
	public int screenWidth, screenHeight;

	ScrollingBackground background;
	BalloonItem balloonItem;
	BalloonAnimation balloonAnimation;
	Image adImage;
	String adText;
	volatile String adUrl;
	/**
	 * Volatile because start and stop set it from the caller's thread while the loop thread reads
	 * it.
	 */
	private volatile boolean running;
	private final MIDlet midlet;
	private AdLoader adLoader;
	private int lastKeys;

	public GameScreen(MIDlet midlet) {
		// false keeps key events flowing to the canvas; the loop itself polls getKeyStates.
		super(false);
		this.midlet = midlet;
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();

		background = new ScrollingBackground(this);
		background.loadImages();
		background.createSprites();

		balloonItem = new BalloonItem(this);
		balloonItem.loadResources();
		balloonItem.createSprite();

		balloonAnimation = new BalloonAnimation(this);
		balloonAnimation.loadImage();
		balloonAnimation.createSprite();
		// hidden, so that the first reset brings it in at the centre
		balloonAnimation.getSprite().setVisible(false);
	}

	public final void start() {
		running = true;
		// Each call starts a new loop thread.
		new Thread(this).start();
	}

	public final void stop() {
		// Clears the flag only, so the loop ends after its current tick, within about one 50 ms
		// sleep.
		running = false;
	}

	public final void run() {
		// The loader is created once per screen, so later restarts reuse it and do not load a
		// second ad.
		if (adLoader == null)
			loadAd();
		// GameCanvas's off-screen buffer: draw paints into it, and flushGraphics copies it to the
		// display.
		Graphics g = getGraphics();
		while (running) {
			update(getKeyStates());
			draw(g);
			flushGraphics();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	// on the game thread: the first loader waits for the device user agent
	final void loadAd() {
		adLoader = new AdLoader(midlet, AD_ID, screenWidth, screenHeight, this, APP_STORE, WRAPPER);
		adLoader.startAdLoad();
	}

	public final void adsReceived(Vector ads) {
		// An empty vector means no ad, and any earlier ad fields stay as they were.
		if (ads.size() == 0)
			return;
		adImage = (Image) ads.elementAt(0);
		adText = (String) ads.elementAt(3);
		// adUrl is assigned last; because it is volatile, a thread that sees it non-null also sees
		// the image and text written before it.
		adUrl = (String) ads.elementAt(1);
	}

	public final void adsReceivedError(int code) {
		// Only logged; whatever ad is shown stays.
		System.out.println("Ad load error " + code);
	}

	// road flow from the keys: LEFT 2, RIGHT 1, none 0; DOWN reverses it
	final void update(int keys) {
		// LEFT wins when both are held, e.g. LEFT|RIGHT gives 2.
		int flow = (keys & LEFT_PRESSED) != 0 ? 2
				: (keys & RIGHT_PRESSED) != 0 ? 1 : 0;
		// Only the entry for this tick's flow is written, so the other two keep their last value;
		// the array is static and shared by every screen.
		reverseFlow[flow] = (keys & DOWN_PRESSED) != 0;
		// FIRE, once per press, opens the shown ad
		if ((keys & ~lastKeys & FIRE_PRESSED) != 0 && adUrl != null)
			adLoader.openUrl(adUrl);
		// Saved for the FIRE test above: keys & ~lastKeys keeps only bits newly set, so FIRE held
		// for two ticks opens once.
		lastKeys = keys;

		background.update();
		balloonItem.launch(flow);
		balloonItem.update(flow);
		balloonAnimation.reset();
		balloonAnimation.update();
	}

	final void draw(Graphics g) {
		// Back to front: the later items overlap the earlier ones, and the ad goes on top.
		background.paint(g);
		balloonItem.paint(g);
		balloonAnimation.getSprite().paint(g);
		if (adUrl != null) {
			if (adImage != null)
				g.drawImage(adImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.setColor(0x000000);
			g.drawString(adText, screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
