package uk.co.zaltenex.mpicommon.v8.item;

/**
 * The domain of a data item
 *
 */
public enum ItemDomain {

	/**
	 * Listed domains of an item; code may rely on the declared order through ordinal or values().
	 */
	CODE,
	TEXT,
	TIME,
	DATE,
	STRING,
	IDENTIFIER,
	INTEGER,
	REAL,
	BOOLEAN
	
}
