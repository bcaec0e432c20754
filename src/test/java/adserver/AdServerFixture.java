package adserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import carracer3d.GameMidlet;

// once per test JVM: the emulator's headless device, and the ad server stand-in that its HTTP reaches through the proxy settings
public final class AdServerFixture {

	// what the stand-in printed, and what the device was asked to open
	public static final ByteArrayOutputStream served = new ByteArrayOutputStream();
	public static final Vector<String> opened = new Vector<String>();
	public static MIDlet midlet;

	public static synchronized void start() throws IOException {
		if (midlet != null)
			return;
		Headless.main(new String[0]);
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				opened.addElement(text);
			}
		});
		int port = AdServer.start(0, "", new PrintStream(served, true)).getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		midlet = new GameMidlet();
	}

	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
	}
}
