import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.Test;

public class CrystalCaveTest extends SketchTest {

	@Test
	public void anyKeyOnTheStartScreenStartsLevelOne() {
		synchronized (sketch) {
			assertTrue(sketch.startScreen);
		}
		press(KeyEvent.VK_X, 'x');
		float startY;
		synchronized (sketch) {
			assertFalse(sketch.startScreen);
			assertEquals(1, sketch.levelNum);
			assertEquals(3, sketch.ships);
			assertEquals(0, sketch.crystals);
			assertEquals(100, sketch.powerups.size());
			assertEquals(50, sketch.enemies.size());
			startY = sketch.viewY;
		}
		waitFrames(10);
		synchronized (sketch) {
			assertTrue(sketch.viewY < startY);
		}
	}
}
