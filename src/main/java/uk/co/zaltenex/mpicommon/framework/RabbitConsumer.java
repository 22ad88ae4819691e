package uk.co.zaltenex.mpicommon.framework;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.task.TaskExecutor;
import org.springframework.transaction.support.TransactionTemplate;

import uk.co.zaltenex.mpicommon.framework.routing.AbstractPreProcess;
import uk.co.zaltenex.mpicommon.framework.routing.AbstractProcess;

/**
 * Consumes messages from a RabbitMQ channel
 */
public class RabbitConsumer extends DefaultConsumer {

  /**
   * Handles the running of a secondary thread to process the messages
   */
  private TaskExecutor mTaskExecutor;

  /**
   * Access to the rabbitMq channel currently monitoring for messages
   */
  private Channel mRabbitChannel;

  /**
   * The process implemented
   */
  private AbstractProcess mProcess;

  /**
   * The pre-process implemented
   */
  private AbstractPreProcess mPreProcess;

  /**
   * Spring-specific template for programmatic creation of database isolated transactions
   */
  private TransactionTemplate mTransactionTemplate;

  /**
   * Used to log
   */
  private Logger mLogger;

  /**
   * Creates a new instance of this class
   * @param aChannel the channel being monitored
   * @param aTaskExecutor the task executer
   * @param aTransactionTemplate the transaction template
   * @param aPreProcess the pre-process
   * @param aProcess the process
   */
  public RabbitConsumer(Channel aChannel, TaskExecutor aTaskExecutor, TransactionTemplate aTransactionTemplate, AbstractPreProcess aPreProcess,
      AbstractProcess aProcess) {
    super(aChannel);
    mLogger = LoggerFactory.getLogger(getClass());
    mTaskExecutor = aTaskExecutor;
    mTransactionTemplate = aTransactionTemplate;
    mRabbitChannel = aChannel;
    mProcess = aProcess;
    mPreProcess = aPreProcess;
  }
  
  /**
   * Models what actions need to occur when a message is received
   * @param aConsumerTag the consumer tag associated with the consumer
   * @param aEnvelope packaging data for the message
   * @param aProperties content header data for the message
   * @param aBody the message body (opaque, client-specific byte array)
   */
  @Override
  public void handleDelivery(final String aConsumerTag, final Envelope aEnvelope, final AMQP.BasicProperties aProperties, final byte[] aBody) throws IOException {
     
    // The work is handed to the executor, so the RabbitMQ delivery thread returns at once. Ack and
    // reject calls are then made on the channel from executor threads.
    mTaskExecutor.execute(() -> {

        mLogger.info(new StringBuilder("Consuming message from: ").append(aConsumerTag).append(", ").append(aEnvelope.getRoutingKey()).append(", redeliv: ").append(aEnvelope.isRedeliver()).toString());

        // pre-processing
        try {

          mLogger.info("Pre-process");

          // Pre-processing runs in its own transaction, which ends before the ack or reject is
          // sent. Its exceptions are turned into EXCEPTION inside the callback, and the transaction
          // is then rolled back, so nothing the pre-process saved stays.
          PreProcessingStatus preProcessingStatus = mTransactionTemplate.execute((status) -> {
            try {
              return mPreProcess.preProcess(aProperties.getHeaders());
            } catch (Exception aException) {
              mLogger.error("Sending REJECT for EXCEPTION", aException);
              status.setRollbackOnly();
              return PreProcessingStatus.EXCEPTION;
            }
          });

          switch (preProcessingStatus) {
            case CANNOT_DETERMINE:
            // These messages are acked and so removed from the queue without being processed.
            case ALREADY_PROCESSED:
              mLogger.info("Sending ACK as pre-processing has decided this has already been processed, or cannot be determined");
              mRabbitChannel.basicAck(aEnvelope.getDeliveryTag(), false);
              break;
            case NOT_READY:
            case CANNOT_ACQUIRE_LOCK:
              mLogger.info("Sending REJECT as pre-processing has decided this is not ready to be been processed");
              // The short pause before requeueing slows a hot redelivery loop while a message is
              // not ready or locked.
              Thread.sleep(100);
              // requeue=true puts the message back on the queue. It then arrives with
              // isRedeliver() set to true, possibly at another consumer.
              mRabbitChannel.basicReject(aEnvelope.getDeliveryTag(), true);
              break;
            case EXCEPTION:
              mLogger.info("Sending REJECT as pre-processing has caused an exception");
              // Exceptions are also requeued, so a message that always fails will keep being
              // redelivered.
              mRabbitChannel.basicReject(aEnvelope.getDeliveryTag(), true);
              break;
            case SUCCESSFUL:
              mLogger.info("Sending ACK as pre-processing success and continue to processing");
              // The ack comes before process(), so a failure in process() does not redeliver the
              // message. The failure is only logged by the outer catch.
              mRabbitChannel.basicAck(aEnvelope.getDeliveryTag(), false);

              process(aProperties);
              break;
            // This branch is only reachable if a constant is added to PreProcessingStatus without
            // a case here.
            default:
              mLogger.info("Unknown - sending REJECT");
              mRabbitChannel.basicReject(aEnvelope.getDeliveryTag(), true);
              break;

          }

        } catch (Exception aException) {
          // This catch stops exceptions from ack, reject, sleep and process from escaping into the
          // executor. The message is then left neither acked nor rejected.
          aException.printStackTrace();
          mLogger.error("** General Exception **", aException);
        }

    });
  }

  /**
   * Performs the processing of a message
   *
   * @param aProperties content header data for the message
   */
  private void process(AMQP.BasicProperties aProperties) {

    mLogger.info("Process");

    // Only the headers are passed on, so the message body is never used by preProcess or process.
    mProcess.process(aProperties.getHeaders());
  }

}
