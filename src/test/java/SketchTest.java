import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.KeyEvent;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the sketch for each test the way its main() does, in a window of its own, and
 * plays it through that window's key events. The sketch draws while holding its own lock,
 * so a test reads and sets its fields between two frames.
 */
public abstract class SketchTest {

	CrystalCave sketch;
	Frame frame;

	@Before
	public void startSketch() throws Exception {
		CrystalCave.main(new String[0]);
		for (Frame f : Frame.getFrames()) {
			if (f.isDisplayable() && f.getComponent(0) instanceof CrystalCave) {
				frame = f;
				sketch = (CrystalCave) f.getComponent(0);
			}
		}
		waitFrames(2);
	}

	@After
	public void closeSketch() throws Exception {
		EventQueue.invokeAndWait(frame::dispose);
		synchronized (sketch) {
			sketch.stop();
		}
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
