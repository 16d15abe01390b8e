/*
 * Feeds frames to ActionsLogic.doAction and checks either the screen update it returns or the key
 * presses it makes. Presses are read back from the file the su stub appends to. assertPressed
 * clears that file after each check, so every check sees only the presses made since the last one.
 */
package com.galrevex.insignia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Keys are pressed through stubs/su, which records each "input keyevent N" in $SU_LOG. */
@RunWith(RobolectricTestRunner.class)
public class ActionsLogicTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final File suLog = new File(System.getenv("SU_LOG"));

	@Before
	public void setUp() {
		// Sets the static context to the test application and removes the old log, so presses from
		// an earlier test are not counted.
		ActionsLogic.applicationContext = app;
		suLog.delete();
	}

	@Test
	public void conversionsAndGearTable() throws Exception {
		ActionsLogic logic = new ActionsLogic();
		// Outside temperature: 75 gives -2.5 here and 100 gives 10.0 in CarLinkTest, both fitting
		// value/2 - 40.
		assertArrayEquals(new String[] { "tv_outTemp", "Outside C: -2.5" }, logic.doAction(frame("272777312,0,75")));
		assertArrayEquals(new String[] { "tv_temp", "Coolant C: 80", "Transm. oil temp C: 90", "" },
				logic.doAction(frame("271450176,0,0,0,130,0,0,0,120")));
		// Steering angle is the last two fields as one big-endian number divided by 16: 24 gives
		// 1.5, and 1 and 8 give 264/16 = 16.5.
		assertArrayEquals(new String[] { "tv_steer_angl", "1.5" }, logic.doAction(frame("270794816,0,0,0,0,0,0,24")));
		assertArrayEquals(new String[] { "tv_steer_angl", "16.5" }, logic.doAction(frame("270794816,0,0,0,0,0,1,8")));
		assertArrayEquals(new String[] { "tv_bat", "12.5v ,50%" }, logic.doAction(frame("270827584,0,0,95,128")));
		assertArrayEquals(new String[] { "tv_fuel", "39.2% | 0.3 l/km" }, logic.doAction(frame("276824128,0,100,0,10")));
		assertArrayEquals(new String[] { "setBg", "2" }, logic.doAction(frame("270581824,0,0,0,5")));
		assertArrayEquals(new String[] { "setBg", "1" }, logic.doAction(frame("270581824,0,0,0,12")));
		assertArrayEquals(new String[] { "parkAssistSrv", "35", "255", "16" }, logic.doAction(frame("272253115,16,35")));
		// The second park frame keeps 35 from the first, so the same ActionsLogic carries values
		// from one frame to the next.
		assertArrayEquals(new String[] { "parkAssistSrv", "35", "80", "16" }, logic.doAction(frame("272269499,16,80")));
		String[] gears = { "20", "1", "36", "2", "52", "3", "68", "4", "84", "5", "100", "6", "211", "N", "226", "R", "241", "P", "99", "U:99" };
		for (int i = 0; i < gears.length; i += 2) {
			assertArrayEquals(new String[] { "tv_gear", gears[i + 1] }, logic.doAction(frame("271360064,0,0,0,0,0,0," + gears[i])));
		}
		// An unknown frame id gives null, which InterfaceService treats as nothing to show.
		assertNull(logic.doAction(frame("1,2,3")));
	}

	@Test
	public void displayPowerFollowsTheCarsPowerMode() throws Exception {
		ActionsLogic logic = new ActionsLogic();
		// Two frames with the same power mode must press 26 only once; the change to mode 4
		// presses it once more.
		logic.doAction(frame("276119616,0"));
		logic.doAction(frame("276119616,0"));
		assertPressed("26");
		logic.doAction(frame("276119616,4"));
		logic.doAction(frame("276119616,4"));
		assertPressed("26");
	}

	@Test
	public void autoplayPlaysAndPausesWithTheKeyOnlyWhenSet() throws Exception {
		// Sent while autoPlayMusic is off; the single 85 expected below shows it pressed nothing,
		// and that the repeated frame with 1 added nothing either.
		new ActionsLogic().doAction(frame("270803008,1"));
		app.getSharedPreferences("app_settings", 0).edit().putBoolean("autoPlayMusic", true).commit();
		ActionsLogic logic = new ActionsLogic();
		logic.doAction(frame("270803008,1"));
		logic.doAction(frame("270803008,1"));
		assertPressed("85");
		logic.doAction(frame("270803008,0"));
		assertPressed("85");
	}

	@Test
	public void steeringWheelButtonsShortAndLongPress() throws Exception {
		// Sent with keyboard off; the single 21 expected next shows it pressed nothing.
		new ActionsLogic().doAction(frame("272859200,255"));
		app.getSharedPreferences("app_settings", 0).edit().putBoolean("keyboard", true).commit();
		ActionsLogic logic = new ActionsLogic();
		logic.doAction(frame("272859200,255"));
		assertPressed("21");
		logic.doAction(frame("272859200,3"));
		logic.doAction(frame("272859200,0"));
		assertPressed("87");
		logic.doAction(frame("272859200,4"));
		// Longer than the one-second hold timer, so the release counts as a long press and gives
		// 21 instead of a short-press key.
		Thread.sleep(1300);
		logic.doAction(frame("272859200,0"));
		assertPressed("21");
		logic.doAction(frame("272859200,6"));
		logic.doAction(frame("272859200,0"));
		assertPressed("4");
		// presses share one hold timer thread
		int threads = Thread.activeCount();
		for (int i = 0; i < 10; i++) {
			logic.doAction(frame("272859200,5"));
		}
		// Ten presses in a row must add fewer than five threads.
		assertTrue(Thread.activeCount() - threads < 5);
	}

	private static String[] frame(String text) {
		return text.split(",");
	}

	/** Waits for the presses, then checks that they, and no others, were recorded. */
	private void assertPressed(String... keys) throws Exception {
		List<String> expected = new ArrayList<String>();
		for (String key : keys) {
			expected.add("input keyevent " + key);
		}
		List<String> pressed = Collections.emptyList();
		// Polls up to 500 times every 10 ms for at least as many lines as keys, then waits 200 ms
		// more so that an extra press also lands and fails the comparison.
		for (int i = 0; i < 500 && pressed.size() < keys.length; i++) {
			Thread.sleep(10);
			pressed = suLog.exists() ? Files.readAllLines(suLog.toPath()) : pressed;
		}
		Thread.sleep(200);
		assertEquals(expected, suLog.exists() ? Files.readAllLines(suLog.toPath()) : pressed);
		suLog.delete();
	}
}
