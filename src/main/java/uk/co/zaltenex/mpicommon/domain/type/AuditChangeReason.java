package uk.co.zaltenex.mpicommon.domain.type;

/**
 * The audit change reason
 * 
 */
public enum AuditChangeReason
{
  /**
   * Each constant gives the origin of an audited change.
   */
  USER, // a user intiated the change.
  AUTO, // automated change.
  UNKNOWN; // Unknown change reason.
}
