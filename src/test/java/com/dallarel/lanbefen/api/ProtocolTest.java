/*
 * Runs the SurveyTest walk-through against the shared stub server and checks what it left in the
 * store. It also checks that a stopped server turns into a ScvoException, reopening the server on
 * the same port afterwards so that other tests still reach the address in the system properties.
 */
package com.dallarel.lanbefen.api;

import static org.junit.Assert.*;

import com.dallarel.lanbefen.TestServer;
import com.dallarel.lanbefen.api.test.SurveyTest;
import com.dallarel.util.ScvoException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.Store;
import stub.SurveyServer;

/**
 * The api layer against the replacement server: the SurveyTest walk-through and a network fault.
 */
public class ProtocolTest {

	static SurveyServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = TestServer.start();
	}

	@Test
	public void surveyTestJoinsAnswersAndEndsTheFirstNewSurvey() throws Exception {
		Store.User u = server.store().user("13800000001");
		// The first survey the user has not ended is looked up before main runs, because main ends
		// it and adds it to ended.
		Store.Survey first = null;
		for (Store.Survey s : server.store().surveys.values())
			if (first == null && !u.ended.containsKey(s.id))
				first = s;
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Output is captured as UTF-8 and decoded the same way below, so the marker text can be
		// searched. The finally block always restores the real System.out.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			SurveyTest.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString("UTF-8").contains("TEST END."));
		// the first question (single choice) was answered, then the survey ended unfinished
		long q1 = (Long) first.questions.get(0).get("id");
		// The ended map holds the answers keyed by question id, so the first question's id being
		// there shows it was answered.
		assertTrue(u.ended.get(first.id).containsKey(q1));
		// Ending a survey clears the user's progress.
		assertNull(u.progress);
		assertEquals(first.id, u.history.get(0).get("id"));
		assertEquals("未完成", u.history.get(0).get("state"));
	}

	@Test
	public void stoppedServerReachesTheCallerAsScvoException() throws Exception {
		// The port is kept so that listen can reopen the same address the lanbefen.server property
		// points at.
		int port = server.port();
		server.stop();
		try {
			new THBList().getTHBBalance("13800000002");
			fail("no exception");
		} catch (ScvoException e) {
			assertNotNull(e.uiMessage);
		} finally {
			server.listen(port);
		}
	}
}
