package uk.co.zaltenex.mpicommon.example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.joda.time.DateTime;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.transaction.support.TransactionTemplate;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import uk.co.zaltenex.mpicommon.domain.type.FileStatus;
import uk.co.zaltenex.mpicommon.domain.type.QueueStatus;
import uk.co.zaltenex.mpicommon.domain.type.TransactionStatus;
import uk.co.zaltenex.mpicommon.domain.upp.UppFile;
import uk.co.zaltenex.mpicommon.framework.MessageConsumer;

/**
 * Runs the example service on a flow file: stores it as a POSTED UppFile, posts it on the file
 * queue, waits until every transaction of the file is recorded or the file has failed, and prints
 * the outcome. It exits with 0 when the file passed or failed validation, and 1 otherwise.
 */
public final class ExampleMain {

	/** The name of the example's flow */
	public static final String FLOW = "EXAMPLE";

	private static final long TIMEOUT_MILLIS = 60000;

	private ExampleMain() {
		// Do Nothing.
	}

	/**
	 * @param aArgs the path of the flow file
	 */
	public static void main(final String[] aArgs) throws Exception {
		// The path is required; with no argument this throws ArrayIndexOutOfBoundsException.
		final Path path = Paths.get(aArgs[0]);
		final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ExampleConfig.class);
		// The consumers start before the file is posted, and the purge runs before the post, so
		// the new message is not purged.
		startConsumers(context);
		final Long uppFilePk = postFile(context, path.getFileName().toString(), Files.readAllBytes(path));

		final String report = awaitReport(context, uppFilePk);
		System.out.print(report == null ? "Timed out waiting for the file\n" : report);
		// Exits with 1 on a timeout or when the report names IN_ERROR. System.exit ends the run
		// even though the pool threads are still alive.
		System.exit(report == null || report.contains(FileStatus.IN_ERROR.name()) ? 1 : 0);
	}

	/**
	 * Empties the consumers' queues of any earlier run, then starts the consumers.
	 */
	public static void startConsumers(final ApplicationContext aContext) throws Exception {
		final Environment env = aContext.getEnvironment();
		try (Connection connection = aContext.getBean(ConnectionFactory.class).newConnection()) {
			final Channel channel = connection.createChannel();
			for (String queue : new String[] { "file.queue.name", "transaction.queue.name" }) {
				// The queue is declared before the purge, because purging a queue that does not
				// exist fails. Declaring an existing queue with other settings also fails.
				channel.queueDeclare(env.getRequiredProperty(queue), true, false, false, null);
				channel.queuePurge(env.getRequiredProperty(queue));
			}
		}
		for (MessageConsumer consumer : aContext.getBeansOfType(MessageConsumer.class).values()) {
			consumer.startConsumer();
		}
	}

	/**
	 * Stores the file as a POSTED UppFile and posts its key on the file queue.
	 *
	 * @return the UppFile's key
	 */
	public static Long postFile(final ApplicationContext aContext, final String aFileName, final byte[] aContent) throws Exception {
		// The UppFile is committed before its key is published, so the file consumer can load it.
		final UppFile uppFile = new UppFile(aFileName, new DateTime(), QueueStatus.POSTED, aContent);
		aContext.getBean(TransactionTemplate.class).execute(aStatus -> {
			aContext.getBean(UppFileDao.class).makePersistent(uppFile);
			return null;
		});

		final Map<String, Object> headers = Collections.<String, Object>singletonMap("MESSAGE_HEADER_FILE_PK", uppFile.getPk());
		try (Connection connection = aContext.getBean(ConnectionFactory.class).newConnection()) {
			// The default exchange "" routes by queue name; deliveryMode 2 marks the message
			// persistent.
			connection.createChannel().basicPublish("", aContext.getEnvironment().getRequiredProperty("file.queue.name"),
					new AMQP.BasicProperties.Builder().headers(headers).deliveryMode(2).build(), new byte[] {});
		}
		return uppFile.getPk();
	}

	/**
	 * Waits for the outcome of the file, at most 60 seconds.
	 *
	 * @return the outcome of the file, or null when it timed out
	 */
	public static String awaitReport(final ApplicationContext aContext, final Long aUppFilePk) throws InterruptedException {
		String report = null;
		final long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
		while (report == null && System.currentTimeMillis() < end) {
			// Polls every 250 ms, so at most about 60000 / 250 = 240 checks are made; the first
			// comes after 250 ms.
			Thread.sleep(250);
			report = report(aContext, aUppFilePk);
		}
		return report;
	}

	/**
	 * @return the outcome of the file, or null while its transactions are still being recorded
	 */
	@SuppressWarnings("unchecked")
	public static String report(final ApplicationContext aContext, final Long aUppFilePk) {
		return aContext.getBean(TransactionTemplate.class).execute(aStatus -> {
			final Session session = aContext.getBean(SessionFactory.class).getCurrentSession();
			final MeterFile file = (MeterFile) session.createQuery("FROM MeterFile WHERE uppFile.pk = :uppFilePk")
					.setParameter("uppFilePk", aUppFilePk).uniqueResult();
			// Null means keep waiting: the file row is not created yet, or it is still IN_INIT.
			if (file == null || file.getStatus() == FileStatus.IN_INIT) {
				return null;
			}
			final StringBuilder report = new StringBuilder(String.format("File %s: %s, %s records, %s transactions%n",
					file.getFileName(), file.getStatus(), file.getRecordCount(), file.getTransactionCount()));

			final List<MeterTransaction> transactions = session.createQuery(
					"FROM MeterTransaction WHERE parent = :file ORDER BY fileTransactionIndex").setParameter("file", file).list();
			for (MeterTransaction transaction : transactions) {
				// Any transaction still NEW means the consumers have not finished, so the whole
				// report waits.
				if (transaction.getStatus() == TransactionStatus.NEW) {
					return null;
				}
				report.append(String.format("Transaction %s %s: %s, %s%n", transaction.getMtpntRef(), transaction.getSerialNumber(),
						transaction.getStatus(), transaction.getQueueStatus()));
				// Each line of the raw data is indented by two spaces.
				report.append("  ").append(transaction.getRawData().trim().replace("\n", "\n  ")).append(String.format("%n"));
			}

			// Alerts are printed only for a file that did not pass.
			if (file.getStatus() != FileStatus.IN_PASS) {
				for (MeterAlert alert : file.getAlertGroup().getAlerts()) {
					report.append(String.format("Alert: %s%n", alert.getMessage()));
					for (MeterAlertDetail detail : alert.getAlertDetails()) {
						report.append(String.format("  %s%n", detail.getMessage()));
					}
				}
			}
			return report.toString();
		});
	}
}
