/*
 * Maps the library's file to METER_FILE and declares three many-to-one links: its alert group, the
 * UppFile it was read from, and a related full-file rejection of the same type.
 */
package uk.co.zaltenex.mpicommon.example;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import uk.co.zaltenex.mpicommon.domain.AbstractFile;
import uk.co.zaltenex.mpicommon.domain.upp.UppFile;

/**
 * An inbound meter flow file.
 */
@Entity
@Table(name = "METER_FILE")
public class MeterFile extends AbstractFile<MeterAlertGroup, MeterFile> {

	private static final long serialVersionUID = 1L;

	/**
	 * Cascade ALL saves, updates and deletes the alert group along with the file, so an alert
	 * group set on a file needs no separate save.
	 */
	@Override
	@ManyToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = ALERT_GROUP_FK)
	public MeterAlertGroup getAlertGroup() {
		return mAlertGroup;
	}

	@Override
	@ManyToOne
	@JoinColumn(name = UPP_FILE_FK)
	public UppFile getUppFile() {
		return mUppFile;
	}

	@Override
	@ManyToOne
	@JoinColumn(name = FULL_FILE_REJECTION_FK)
	public MeterFile getRelatedFullFileRejection() {
		return mRelatedFullFileRejection;
	}
}
