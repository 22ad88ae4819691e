package uk.co.zaltenex.mpicommon.framework;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.core.task.TaskExecutor;
import org.springframework.transaction.support.TransactionTemplate;

import uk.co.zaltenex.mpicommon.framework.routing.AbstractPreProcess;
import uk.co.zaltenex.mpicommon.framework.routing.AbstractProcess;

/**
 * Pre-processes all incoming messages in one method, and then separately performs a process to handle the message
 */
public abstract class MessageConsumer {

  /**
   * Holds all the environment properties
   */
  @Resource
  private Environment mEnv;

  /**
   * A {@link TransactionTemplate} object used to create a transaction.
   */
  @Resource
  private TransactionTemplate mTransactionTemplate;

  /**
   * The RabbitMQ connection factory, auto property injected by Spring
   */
  @Resource
  private ConnectionFactory mRabbitMqConFactory;

  /**
   * A logging object to capture whats going on
   */
  private Logger mLogger;

  /*
   * Holds a map of active consumers
   */
  private Map<String, ConsumerRecord> mConsumers;

  /**
   * Simple constructor, creates a log
   */
  public MessageConsumer() {
    // getClass() names the logger after the concrete subclass, not after MessageConsumer.
    mLogger = LoggerFactory.getLogger(getClass());
    // The map is concurrent because createConsumer may be called several times, and callers of
    // getConsumers may read it while consumers are being added.
    mConsumers = new ConcurrentHashMap<String, ConsumerRecord>();
  }

  /**
   * Creates an instance of a consumer using the queue size, priority and queue name read from the environment
   */
  public void startConsumer() {

    // A property that is missing throws IllegalStateException. A value that is not a number throws
    // NumberFormatException. Both happen before any connection is opened.
    final Integer inputQueueSize = Integer.parseInt(mEnv.getRequiredProperty(getRabbitQueueSizePropertyName()));
    final Integer priority = Integer.parseInt(mEnv.getRequiredProperty(getRabbitQueuePriorityPropertyName()));

    final String queue = mEnv.getRequiredProperty(getRabbitQueueNamePropertyName());

    createConsumer(inputQueueSize, priority, queue);
  }

  /**
   * Returns a map of all active consumers assigned to this process
   *
   * @return map of {@link ConsumerRecord} keyed by {@link ConsumerRecord#tag}
   */
  public Map<String, ConsumerRecord> getConsumers() {
    // This returns the live map, not a copy, so callers see later additions and can change it.
    return mConsumers;
  }

  /**
   * Creates a consumer in this process which is then assigned to consume incoming messages. Each consumer has its own
   * prefetch limit set from the internal queue buffer size. Incoming messages are handled by a {@link RabbitConsumer}.
   *
   * @param aInternalQueueBuffer the internal buffer size for the consumer
   * @param aPriority            the priority for the consumer
   * @param aQueueToConsume      the name of the queue from which to consume messages
   * @return the tag used to identify the consumer
   */
  public String createConsumer(Integer aInternalQueueBuffer, Integer aPriority, String aQueueToConsume) {

    Connection rabbitConn = null;
    try {

      // Each consumer opens its own connection and channel. They stay open while it consumes,
      // and are closed if a later step fails.
      rabbitConn = mRabbitMqConFactory.newConnection();
      Channel rabbitChannel = rabbitConn.createChannel();
      // The prefetch count limits how many unacknowledged messages this channel holds. With a
      // value of 10, the broker stops delivering after 10 messages until some are acked or
      // rejected.
      rabbitChannel.basicQos(aInternalQueueBuffer);

      // set the priority of the consumer
      final Map<String, Object> consumerProps = new HashMap<String, Object>();

      // x-priority is the RabbitMQ consumer argument for priority. When several consumers share a
      // queue, those with a higher value are given messages first.
      consumerProps.put("x-priority", aPriority);

      // The queue is declared durable, non-exclusive and not auto-delete. If a queue already
      // exists with different settings, the broker closes the channel with an error.
      final String queue = rabbitChannel.queueDeclare(aQueueToConsume, true, false, false, null).getQueue();

      DefaultConsumer consumer = new RabbitConsumer(rabbitChannel, getTaskExecuter(), mTransactionTemplate,
          getPreProcess(), getProcess());

      // autoAck is false, so every delivery must be acked or rejected explicitly by
      // RabbitConsumer. Otherwise it stays unacked and counts against the prefetch limit.
      final String consumerTag = rabbitChannel.basicConsume(queue, false, consumerProps, consumer);

      mLogger.info(new StringBuilder("Consumer created with tag: ").append(consumerTag).toString());

      final ConsumerRecord record = new ConsumerRecord();

      record.queue = aQueueToConsume;
      record.internalQueueSize = aInternalQueueBuffer;
      record.priority = aPriority;
      record.consumer = consumer;
      // The record is stored under the broker-assigned tag, not the queue name, so one queue can
      // have many records.
      record.tag = consumerTag;

      mConsumers.put(consumerTag, record);

      return consumerTag;

    }
    catch (final Exception aException) {
      if (rabbitConn != null) {
        rabbitConn.abort();
      }
      aException.printStackTrace();
      // Any failure, checked or not, is rethrown as unchecked, so startConsumer callers get a
      // RuntimeException.
      throw new RuntimeException(aException);
    }
  }

  /**
   * Returns the task executer used to handle incoming messages
   *
   * @return the task executer to use
   */
  protected abstract TaskExecutor getTaskExecuter();

  /**
   * Returns the name of the property holding the rabbit mq queue name for this consumer
   *
   * @return the property name of the queue name for this consumer
   */
  protected abstract String getRabbitQueueNamePropertyName();

  /**
   * Returns the name of the property holding the rabbit mq queue size for this consumer
   *
   * @return the property name of the amount of messages to allow to be consumed at a time on this consumer
   */
  protected abstract String getRabbitQueueSizePropertyName();

  /**
   * Returns the name of the property holding the priority of the rabbit mq consumer
   *
   * @return the property name of the priority of the rabbit consumer
   */
  protected abstract String getRabbitQueuePriorityPropertyName();

  /**
   * This method returns the chosen {@link AbstractProcess} to use
   *
   * @return the {@link AbstractProcess} to use
   */
  protected abstract AbstractProcess getProcess();

  /**
   * This method returns the chosen {@link AbstractPreProcess} to use
   *
   * @return the {@link AbstractPreProcess} to use
   */
  protected abstract AbstractPreProcess getPreProcess();

}
