package uk.co.zaltenex.mpicommon.framework;

import com.rabbitmq.client.DefaultConsumer;

/**
 * Used to keep various details of active consumers linked to this process
 */
public class ConsumerRecord {

  /*
   * Holds the tag on the consumer
   */
  String tag;

  /*
   * Holds the priority set for the consumer
   */
  Integer priority;

  /*
   * Holds the size of the in memory queue for this consumer
   */
  Integer internalQueueSize;

  /*
   * Holds the name of the queue
   */
  String queue;

  /*
   * Holds the consumer object itself
   */
  DefaultConsumer consumer;

  /**
   * The consumer field has no accessor here, so only code in this package can read or set it.
   */
  public String getTag() {
    return tag;
  }

  public void setTag(String aTag) {
    tag = aTag;
  }

  public Integer getPriority() {
    return priority;
  }

  public void setPriority(Integer aPriority) {
    priority = aPriority;
  }

  public Integer getInternalQueueSize() {
    return internalQueueSize;
  }

  /**
   * This holds the value that createConsumer also passed to basicQos as the prefetch limit.
   */
  public void setInternalQueueSize(Integer aInternalQueueSize) {
    internalQueueSize = aInternalQueueSize;
  }

  public String getQueue() {
    return queue;
  }

  public void setQueue(String aQueue) {
    queue = aQueue;
  }

}
