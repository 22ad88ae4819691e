package uk.co.zaltenex.mpicommon;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.joda.time.DateTime;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.transaction.support.TransactionTemplate;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;

import uk.co.zaltenex.mpicommon.domain.type.QueueStatus;
import uk.co.zaltenex.mpicommon.domain.upp.UppFile;
import uk.co.zaltenex.mpicommon.example.ExampleConfig;
import uk.co.zaltenex.mpicommon.example.MeterFile;
import uk.co.zaltenex.mpicommon.example.MeterTransaction;
import uk.co.zaltenex.mpicommon.framework.routing.industryFile.processor.AbstractCreateFileRecord;
import uk.co.zaltenex.mpicommon.framework.routing.industryFile.processor.AbstractFileSplitter;
import uk.co.zaltenex.mpicommon.framework.routing.industryFile.processor.AbstractFileValidator;

/**
 * The example's Spring context, shared by the tests of one JVM (surefire forks one per test
 * class), and the steps that tests take through it.
 */
@SuppressWarnings("unchecked")
public final class TestContext {

	private static AnnotationConfigApplicationContext sContext;

	private TestContext() {
	}

	public static synchronized AnnotationConfigApplicationContext context() {
		// Built once and kept for the life of the JVM. The method is synchronized so concurrent
		// callers cannot build two contexts.
		if (sContext == null) {
			sContext = new AnnotationConfigApplicationContext(ExampleConfig.class);
		}
		return sContext;
	}

	public static <T> T bean(final Class<T> aType) {
		return context().getBean(aType);
	}

	public static Session session() {
		return bean(SessionFactory.class).getCurrentSession();
	}

	/**
	 * Runs the work in a transaction of its own.
	 */
	public static <T> T inTransaction(final Callable<T> aWork) {
		// The template's callback cannot throw checked exceptions, so they are wrapped in
		// IllegalStateException. Runtime exceptions pass through unchanged, so the template rolls
		// back on either kind.
		return bean(TransactionTemplate.class).execute(aStatus -> {
			try {
				return aWork.call();
			} catch (RuntimeException aException) {
				throw aException;
			} catch (Exception aException) {
				throw new IllegalStateException(aException);
			}
		});
	}

	/**
	 * @return a channel on a new connection to the broker
	 */
	public static Channel channel() throws Exception {
		// Every call opens a new connection to the broker.
		return bean(ConnectionFactory.class).newConnection().createChannel();
	}

	/**
	 * Declares the queue and empties it.
	 */
	public static Channel purge(final String aQueue) throws Exception {
		final Channel channel = channel();
		// The queue is durable, not exclusive and not auto-deleted. It is declared first so that
		// purging works even on a queue that did not exist yet.
		channel.queueDeclare(aQueue, true, false, false, null);
		channel.queuePurge(aQueue);
		return channel;
	}

	/**
	 * @return the sample flow file of the example
	 */
	public static String sample() throws Exception {
		// The path is relative to the working directory, so the tests must run from the project
		// root.
		return new String(Files.readAllBytes(Paths.get("example/sample.flow")), "UTF-8");
	}

	/**
	 * Stores a received UppFile and its file record, in the current transaction; a null content
	 * makes a file that cannot be read.
	 */
	public static MeterFile createFile(final String aContent) throws Exception {
		final UppFile uppFile = new UppFile("test.flow", new DateTime(), QueueStatus.RECEIVED,
				aContent == null ? null : aContent.getBytes("UTF-8"));
		// Saved first so that it has a key for the file record to look up under
		// MESSAGE_HEADER_FILE_PK.
		session().save(uppFile);
		return (MeterFile) bean(AbstractCreateFileRecord.class).createFileRecord(
				Collections.<String, Object>singletonMap("MESSAGE_HEADER_FILE_PK", uppFile.getPk()));
	}

	/**
	 * Records, validates and splits the file in a transaction of its own.
	 */
	public static List<MeterTransaction> split(final String aContent) {
		return inTransaction(() -> {
			final MeterFile file = createFile(aContent);
			// Validation runs first, and its result is what the splitter turns into transactions.
			return bean(AbstractFileSplitter.class).splitFile(bean(AbstractFileValidator.class).validateFile(file), file);
		});
	}
}
