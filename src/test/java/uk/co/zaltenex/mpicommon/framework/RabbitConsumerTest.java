/*
 * Tests the consumer framework against a live broker through the shared test context. The tests
 * build MessageConsumer as an anonymous subclass whose queue name, size and priority come from
 * system properties and whose pre-process and process are lambdas. RabbitConsumer is driven
 * directly: one fetched message is handed to it on the calling thread, and the queue is then read
 * again to see whether the message was acked or put back. The tests share QUEUE, which is purged
 * before and after each test, and they set system properties that stay set for later tests.
 */
package uk.co.zaltenex.mpicommon.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static uk.co.zaltenex.mpicommon.TestContext.bean;
import static uk.co.zaltenex.mpicommon.TestContext.inTransaction;
import static uk.co.zaltenex.mpicommon.TestContext.purge;
import static uk.co.zaltenex.mpicommon.TestContext.session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.core.task.SyncTaskExecutor;
import org.springframework.core.task.TaskExecutor;
import org.springframework.transaction.support.TransactionTemplate;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.GetResponse;

import uk.co.zaltenex.mpicommon.TestContext;
import uk.co.zaltenex.mpicommon.domain.type.QueueStatus;
import uk.co.zaltenex.mpicommon.domain.upp.UppFile;
import uk.co.zaltenex.mpicommon.framework.routing.AbstractPreProcess;
import uk.co.zaltenex.mpicommon.framework.routing.AbstractProcess;

/**
 * MessageConsumer and RabbitConsumer against the broker: the pre-process status decides ack or
 * requeue, and SUCCESSFUL goes on to the process.
 */
public class RabbitConsumerTest {

	/**
	 * Purged in setUp and tearDown, so each deliver sees only the message it published itself.
	 */
	private static final String QUEUE = "test.consumer";

	/** The queue of the started consumer, which goes on consuming after its test */
	private static final String STARTED_QUEUE = "test.consumer.started";

	/**
	 * Opened by purge in setUp; used to publish, fetch and purge test messages.
	 */
	private Channel mChannel;
	/**
	 * Collects the properties that each successful delivery passes to the process;
	 * eachStatusAcksOrRequeuesTheMessage expects exactly one entry, the one from SUCCESSFUL.
	 */
	private final List<Map<String, Object>> mProcessed = new ArrayList<Map<String, Object>>();

	@Before
	public void setUp() throws Exception {
		mChannel = purge(QUEUE);
	}

	@After
	public void tearDown() throws Exception {
		mChannel.queuePurge(QUEUE);
	}

	@Test
	public void startConsumerConsumesTheQueueAndProcessesOnSuccessful() throws Exception {
		// Purged first, so the first message polled below is the one this test publishes.
		purge(STARTED_QUEUE);
		// The anonymous consumer reads these three properties under the names its getters return.
		System.setProperty("test.queue.name", STARTED_QUEUE);
		System.setProperty("test.queue.size", "2");
		System.setProperty("test.queue.priority", "1");
		final BlockingQueue<Map<String, Object>> processed = new LinkedBlockingQueue<Map<String, Object>>();
		final MessageConsumer consumer = consumer(aHeaders -> PreProcessingStatus.SUCCESSFUL, processed::add);
		consumer.startConsumer();

		publish(STARTED_QUEUE, "first");
		// The poll waits up to ten seconds because the started consumer may take the message on
		// another thread; header strings come back from the broker as LongString, so toString is
		// used for the comparison.
		assertEquals("first", processed.poll(10, TimeUnit.SECONDS).get("ID").toString());
		// An empty queue here means the message was acked, not left on the queue or requeued.
		assertNull(mChannel.basicGet(STARTED_QUEUE, true));
		// The record of the started consumer holds the queue name, with the size and priority
		// parsed to Integer from the properties.
		final ConsumerRecord record = consumer.getConsumers().values().iterator().next();
		assertEquals(STARTED_QUEUE, record.getQueue());
		assertEquals(Integer.valueOf(2), record.getInternalQueueSize());
		assertEquals(Integer.valueOf(1), record.getPriority());
	}

	@Test
	public void aMissingOrNonNumericSettingFailsBeforeAnyConnection() {
		final MessageConsumer consumer = consumer(aHeaders -> PreProcessingStatus.SUCCESSFUL, mProcessed::add);
		// With no size set, startConsumer throws IllegalStateException; with size "many", parsing
		// throws NumberFormatException. Neither attempt registers a consumer, as the final size
		// check shows.
		System.clearProperty("test.queue.size");
		try {
			consumer.startConsumer();
			throw new AssertionError("started without a queue size");
		} catch (IllegalStateException aException) {
			// expected
		}
		System.setProperty("test.queue.size", "many");
		System.setProperty("test.queue.priority", "1");
		try {
			consumer.startConsumer();
			throw new AssertionError("started with a queue size that is no number");
		} catch (NumberFormatException aException) {
			// expected
		}
		assertEquals(0, consumer.getConsumers().size());
	}

	@Test
	public void eachStatusAcksOrRequeuesTheMessage() throws Exception {
		// NOT_READY, CANNOT_ACQUIRE_LOCK and EXCEPTION put the message back; every other status
		// acks it, and only SUCCESSFUL reaches the process.
		for (PreProcessingStatus status : PreProcessingStatus.values()) {
			final boolean requeued = status == PreProcessingStatus.NOT_READY || status == PreProcessingStatus.CANNOT_ACQUIRE_LOCK
					|| status == PreProcessingStatus.EXCEPTION;
			assertEquals(status.name(), requeued, deliver(aHeaders -> status));
		}
		assertEquals(1, mProcessed.size());
	}

	@Test
	public void aPreProcessThatSavedAndThenThrewLeavesNothingSavedAndTheMessageRequeued() throws Exception {
		final long before = countUppFiles();
		// The pre-process saves a row and then throws. The message is requeued and the row count
		// stays the same, so the save ran inside a transaction that the consumer rolled back.
		assertEquals(true, deliver(aHeaders -> {
			session().save(new UppFile("lost.flow", new DateTime(), QueueStatus.RECEIVED, null));
			throw new IllegalStateException("after the save");
		}));
		assertEquals(before, countUppFiles());
		assertEquals(0, mProcessed.size());
	}

	/**
	 * Hands one message of the queue to a RabbitConsumer on this thread.
	 *
	 * @return whether the message is back on the queue
	 */
	private boolean deliver(final PreProcess aPreProcess) throws Exception {
		publish(QUEUE, "message");
		// Fetched without auto-ack, so the consumer's own ack or requeue decides where the message
		// goes.
		final GetResponse response = mChannel.basicGet(QUEUE, false);
		// SyncTaskExecutor runs the work on this thread, so the ack or requeue has already
		// happened when the next line runs.
		new RabbitConsumer(mChannel, new SyncTaskExecutor(), bean(TransactionTemplate.class), preProcess(aPreProcess), process(mProcessed::add))
				.handleDelivery("tag", response.getEnvelope(), response.getProps(), response.getBody());
		// Auto-ack removes the message if it came back, which leaves the queue empty for the next
		// deliver.
		final GetResponse again = mChannel.basicGet(QUEUE, true);
		return again != null;
	}

	private void publish(final String aQueue, final String aId) throws Exception {
		// The default exchange routes by queue name; the body is empty and the ID header is the
		// only payload.
		mChannel.basicPublish("", aQueue, new AMQP.BasicProperties.Builder()
				.headers(Collections.<String, Object>singletonMap("ID", aId)).build(), new byte[] {});
	}

	private long countUppFiles() {
		// Counted in a transaction of its own, so only committed rows are seen.
		return inTransaction(() -> (Long) session().createQuery("select count(*) from UppFile").uniqueResult());
	}

	private MessageConsumer consumer(final PreProcess aPreProcess, final Process aProcess) {
		final MessageConsumer consumer = new MessageConsumer() {
			@Override
			protected TaskExecutor getTaskExecuter() {
				return new SyncTaskExecutor();
			}

			@Override
			protected String getRabbitQueueNamePropertyName() {
				return "test.queue.name";
			}

			@Override
			protected String getRabbitQueueSizePropertyName() {
				return "test.queue.size";
			}

			@Override
			protected String getRabbitQueuePriorityPropertyName() {
				return "test.queue.priority";
			}

			@Override
			protected AbstractProcess getProcess() {
				return process(aProcess);
			}

			@Override
			protected AbstractPreProcess getPreProcess() {
				return preProcess(aPreProcess);
			}
		};
		// Autowired from the test context because the subclass is created with new and not by
		// Spring.
		TestContext.context().getAutowireCapableBeanFactory().autowireBean(consumer);
		return consumer;
	}

	/**
	 * Wraps a lambda as an AbstractPreProcess, so each test chooses the status that is returned.
	 */
	private static AbstractPreProcess preProcess(final PreProcess aPreProcess) {
		return new AbstractPreProcess() {
			@Override
			public PreProcessingStatus preProcess(final Map<String, Object> aProperties) throws Exception {
				return aPreProcess.preProcess(aProperties);
			}
		};
	}

	private static AbstractProcess process(final Process aProcess) {
		return new AbstractProcess() {
			@Override
			public void process(final Map<String, Object> aProperties) {
				aProcess.process(aProperties);
			}
		};
	}

	/**
	 * These interfaces let lambdas stand in for the abstract classes, which cannot be lambda
	 * targets.
	 */
	private interface PreProcess {
		PreProcessingStatus preProcess(Map<String, Object> aProperties) throws Exception;
	}

	private interface Process {
		void process(Map<String, Object> aProperties);
	}
}
