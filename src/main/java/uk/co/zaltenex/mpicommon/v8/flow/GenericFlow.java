package uk.co.zaltenex.mpicommon.v8.flow;

import java.util.List;

import uk.co.zaltenex.mpicommon.v8.group.GenericGroup;

/**
 * A parsed flow file.
 */
public class GenericFlow {

	private final List<GenericGroup> mTopLevelGroups;

	/**
	 * @param aTopLevelGroups the top-level groups of the file, in file order
	 */
	public GenericFlow(final List<GenericGroup> aTopLevelGroups) {
		// The list is held as given, not copied, so later changes to it show through
		// getTopLevelGroups.
		mTopLevelGroups = aTopLevelGroups;
	}

	/**
	 * @return the top-level groups of the file, in file order
	 */
	public List<GenericGroup> getTopLevelGroups() {
		return mTopLevelGroups;
	}
}
