/*
 * Maps the library's alert detail to its own METER_ALERT_DETAIL table and adds no fields of its
 * own.
 */
package uk.co.zaltenex.mpicommon.example;

import javax.persistence.Entity;
import javax.persistence.Table;

import uk.co.zaltenex.mpicommon.domain.AbstractAlertDetail;

/**
 * A detail of a meter alert.
 */
@Entity
@Table(name = "METER_ALERT_DETAIL")
public class MeterAlertDetail extends AbstractAlertDetail {

	private static final long serialVersionUID = 1L;
}
