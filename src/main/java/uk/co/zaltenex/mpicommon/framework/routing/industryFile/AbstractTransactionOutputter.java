/*
 * Publishes one empty-bodied message per transaction to a RabbitMQ exchange, with the transaction
 * key in the message headers, and marks each published transaction as POSTED. Subclasses supply
 * the queue name, exchange, connection factory and transaction DAO, and the queue name doubles as
 * the routing key. A new connection and channel are opened for each call and closed before the
 * collected POSTED changes are saved in one batch. Any failure while publishing is logged and
 * rethrown as a FrameworkException.
 */
package uk.co.zaltenex.mpicommon.framework.routing.industryFile;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.zaltenex.mpicommon.dao.AbstractTransactionDao;
import uk.co.zaltenex.mpicommon.domain.AbstractTransaction;
import uk.co.zaltenex.mpicommon.domain.type.QueueStatus;
import uk.co.zaltenex.mpicommon.framework.exception.FrameworkException;
import uk.co.zaltenex.mpicommon.operation.enumerator.RunType;

public abstract class AbstractTransactionOutputter<TD extends AbstractTransactionDao<T>, T extends AbstractTransaction> {

	protected Logger mLogger = LoggerFactory.getLogger(this.getClass());

	protected abstract String getOutputQueueKey();

	protected abstract String getExchange();

	protected abstract TD getTransactionDao();

	protected abstract ConnectionFactory getConnectionFactory();



	/**
	 * The caller's objects are read only for their keys; the objects marked POSTED and saved are
	 * the ones the DAO returns for each key.
	 */
	public void postTransactions(List<T> aTransactions) throws Exception {
		Connection conn = null;
		Channel channel = null;
		List<T> postedFlows = new ArrayList<T>();

		try {
			conn = getConnectionFactory().newConnection();

			channel = conn.createChannel();
			// Binds the output queue to the exchange with the queue name as routing key, so the
			// publishes below, which use that same key, reach it; in AMQP the bind fails if the
			// queue does not exist.
			channel.queueBind(getOutputQueueKey(), getExchange(), getOutputQueueKey());

			mLogger.info("Publishing Transaction Messages to Rabbit queue.");
			for (T transaction : aTransactions) {
				Map<String, Object> headers = new HashMap<String, Object>();
				headers.put("MESSAGE_HEADER_IND_TX_PK", transaction.getPk());
				headers.put("MESSAGE_HEADER_IND_TX_RUN_TYPE", RunType.INITIAL.name());
				
				AMQP.BasicProperties props = new AMQP.BasicProperties().builder()
						.contentType("")
						.contentEncoding("UTF-8")
						.headers(headers)
						.deliveryMode(2)
	                    .priority(0)
	                    .build();

				// Delivery mode 2 marks the message persistent in AMQP, and with an empty body
				// consumers get the transaction only from the headers.
				channel.basicPublish(getExchange(), getOutputQueueKey(), props, new byte[]{});

				// A transaction enters postedFlows only after both its publish and this reload
				// succeed; a null result here throws, ends the loop and is wrapped by the
				// Throwable handler.
				T postedFlow = getTransactionDao().getById(transaction.getPk());
				postedFlow.setQueueStatus(QueueStatus.POSTED);
				postedFlows.add(postedFlow);
			}
		} catch (IOException aException) {
			aException.printStackTrace();
			mLogger.error("An Exception was raised whilst posting transaction messages to the Rabbit queue.", aException);
			throw new FrameworkException("An Exception was raised whilst posting transaction messages to the Rabbit queue.", aException);
		} 
		catch(Throwable t) {
			t.printStackTrace();
			mLogger.error(String.format("Unexpected Exception caught: %s [msg: %s]", t, t.getMessage()), t);
			throw new FrameworkException(String.format("Unexpected Exception caught: %s [msg: %s]", t, t.getMessage()), t);
		}
		finally {
			// Errors while closing are only logged, so they never replace an exception already on
			// its way out.
			if (channel != null && channel.isOpen()) {
				try {
					channel.close();
				} catch (IOException e) {
					mLogger.error(new StringBuilder("An IOException was caught whilst trying to close the channel: ").append(e.getMessage()).toString(), e);
				}
			}
            
			if (conn != null) {
				if (conn.isOpen()) {
					try {
						conn.close();
					} catch (IOException aEx) {
						mLogger.error(new StringBuilder("An IOException was caught whilst trying to close the connection: ").append(aEx.getMessage()).toString(), aEx);
					}
				}
			}

			// Runs on both success and failure, after the closes so that a failure here leaves
			// nothing open, and the POSTED status of messages already sent is saved even when a
			// later publish throws.
			getTransactionDao().batchMakePersistent(postedFlows);
		}

	}
}
