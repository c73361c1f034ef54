/*
 * Checks DateTimeUtil's formatting against a clock fixed with SystemClock, along with its day and
 * minute counts. Then checks FileUtil's file reading, process name, remote pid and file mark.
 */
package com.belvatro.framework.utils;

import android.content.Context;
import android.os.SystemClock;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void formatsTimesAndCountsDaysAndMinutes() {
		Context app = RuntimeEnvironment.getApplication();
		Calendar noon = Calendar.getInstance();
		noon.set(2026, Calendar.JUNE, 15, 12, 0);
		long now = noon.getTimeInMillis();
		SystemClock.setCurrentTimeMillis(now);
		assertTrue(DateTimeUtil.formatTime(app, now).startsWith("今天 "));
		assertTrue(DateTimeUtil.formatTime(app, now - DateTimeUtil.DAY).startsWith("昨天 "));
		// Three days back, the day prefix gives way to a plain year-month-day date; a year back
		// uses the same form.
		assertEquals("2026-06-12", DateTimeUtil.formatTime(app, now - 3L * DateTimeUtil.DAY));
		assertEquals("2025-06-15", DateTimeUtil.formatTime(app, now - 365L * DateTimeUtil.DAY));

		// 47 hours is one whole day with the rest dropped, and an end before the start gives 0.
		assertEquals(1, DateTimeUtil.computeDay(0L, 47L * 3600 * 1000));
		assertEquals(0, DateTimeUtil.computeDay(5L, 1L));
		// 150000 ms is 2.5 minutes, truncated to 2.
		assertEquals(2, DateTimeUtil.computeMin(0L, 150000L));
		assertEquals(0, DateTimeUtil.computeMin(1L, 1L));
	}

	@Test
	public void readsFilesProcessesAndMarks() throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), "name\0arg".getBytes());
		assertArrayEquals("name\0arg".getBytes(), FileUtil.readFile(f.getPath()));
		// Reading stops before the first stop character, or takes the whole text when that
		// character is absent.
		assertEquals("name", FileUtil.readFile(f.getPath(), '\0'));
		assertEquals("name\0arg", FileUtil.readFile(f.getPath(), '#'));
		assertNull(FileUtil.readFile(f.getPath() + ".missing"));
		assertTrue(FileUtil.getProcessName((int) ProcessHandle.current().pid()).contains("java"));
		assertEquals(-1, FileUtil.getRemotePid(RuntimeEnvironment.getApplication()));

		int pid = 1000000 + (int) (System.nanoTime() % 1000000);
		boolean writable = new File("/data").canWrite();
		// The first call finds no mark. The second finds one exactly when /data is writable, so
		// the first call leaves a mark file when it can, deleted below.
		assertFalse(FileUtil.hasFileMark(pid));
		assertEquals(writable, FileUtil.hasFileMark(pid));
		new File("/data/tyu_" + pid).delete();
	}
}
