/*
 * Checks recorders from UHRecorderFactory against a UHRecorderMem given the same changes by
 * change(), comparing the string for each of the five data types. The foreground recorder passes
 * changes and reads to the back plug-in's recorder. The default recorder keeps its data in an
 * encrypted file in a temporary folder, and the database recorder is built on the back context.
 * getUserdataParams is checked against the recorder set on UHAnalytics.
 */
package com.belvatro.framework.userhabit;

import com.belvatro.framework.Host;
import com.belvatro.framework.network.RequestUtil;
import com.belvatro.framework.utils.SslUtileExt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UserHabitTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** One change of each kind, with a repeat, an accumulation and a close. */
	private static void change(IUHRecorder r) {
		r.changeDataCount("count");
		// Counted twice, so type 0 shows 2.
		r.changeDataCount("count");
		r.changeUHOpen("open");
		r.changeUHClose("closed");
		r.changeSetDataCount("set", "item");
		r.changeNumDataCount("num", 3);
		// Accumulating 4 onto 3 gives 7, while the content accumulation joins a and b with a
		// comma.
		r.changeAccumulateNumDataCount("num", 4);
		r.changeContentDataCount("text", "a");
		r.changeAccumulateContentDataCount("text", "b");
	}

	private static void assertSameData(IUHRecorder expected, IUHRecorder actual) {
		// Types run 0 to 4; getUserdataParams sends them as H_type1 to H_type5.
		for (int type = 0; type < 5; type++) {
			assertEquals(expected.getUHString(type), actual.getUHString(type));
		}
	}

	@Test
	public void foregroundRecorderHandsChangesToPlugin501() throws Exception {
		Host host = new Host();
		IUHRecorder fg = UHRecorderFactory.createFGRecorder(host.front);
		change(fg);
		UHRecorderMem expected = new UHRecorderMem();
		change(expected);
		// Changes made through fg land in the back plug-in's recorder.
		assertSameData(expected, host.back.recorder);
		assertEquals("{\"count\":2}", host.back.recorder.getUHString(0));
		assertEquals("{\"closed\":0,\"open\":1}", host.back.recorder.getUHString(1));
		assertEquals("{\"num\":7}", host.back.recorder.getUHString(3));
		assertEquals("{\"text\":\"a,b\"}", host.back.recorder.getUHString(4));
		host.back.recorder.setTime(77);
		assertEquals(77, fg.getTime());
		assertFalse(fg.isEmpty());
		try {
			// The foreground recorder throws on save.
			fg.save();
			fail();
		} catch (UnsupportedOperationException e) {
		}
	}

	@Test
	public void defaultRecorderSavesEncryptedFileAndLoadsIt() throws Exception {
		String dir = tmp.getRoot() + "/";
		File file = new File(dir, "uh");
		IUHRecorder recorder = UHRecorderFactory.createDefaultRecorder(dir);
		// Nothing is recorded yet, so save writes no file.
		recorder.save();
		assertFalse(file.exists());

		change(recorder);
		recorder.save();
		String text = new String(Files.readAllBytes(file.toPath()));
		assertTrue(SslUtileExt.getInstance().data_to_decrypt(text, text.length()).contains("mapType1"));
		IUHRecorder loaded = UHRecorderFactory.createDefaultRecorder(dir);
		assertTrue(loaded.load());
		assertSameData(recorder, loaded);

		// Clearing removes the file as well as the data.
		loaded.clear(0);
		assertFalse(file.exists());
		assertTrue(loaded.isEmpty());
	}

	@Test
	public void databaseRecorderSavesAndLoads() {
		Host host = new Host();
		IUHRecorder recorder = UHRecorderFactory.createDBRecorder(host.backContext);
		change(recorder);
		recorder.save();
		IUHRecorder loaded = UHRecorderFactory.createDBRecorder(host.backContext);
		// A new recorder starts empty and holds the saved data only after load.
		assertTrue(loaded.isEmpty());
		loaded.load();
		assertSameData(recorder, loaded);
	}

	@Test
	public void userdataParamsComeFromTheRecorder() {
		UHRecorderMem recorder = new UHRecorderMem();
		change(recorder);
		recorder.setTime(5);
		UHAnalytics.setRecorder(recorder);
		// tb comes from the recorder's time and te from the argument.
		LinkedHashMap<String, String> params = RequestUtil.getUserdataParams(9);
		assertEquals("5", params.get("tb"));
		assertEquals("9", params.get("te"));
		for (int type = 0; type < 5; type++) {
			assertEquals(recorder.getUHString(type), params.get("H_type" + (type + 1)));
		}
	}
}
