package uk.co.zaltenex.mpicommon.framework;

/**
 * Status to describe what the message consumer should do next
 */
public enum PreProcessingStatus {
  /**
   * Each value selects how RabbitConsumer responds, either ack or reject with requeue.
   */
  CANNOT_DETERMINE, NOT_READY, ALREADY_PROCESSED, CANNOT_ACQUIRE_LOCK, EXCEPTION, SUCCESSFUL
}
