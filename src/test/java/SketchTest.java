import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

import com.sun.net.httpserver.HttpServer;

/**
 * Starts the sketch for each test the way its main() does, in a window of its own, and
 * plays it through that window's key events. The sketch draws while holding its own lock,
 * so a test sets its fields between two frames. The high-score server stand-in runs for
 * all tests, reached as the game reaches it, through the proxy settings.
 */
public abstract class SketchTest {

	static Path uploads;

	CrystalCave sketch;
	Frame frame;

	@BeforeClass
	public static void startServer() throws IOException {
		// JUnit runs this once per test class; the static folder keeps one server and proxy for
		// the whole run.
		if (uploads != null) return;
		uploads = Files.createTempDirectory("uploads");
		HttpServer server = HiScoreServer.start(0, uploads);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@Before
	public void startSketch() throws Exception {
		CrystalCave.main(new String[0]);
		for (Frame f : Frame.getFrames()) {
			// Frames of earlier tests stay listed until disposed, so only a displayable one is
			// taken.
			if (f.isDisplayable() && f.getComponent(0) instanceof CrystalCave) {
				frame = f;
				sketch = (CrystalCave) f.getComponent(0);
			}
		}
		// The first frame only runs setup(), so two frames bring the first draw().
		waitFrames(2);
	}

	@After
	public void closeSketch() throws Exception {
		EventQueue.invokeAndWait(frame::dispose);
		synchronized (sketch) {
			// Held under the sketch lock, as on window closing, so stop() never runs mid-frame.
			sketch.stop();
		}
	}

	// where the cave, at mid height, is open (or rock) from y + from to y + to
	int[] findCells(int from, int to, boolean open) {
		// Starting 40 cells in keeps y + from and y + to inside the map for offsets up to 40; true
		// in collisionMap is rock.
		for (int y = 40; y < sketch.mapH - 40; ++y) {
			for (int x = 10; x < sketch.mapW - 10; ++x) {
				boolean found = true;
				for (int d = from; d <= to && found; ++d) found = sketch.collisionMap[x][y + d][0] != open;
				if (found) return new int[] { x, y };
			}
		}
		throw new AssertionError("no such place in this cave");
	}

	void placeShip(int x, float y) {
		sketch.viewX = x;
		sketch.viewY = y;
		sketch.viewZ = 0;
	}

	void crashShip() {
		synchronized (sketch) {
			int[] rock = findCells(0, 0, false);
			placeShip(rock[0], rock[1] - sketch.collisionDist);
		}
		waitFrames(2);
	}

	void press(int keyCode, char key) {
		send(KeyEvent.KEY_PRESSED, keyCode, key);
	}

	void release(int keyCode, char key) {
		send(KeyEvent.KEY_RELEASED, keyCode, key);
	}

	void send(int id, int keyCode, char key) {
		Component canvas = sketch.getComponent(0);
		canvas.dispatchEvent(new KeyEvent(canvas, id, System.currentTimeMillis(), 0, keyCode, key));
		// Key events are read at the start of a frame, which the current one may have passed,
		// hence two.
		waitFrames(2);
	}

	void waitFrames(int frames) {
		long deadline = System.currentTimeMillis() + 60000;
		int target = frameCount() + frames;
		while (frameCount() < target) {
			if (System.currentTimeMillis() > deadline) fail("the sketch stopped drawing");
			try {
				Thread.sleep(5);
			}
			catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	int frameCount() {
		synchronized (sketch) {
			return sketch.frameCount;
		}
	}
}
