/*
 * Taps item 9 of screen 8 twice, checking each time the request URL, that the pending request
 * clears, and that captured output gains one URL message.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class UrlTest {

	private static int count(String text, String part) {
		int count = 0;
		// Restarting at i + 1 counts overlapping matches too.
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			count++;
		}
		return count;
	}

	@Test
	public void theMainMenusLastItemHandsTheJadsUrlToTheHostEachTime() throws InterruptedException {
		Emulator.start();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Emulator.enter(8);
			for (int time = 1; time <= 2; time++) {
				Emulator.tap(200, Emulator.itemY(8, 9));
				assertEquals("http://localhost/", GameCanvas.requestUrl);
				// Polls at most 30 times, 100 ms apart, about three seconds.
				for (int i = 0; i < 30 && GameCanvas.pendingRequest != null; i++) {
					Thread.sleep(100);
				}
				assertNull(GameCanvas.pendingRequest);
				// Output accumulates, so the second tap expects two matches.
				assertEquals(time, count(printed.toString(), "the following URL: http://localhost/"));
			}
		} finally {
			System.setOut(out);
		}
	}
}
