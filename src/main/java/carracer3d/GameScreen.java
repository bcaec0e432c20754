package carracer3d;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.BalloonAnimation;
import unnamed.BalloonItem;
import unnamed.ScrollingBackground;

public final class GameScreen extends GameCanvas implements Runnable {

	// set while the player holds DOWN, indexed by road flow
	public static boolean reverseFlow[] = new boolean[3];
	public int screenWidth, screenHeight;

	ScrollingBackground background;
	BalloonItem balloonItem;
	BalloonAnimation balloonAnimation;
	private volatile boolean running;

	public GameScreen() {
		super(false);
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
		new Thread(this).start();
	}

	public final void stop() {
		running = false;
	}

	public final void run() {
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

	// road flow from the keys: LEFT 2, RIGHT 1, none 0; DOWN reverses it
	final void update(int keys) {
		int flow = (keys & LEFT_PRESSED) != 0 ? 2
				: (keys & RIGHT_PRESSED) != 0 ? 1 : 0;
		reverseFlow[flow] = (keys & DOWN_PRESSED) != 0;

		background.update();
		balloonItem.launch(flow);
		balloonItem.update(flow);
		balloonAnimation.reset();
		balloonAnimation.update();
	}

	final void draw(Graphics g) {
		background.paint(g);
		balloonItem.paint(g);
		balloonAnimation.getSprite().paint(g);
	}
}
