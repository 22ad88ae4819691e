/*
 * Checks that BaseResponseImpl keeps messages ordered most severe first and drops IGNORE messages.
 * Its severity queries are cumulative, so a higher severity also answers yes for the lower ones.
 * Write parameters read as FALSE when unset. The test also covers parsing of the Type names and
 * the text form of a message.
 */
package uk.co.zaltenex.mpicommon.v8.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Response messages and the base response that sorts them by severity.
 */
public class ResponseTest {

	@Test
	public void messagesAreKeptBySeverityAndIgnoreIsDropped() {
		final BaseResponseImpl response = new BaseResponseImpl();
		final ResponseMessage warning = new ResponseMessage("warn", ResponseMessage.Type.WARNING);
		// The two-string constructor makes an ERROR message and takes "one" as a substitution
		// variable.
		final ResponseMessage error = new ResponseMessage("broken", "one");
		response.addResponseMessages(Arrays.asList(warning, new ResponseMessage("skip", ResponseMessage.Type.IGNORE), error));

		// The error was added last but is listed first, because messages are ordered by severity.
		assertEquals(Arrays.asList(error, warning), response.getResponseMessages());
		assertEquals(Arrays.asList(warning), response.getResponseMessages(ResponseMessage.Type.WARNING));
		// IGNORE messages are discarded when added, so none can be found afterwards.
		assertTrue(response.getResponseMessages(ResponseMessage.Type.IGNORE).isEmpty());
		// The text form is the type name, a colon and two spaces, then the message.
		assertEquals("ERROR:  broken", error.toString());
		assertEquals("one", error.getSubstitutionVariables()[0]);

		response.clearResponseMessages();
		assertTrue(response.getResponseMessages().isEmpty());
	}

	@Test
	public void eachSeverityCountsAsTheOnesBelowIt() {
		final BaseResponseImpl response = new BaseResponseImpl();
		assertFalse(response.isInfo());
		response.addResponseMessage(new ResponseMessage("warn", ResponseMessage.Type.WARNING));
		// One warning is enough to make isInfo true as well.
		assertTrue(response.isInfo());
		assertTrue(response.isWarning());
		assertFalse(response.isError());
		response.addResponseMessage(new ResponseMessage("fatal", ResponseMessage.Type.FATAL));
		assertTrue(response.isError());
		assertTrue(ResponseMessage.Type.FATAL.isError());
		assertFalse(ResponseMessage.Type.WARNING.isError());
		// fromString trims the text and ignores case, and an unknown name gives null.
		assertEquals(ResponseMessage.Type.WARNING, ResponseMessage.Type.fromString(" warning "));
		assertNull(ResponseMessage.Type.fromString("loud"));
	}

	@Test
	public void writeParamsAreKept() {
		final BaseResponseImpl response = new BaseResponseImpl();
		response.setWriteParam("header", Boolean.TRUE);
		assertEquals(Boolean.TRUE, response.getWriteParam("header"));
		// A key that was never set reads as FALSE rather than null.
		assertEquals(Boolean.FALSE, response.getWriteParam("footer"));
	}
}
