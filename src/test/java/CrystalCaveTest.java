/*
 * Plays the game through its window's key events, every test first pressing x to leave the start
 * screen. Set-ups change the sketch's fields inside synchronized (sketch), so each change lands
 * between two frames. Tests then wait a number of frames and check the fields. They use the shared
 * helpers for finding open or rocky cells, placing the ship and crashing it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class CrystalCaveTest extends SketchTest {

	@Test
	public void anyKeyOnTheStartScreenStartsLevelOne() {
		assertTrue(sketch.startScreen);
		press(KeyEvent.VK_X, 'x');
		assertFalse(sketch.startScreen);
		assertEquals(1, sketch.levelNum);
		assertEquals(3, sketch.ships);
		assertEquals(0, sketch.crystals);
		// Level one starts with exactly 100 crystals and 50 enemies.
		assertEquals(100, sketch.powerups.size());
		assertEquals(50, sketch.enemies.size());
		float startY = sketch.viewY;
		waitFrames(10);
		// With no key held the ship still flies on toward smaller viewY, so ten frames must lower
		// it.
		assertTrue(sketch.viewY < startY);
	}

	@Test
	public void arrowsAndLettersSteerAndTReversesUpAndDown() {
		press(KeyEvent.VK_X, 'x');
		float x = sketch.viewX;
		// Each press and release waits two frames, so the key is held for about two frames: long
		// enough to move the view, with no exact distance checked.
		press(KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED);
		release(KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED);
		assertTrue(sketch.viewX > x);
		x = sketch.viewX;
		press(KeyEvent.VK_A, 'a');
		release(KeyEvent.VK_A, 'a');
		assertTrue(sketch.viewX < x);

		float z = sketch.viewZ;
		press(KeyEvent.VK_W, 'w');
		release(KeyEvent.VK_W, 'w');
		// Before t, w lowers viewZ; after t, the same key must raise it.
		assertTrue(sketch.viewZ < z);

		press(KeyEvent.VK_T, 't');
		assertEquals("Up / Down Reversed", ((CrystalCave.message) sketch.messages.lastElement()).c);
		z = sketch.viewZ;
		press(KeyEvent.VK_W, 'w');
		release(KeyEvent.VK_W, 'w');
		assertTrue(sketch.viewZ > z);
	}

	@Test
	public void aShotThatReachesAnEnemyMarksItHit() {
		press(KeyEvent.VK_X, 'x');
		CrystalCave.enemy enemy;
		synchronized (sketch) {
			// The cave must be open from 30 cells before to 10 after the ship's row. The enemy 12
			// cells toward smaller y then sits in open cave along the shot's way.
			int[] open = findCells(-30, 10, true);
			placeShip(open[0], open[1]);
			enemy = sketch.new enemy(0, open[0], open[1] - 12, 0);
			sketch.enemies.clear();
			sketch.enemies.add(enemy);
		}
		press(KeyEvent.VK_SPACE, ' ');
		release(KeyEvent.VK_SPACE, ' ');
		// Polls one frame at a time, up to 15 frames, stopping as soon as hit leaves -1.
		for (int i = 0; i < 15 && enemy.hit == -1; ++i) waitFrames(1);
		assertNotEquals(-1, enemy.hit);
	}

	@Test
	public void flyingIntoACrystalCountsIt() {
		press(KeyEvent.VK_X, 'x');
		synchronized (sketch) {
			int[] open = findCells(0, 10, true);
			placeShip(open[0], open[1]);
			// A crystal collisionDist along y from the ship must be counted within two frames.
			sketch.powerups.add(sketch.new powerup(0, open[0], open[1] + sketch.collisionDist, 0));
		}
		waitFrames(2);
		assertEquals(1, sketch.crystals);
	}

	@Test
	public void aCrashCostsAShipAndTheLastOneEndsTheGame() {
		press(KeyEvent.VK_X, 'x');
		crashShip();
		assertEquals(2, sketch.ships);
		assertTrue(sketch.asplode);
		// The explosion lasts chunkDuration frames; 5 more give slack. The ship then starts again
		// beyond mapH, the cave's far side from where flight ends.
		waitFrames(sketch.chunkDuration + 5);
		assertFalse(sketch.asplode);
		assertTrue(sketch.viewY > sketch.mapH);

		synchronized (sketch) {
			// With no spare ships left, the next crash ends the game instead of taking a ship.
			sketch.ships = 0;
		}
		crashShip();
		assertTrue(sketch.gameOver);
	}

	@Test
	public void passingTheCavesEndClearsTheLevelAndTheNextIsFaster() {
		press(KeyEvent.VK_X, 'x');
		synchronized (sketch) {
			sketch.enemies.clear();
			// A negative viewY puts the ship past the cave's end at y = 0.
			sketch.viewY = -10;
		}
		waitFrames(2);
		assertTrue(sketch.levelClear);
		assertEquals("Level 1 clear!", ((CrystalCave.message) sketch.messages.lastElement()).c);
		// Level 2 must have begun within 45 frames of the clear message.
		waitFrames(45);
		assertEquals(2, sketch.levelNum);
		assertFalse(sketch.levelClear);
		// Level 2's speed is 0.5 times levelMultiplier.
		assertEquals(0.5f * sketch.levelMultiplier, sketch.flySpeed, 0.0001f);
	}

	@Test
	public void pPausesAndResumesTheFlight() {
		press(KeyEvent.VK_X, 'x');
		press(KeyEvent.VK_P, 'p');
		float y = sketch.viewY;
		waitFrames(5);
		// A delta of 0 demands that the paused flight does not move at all.
		assertEquals(y, sketch.viewY, 0);
		press(KeyEvent.VK_P, 'p');
		// press() waits two frames after the second p, enough for the flight to move again.
		assertTrue(sketch.viewY < y);
	}

	@Test
	public void rResetsToLevelOneWithThreeShips() {
		press(KeyEvent.VK_X, 'x');
		synchronized (sketch) {
			sketch.levelNum = 3;
			sketch.ships = 1;
			sketch.crystals = 4;
		}
		press(KeyEvent.VK_R, 'r');
		assertEquals(1, sketch.levelNum);
		assertEquals(3, sketch.ships);
		assertEquals(0, sketch.crystals);
	}

	@Test
	public void key3SavesTheFrameAsAPng() throws Exception {
		File folder = new File(System.getProperty("user.dir"));
		// Earlier saves are deleted first, so exactly one matching file can be counted.
		for (File old : folder.listFiles((dir, name) -> name.startsWith("cavern-"))) old.delete();
		press(KeyEvent.VK_X, 'x');
		press(KeyEvent.VK_3, '3');
		// A name is "cavern-", then at least three digits of frame number, then .png.
		File[] saved = folder.listFiles((dir, name) -> name.matches("cavern-\\d{3,}\\.png"));
		assertEquals(1, saved.length);
		BufferedImage image = ImageIO.read(saved[0]);
		assertEquals(800, image.getWidth());
		assertEquals(300, image.getHeight());
		boolean drawn = false;
		// Looks for any pixel whose RGB, alpha masked off, is not black.
		for (int x = 0; x < 800 && !drawn; ++x) {
			for (int y = 0; y < 300 && !drawn; ++y) drawn = (image.getRGB(x, y) & 0xffffff) != 0;
		}
		assertTrue(drawn);
	}

	@Test
	public void anEnemyBesideRockLivesOn() {
		press(KeyEvent.VK_X, 'x');
		CrystalCave.enemy enemy;
		synchronized (sketch) {
			int[] open = findCells(0, 0, true);
			while (!sketch.collisionMap[open[0] + 1][open[1]][0]) ++open[0];
			enemy = sketch.new enemy(0, open[0], open[1], 0);
			sketch.enemies.clear();
			sketch.enemies.add(enemy);
			// the ship hovers in sight of the enemy, at an open place off its path
			sketch.flySpeed = 0;
			int x = 0;
			while (Math.abs(x - open[0]) < 10 || sketch.collisionMap[x][open[1] + sketch.collisionDist][0]) ++x;
			placeShip(x, open[1]);
		}
		waitFrames(100);
		// After 100 frames the enemy must still be unhit.
		assertEquals(-1, enemy.hit);
	}
}
