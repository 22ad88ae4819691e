package uk.co.zaltenex.mpicommon.example;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import uk.co.zaltenex.mpicommon.domain.AbstractAlert;

/**
 * An alert on a meter file or transaction; its details are saved with it.
 */
@Entity
@Table(name = "METER_ALERT")
public class MeterAlert extends AbstractAlert<MeterAlertDetail> {

	private static final long serialVersionUID = 1L;

	@Override
	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = ALERT_FK)
	public List<MeterAlertDetail> getAlertDetails() {
		return mAlertDetails;
	}
}
