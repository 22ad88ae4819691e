package uk.co.zaltenex.mpicommon.example;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import uk.co.zaltenex.mpicommon.v8.exceptions.V8Error;
import uk.co.zaltenex.mpicommon.v8.flow.AbstractExporter;
import uk.co.zaltenex.mpicommon.v8.flow.GenericFlow;
import uk.co.zaltenex.mpicommon.v8.group.GenericGroup;
import uk.co.zaltenex.mpicommon.v8.group.GroupException;

/**
 * Reads a meter flow file into a flow of meter groups with their reading groups, and validates
 * each group. Line 1 is the header; each following line is a group, comma-separated, its code
 * first.
 */
public class MeterExporter extends AbstractExporter {

	/** The type of an error in a line that cannot be read */
	public static final String FLOW_ERROR = "FlowError";

	/** The type of an error that a group's validation finds */
	public static final String GROUP_ERROR = "GroupError";

	/**
	 * @param aContent the content of the file
	 */
	public MeterExporter(final byte[] aContent) {
		// Both LF and CRLF line ends are accepted; split drops trailing empty lines.
		final String[] lines = new String(aContent, StandardCharsets.UTF_8).split("\r?\n");
		final List<GenericGroup> meters = new ArrayList<GenericGroup>();
		GenericGroup meter = null;

		for (int i = 1; i < lines.length; i++) {
			final int lineNumber = i + 1;
			// A limit of -1 keeps trailing empty fields, so "MTR,a," has three fields and an empty
			// last value still counts.
			final String[] fields = lines[i].split(",", -1);
			GenericGroup group = null;
			if ("MTR".equals(fields[0])) {
				group = new MeterGroup();
			} else if ("RDG".equals(fields[0]) && meter != null) {
				group = new ReadingGroup();
			}
			// The field count must match exactly: a group with 4 item fields needs 5 parts, the
			// code included. Otherwise the whole line is rejected.
			if (group == null || fields.length - 1 != group.getItemFields().size()) {
				addError(new V8Error(FLOW_ERROR, "Cannot read line: " + lines[i], lineNumber));
				continue;
			}

			group.setStartLineNumber(lineNumber);
			group.setEndLineNumber(lineNumber);
			if (group instanceof MeterGroup) {
				group.setMtpntForTransaction(fields[1]);
				meters.add(group);
				meter = group;
			} else {
				group.setParent(meter);
				meter.addChild(group);
				// The meter's end line grows to its last reading.
				meter.setEndLineNumber(lineNumber);
			}
			for (int j = 1; j < fields.length; j++) {
				// A bad value is recorded as an error, but the line is still kept.
				try {
					group.setDataItemByIndex(j - 1, fields[j]);
				} catch (GroupException aException) {
					addError(new V8Error(GROUP_ERROR, aException.getMessage(), lineNumber));
				}
			}
		}

		for (GenericGroup group : meters) {
			validate(group);
		}
		setFlow(new GenericFlow(meters));
	}

	/**
	 * Validates the group and its children, each error with the line of its group.
	 */
	private void validate(final GenericGroup aGroup) {
		try {
			aGroup.validate(true, true, false);
		} catch (GroupException aException) {
			for (String message : aException.getErrorMessages()) {
				addError(new V8Error(GROUP_ERROR, message, aGroup.getStartLineNumber()));
			}
		}
		// Children are validated after their parent, depth first.
		for (GenericGroup child : aGroup.getChildren()) {
			validate(child);
		}
	}
}
