/*
 * Checks the high-score flow against the local high-score server's folder. The test writes an
 * 18-line table there, ends a game with a chosen crystal count, and types a name as key presses.
 * It then reads back the table the game posted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HiScoreTest extends SketchTest {

	List<String> table(int highest, int step) throws Exception {
		List<String> lines = new ArrayList<String>();
		// table(40, 2) writes "40 - P0" down to "6 - P17".
		for (int i = 0; i < 18; ++i) lines.add((highest - i * step) + " - P" + i);
		Files.write(uploads.resolve("cave/hiscore.txt"), lines);
		return lines;
	}

	void loseLastShip(int crystals) {
		press(KeyEvent.VK_X, 'x');
		synchronized (sketch) {
			sketch.crystals = crystals;
			sketch.ships = 0;
		}
		crashShip();
		assertTrue(sketch.gameOver);
	}

	void type(char c) {
		// Backspace and newline map to their own key codes; other characters pass as their own key
		// code.
		press(c == '\b' ? KeyEvent.VK_BACK_SPACE : c == '\n' ? KeyEvent.VK_ENTER : c, c);
	}

	@Test
	public void aHighScoreAsksForANameAndPostsTheSortedTable() throws Exception {
		List<String> lines = table(40, 2);
		loseLastShip(7);
		assertTrue(sketch.askName);
		for (char c : "JO\n".toCharArray()) type(c);
		assertTrue(sketch.askName);
		// X is typed then erased, and a space and T follow, so Enter submits "JO T".
		for (char c : "X\b T\n".toCharArray()) type(c);
		assertFalse(sketch.askName);
		assertTrue(sketch.showScores);

		// 7 beats P17's 6, so the table keeps 18 lines: P17 drops off and the new entry comes
		// last.
		List<String> expected = new ArrayList<String>(lines.subList(0, 17));
		expected.add("7 - JO T");
		assertEquals(expected, Files.readAllLines(uploads.resolve("cave/hiscore.txt")));
	}

	@Test
	public void withEighteenHigherScoresTheTableShowsAtOnce() throws Exception {
		// The lowest score here is 83, so 5 cannot enter the table.
		table(100, 1);
		loseLastShip(5);
		assertFalse(sketch.askName);
		assertTrue(sketch.showScores);
	}
}
