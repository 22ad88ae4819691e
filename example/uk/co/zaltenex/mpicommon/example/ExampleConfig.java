/*
 * Builds the Spring beans of the example service and links them into one processing chain. Each
 * library processor is an anonymous subclass whose hooks return other beans; because this is a
 * @Configuration class, calling a bean method here returns the container's single instance. A
 * message on the file queue reaches fileConsumer, is pre-processed and routed into the Camel
 * route, which loads the MeterFile, validates it, splits it into MeterTransactions and posts them
 * to RabbitMQ. The transaction consumer then prepares a token and records a run for each posted
 * transaction. The begin, commit and rollback processors and the TransactionTemplate all share one
 * HibernateTransactionManager, and both consumers share one task executor.
 */
package uk.co.zaltenex.mpicommon.example;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.impl.DefaultCamelContext;
import org.hibernate.SessionFactory;
import org.hibernate.dialect.H2Dialect;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;
import org.springframework.core.task.TaskExecutor;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.hibernate4.HibernateTransactionManager;
import org.springframework.orm.hibernate4.LocalSessionFactoryBean;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.SerializationUtils;

import com.rabbitmq.client.ConnectionFactory;

import uk.co.zaltenex.mpicommon.constants.MPIConstants;
import uk.co.zaltenex.mpicommon.domain.type.FileStatus;
import uk.co.zaltenex.mpicommon.framework.MessageConsumer;
import uk.co.zaltenex.mpicommon.framework.command.AbstractFileCommand;
import uk.co.zaltenex.mpicommon.framework.errorHandler.AbstractFileErrorHandler;
import uk.co.zaltenex.mpicommon.framework.errorHandler.AbstractFilePersistAlert;
import uk.co.zaltenex.mpicommon.framework.exception.FrameworkException;
import uk.co.zaltenex.mpicommon.framework.outbound.AbstractTransactionMaterializer;
import uk.co.zaltenex.mpicommon.framework.routing.AbstractPreProcess;
import uk.co.zaltenex.mpicommon.framework.routing.AbstractProcess;
import uk.co.zaltenex.mpicommon.framework.routing.AbstractRouter;
import uk.co.zaltenex.mpicommon.framework.routing.industryFile.AbstractTransactionOutputter;
import uk.co.zaltenex.mpicommon.framework.routing.industryFile.processor.AbstractCreateFileRecord;
import uk.co.zaltenex.mpicommon.framework.routing.industryFile.processor.AbstractFileSplitter;
import uk.co.zaltenex.mpicommon.framework.routing.industryFile.processor.AbstractFileValidator;
import uk.co.zaltenex.mpicommon.framework.routing.industryFile.processor.AbstractRecordPreProcessRequest;
import uk.co.zaltenex.mpicommon.framework.routing.industryFile.processor.AbstractSetToFail;
import uk.co.zaltenex.mpicommon.framework.routing.industryFile.processor.AbstractSetToPass;
import uk.co.zaltenex.mpicommon.framework.routing.industryFile.transaction.splitter.AbstractTransactionSplitter;
import uk.co.zaltenex.mpicommon.framework.routing.industryTransaction.processor.AbstractCreateIndustryToken;
import uk.co.zaltenex.mpicommon.framework.routing.industryTransaction.processor.AbstractIndustryTransactionPreProcess;
import uk.co.zaltenex.mpicommon.operation.transaction.TransactionBegin;
import uk.co.zaltenex.mpicommon.operation.transaction.TransactionCommit;
import uk.co.zaltenex.mpicommon.operation.transaction.TransactionRollback;
import uk.co.zaltenex.mpicommon.v8.facade.V8Facade;
import uk.co.zaltenex.mpicommon.v8.facade.V8FacadeException;
import uk.co.zaltenex.mpicommon.v8.flow.GenericFlow;
import uk.co.zaltenex.mpicommon.v8.group.GenericGroup;
import uk.co.zaltenex.mpicommon.v8.group.GroupException;

/**
 * The Spring wiring of the example service: an in-memory H2 database through Hibernate, the
 * RabbitMQ connection, the library's processors for the meter entities, the file route and the
 * two consumers. The settings come from example.properties.
 */
@Configuration
@PropertySource("classpath:example.properties")
public class ExampleConfig {

	/** The file route */
	private static final String FILE_ROUTE = "direct:file";

	/**
	 * The route reads the MeterFile key from this header, both on the main path and when recording
	 * an error, so the headers given to fileRouter must carry it as a value convertible to Long.
	 */
	private static final String FILE_PK = "MESSAGE_HEADER_AFMS_FILE_PK";
	/**
	 * Names of the exchange properties that carry the loaded file, the validated flow and the
	 * split transactions from one route step to the next.
	 */
	private static final String FILE = "file";
	private static final String FLOW = "flow";
	private static final String TRANSACTIONS = "transactions";

	/**
	 * Source of the rabbit.*, queue and exchange settings from example.properties;
	 * getRequiredProperty throws when a key is absent.
	 */
	@Resource
	private Environment mEnv;

	@Bean
	public DataSource dataSource() {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open;
		// without it H2 drops the database, and the schema Hibernate created, when the last
		// connection closes.
		return new DriverManagerDataSource("jdbc:h2:mem:example;DB_CLOSE_DELAY=-1", "sa", "");
	}

	@Bean
	public LocalSessionFactoryBean sessionFactory() {
		final LocalSessionFactoryBean factory = new LocalSessionFactoryBean();
		factory.setDataSource(dataSource());
		// Scans the library's domain entities, such as UppFile, as well as this package's Meter
		// entities, so all of them share one schema.
		factory.setPackagesToScan("uk.co.zaltenex.mpicommon.domain", "uk.co.zaltenex.mpicommon.example");
		final Properties properties = new Properties();
		properties.setProperty("hibernate.dialect", H2Dialect.class.getName());
		// The create setting builds the schema at startup and drops any tables that already exist,
		// so each run starts with an empty database.
		properties.setProperty("hibernate.hbm2ddl.auto", "create");
		factory.setHibernateProperties(properties);
		return factory;
	}

	/**
	 * Spring passes in the SessionFactory that the LocalSessionFactoryBean above produces, not the
	 * factory bean itself.
	 */
	@Bean
	public HibernateTransactionManager transactionManager(final SessionFactory aSessionFactory) {
		return new HibernateTransactionManager(aSessionFactory);
	}

	/**
	 * Runs callbacks in their own transactions; it is used for posting transactions, recording
	 * route errors and the transaction consumer's work.
	 */
	@Bean
	public TransactionTemplate transactionTemplate(final HibernateTransactionManager aTransactionManager) {
		return new TransactionTemplate(aTransactionManager);
	}

	@Bean
	public ConnectionFactory rabbitConnectionFactory() {
		final ConnectionFactory factory = new ConnectionFactory();
		// Both settings are required: a missing key throws IllegalStateException, and a port that
		// is not a number makes parseInt throw NumberFormatException.
		factory.setHost(mEnv.getRequiredProperty("rabbit.host"));
		factory.setPort(Integer.parseInt(mEnv.getRequiredProperty("rabbit.port")));
		return factory;
	}

	@Bean
	public TaskExecutor taskExecutor() {
		final ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		// With the default unbounded queue of ThreadPoolTaskExecutor, no thread is added beyond
		// the core size, so both consumers together run at most four tasks at once.
		executor.setCorePoolSize(4);
		return executor;
	}

	/**
	 * The DAO beans are singletons; the processors below reach them by calling these methods, so
	 * every processor shares the same DAO instances.
	 */
	@Bean
	public UppFileDao uppFileDao() {
		return new UppFileDao();
	}

	@Bean
	public MeterFileDao meterFileDao() {
		return new MeterFileDao();
	}

	@Bean
	public MeterTransactionDao meterTransactionDao() {
		return new MeterTransactionDao();
	}

	@Bean
	public MeterAlertDao meterAlertDao() {
		return new MeterAlertDao();
	}

	@Bean
	public MeterAlertDetailDao meterAlertDetailDao() {
		return new MeterAlertDetailDao();
	}

	@Bean
	public MeterAlertGroupDao meterAlertGroupDao() {
		return new MeterAlertGroupDao();
	}

	/**
	 * Begin, commit and rollback are Camel processors that share one transaction manager, so a
	 * commit or rollback acts on the transaction that this processor began.
	 */
	@Bean
	public TransactionBegin transactionBegin(final HibernateTransactionManager aTransactionManager) {
		return new TransactionBegin() {
			@Override
			protected HibernateTransactionManager getTransactionManager() {
				return aTransactionManager;
			}
		};
	}

	@Bean
	public TransactionCommit transactionCommit(final HibernateTransactionManager aTransactionManager) {
		return new TransactionCommit() {
			@Override
			protected HibernateTransactionManager getTransactionManager() {
				return aTransactionManager;
			}
		};
	}

	@Bean
	public TransactionRollback transactionRollback(final HibernateTransactionManager aTransactionManager) {
		return new TransactionRollback() {
			@Override
			protected HibernateTransactionManager getTransactionManager() {
				return aTransactionManager;
			}
		};
	}

	/**
	 * Gives the file-record step the UppFile and MeterFile DAOs; filePreProcess reaches this bean
	 * through getCreatefileRecordBean.
	 */
	@Bean
	public AbstractCreateFileRecord<UppFileDao, MeterFileDao, MeterTransaction, MeterFile, MeterAlertGroup, MeterAlert, MeterAlertDetail, MeterAudit> createFileRecord() {
		return new AbstractCreateFileRecord<UppFileDao, MeterFileDao, MeterTransaction, MeterFile, MeterAlertGroup, MeterAlert, MeterAlertDetail, MeterAudit>() {
			@Override
			protected UppFileDao getUppFileDao() {
				return uppFileDao();
			}

			@Override
			protected MeterFileDao getFileDao() {
				return meterFileDao();
			}
		};
	}

	@Bean
	public AbstractPreProcess filePreProcess() {
		return new AbstractRecordPreProcessRequest<UppFileDao, MeterFile, MeterAlertGroup, MeterAlert, MeterAlertDetail,
				AbstractCreateFileRecord<UppFileDao, MeterFileDao, MeterTransaction, MeterFile, MeterAlertGroup, MeterAlert, MeterAlertDetail, MeterAudit>,
				MeterFileDao, MeterTransaction, MeterAudit>() {
			@Override
			protected UppFileDao getUppFileDao() {
				return uppFileDao();
			}

			@Override
			protected AbstractCreateFileRecord<UppFileDao, MeterFileDao, MeterTransaction, MeterFile, MeterAlertGroup, MeterAlert, MeterAlertDetail, MeterAudit> getCreatefileRecordBean() {
				return createFileRecord();
			}
		};
	}

	@Bean
	public AbstractFileValidator<V8Facade, MeterFile, MeterExporter> fileValidator() {
		return new AbstractFileValidator<V8Facade, MeterFile, MeterExporter>() {
			@Override
			protected V8Facade getV8Facade() {
				// The facade is a lambda that turns the file content into a MeterExporter, which
				// parses and validates the content in its constructor; the file name is ignored.
				return (aContent, aFileName) -> new MeterExporter(aContent);
			}
		};
	}

	@Bean
	public AbstractSetToPass<MeterFile> setToPass() {
		return new AbstractSetToPass<MeterFile>() {
			@Override
			public void setFileToPassedValidation(final GenericFlow aFlow, final MeterFile aFile) {
				// The file is marked IN_PASS and persisted before splitting, inside the route's
				// open transaction, so the status commits together with the new transactions.
				aFile.setStatus(FileStatus.IN_PASS);
				meterFileDao().makePersistent(aFile);
			}
		};
	}

	@Bean
	public AbstractFileSplitter<MeterTransactionDao, MeterTransaction, MeterFileDao, MeterFile, AbstractTransactionSplitter> fileSplitter() {
		return new AbstractFileSplitter<MeterTransactionDao, MeterTransaction, MeterFileDao, MeterFile, AbstractTransactionSplitter>() {
			@Override
			protected MeterTransactionDao getTransactionDao() {
				return meterTransactionDao();
			}

			@Override
			protected MeterFileDao getFileDao() {
				return meterFileDao();
			}

			@Override
			protected MeterTransaction applyIndustrySpecificTransformation(final MeterTransaction aTransaction, final MeterFile aFile) {
				// Each transaction's data holds a Java-serialized MeterGroup; its serial number is
				// copied onto the transaction so it can be stored with it. Data of any other type
				// makes the cast throw ClassCastException.
				final MeterGroup meter = (MeterGroup) SerializationUtils.deserialize(aTransaction.getTransactionData());
				aTransaction.setSerialNumber(meter.getSerialNumber());
				return aTransaction;
			}

			@Override
			protected AbstractTransactionSplitter getTransactionSplitter() {
				// A new splitter is created on each call, so no splitter state carries over from
				// one file to the next.
				return new AbstractTransactionSplitter();
			}
		};
	}

	@Bean
	public AbstractTransactionOutputter<MeterTransactionDao, MeterTransaction> transactionOutputter() {
		return new AbstractTransactionOutputter<MeterTransactionDao, MeterTransaction>() {
			@Override
			protected String getOutputQueueKey() {
				// The queue key and exchange are read on every call, so a missing setting fails
				// only when transactions are posted, not at startup.
				return mEnv.getRequiredProperty("transaction.queue.name");
			}

			@Override
			protected String getExchange() {
				return mEnv.getRequiredProperty("rabbit.exchange");
			}

			@Override
			protected MeterTransactionDao getTransactionDao() {
				return meterTransactionDao();
			}

			@Override
			protected ConnectionFactory getConnectionFactory() {
				return rabbitConnectionFactory();
			}
		};
	}

	/**
	 * Gets the file and alert DAOs that it needs to store a failed status together with its alert
	 * group, alerts and details.
	 */
	@Bean
	public AbstractSetToFail<MeterFileDao, MeterFile, MeterAlertDao, MeterAlert, MeterAlertGroupDao, MeterAlertGroup, MeterAlertDetailDao, MeterAlertDetail> setToFail() {
		return new AbstractSetToFail<MeterFileDao, MeterFile, MeterAlertDao, MeterAlert, MeterAlertGroupDao, MeterAlertGroup, MeterAlertDetailDao, MeterAlertDetail>() {
			@Override
			protected MeterFileDao getFileDao() {
				return meterFileDao();
			}

			@Override
			protected MeterAlertDao getAlertDao() {
				return meterAlertDao();
			}

			@Override
			protected MeterAlertGroupDao getAlertGroupDao() {
				return meterAlertGroupDao();
			}

			@Override
			protected MeterAlertDetailDao getAlertDetailDao() {
				return meterAlertDetailDao();
			}
		};
	}

	/**
	 * Turns an exception into a MeterAlert; the route's catch-all branch passes that alert to
	 * filePersistAlert.
	 */
	@Bean
	public AbstractFileErrorHandler<MeterAlert, MeterAlertDao> fileErrorHandler() {
		return new AbstractFileErrorHandler<MeterAlert, MeterAlertDao>() {
			@Override
			protected MeterAlertDao getAlertDao() {
				return meterAlertDao();
			}
		};
	}

	@Bean
	public AbstractFilePersistAlert<MeterAlertDao, MeterAlert, MeterAlertGroupDao, MeterAlertGroup, MeterFileDao, MeterFile> filePersistAlert() {
		return new AbstractFilePersistAlert<MeterAlertDao, MeterAlert, MeterAlertGroupDao, MeterAlertGroup, MeterFileDao, MeterFile>() {
			@Override
			protected MeterAlertDao getAlertDao() {
				return meterAlertDao();
			}

			@Override
			protected MeterAlertGroupDao getAlertGroupDao() {
				return meterAlertGroupDao();
			}

			@Override
			protected MeterFileDao getFileDao() {
				return meterFileDao();
			}
		};
	}

	/**
	 * The file route: validates the file in a transaction, then passes and splits it, or fails it
	 * with its errors; after the commit it posts the new transactions in a transaction of its own.
	 * Any other exception rolls back and is recorded on the file in a new transaction.
	 */
	@Bean(destroyMethod = "stop")
	public CamelContext camelContext(final TransactionBegin aBegin, final TransactionCommit aCommit, final TransactionRollback aRollback,
			final TransactionTemplate aTransactionTemplate) throws Exception {
		final CamelContext context = new DefaultCamelContext();
		context.addRoutes(new RouteBuilder() {
			@Override
			public void configure() {
				// The transaction begins before doTry, so each catch branch has an open
				// transaction to commit or roll back.
				from(FILE_ROUTE)
					.process(aBegin)
					.doTry()
						.process(aExchange -> {
							// The header value is converted to Long, and the loaded file is kept
							// as a property for the later steps and for the V8FacadeException
							// branch.
							final MeterFile file = meterFileDao().getById(aExchange.getIn().getHeader(FILE_PK, Long.class));
							aExchange.setProperty(FILE, file);
							aExchange.setProperty(FLOW, fileValidator().validateFile(file));
						})
						.process(aExchange -> {
							final MeterFile file = aExchange.getProperty(FILE, MeterFile.class);
							final GenericFlow flow = aExchange.getProperty(FLOW, GenericFlow.class);
							// Marking the file as passed comes before splitting, and the resulting
							// transaction list is stored for the posting step after the commit.
							setToPass().setFileToPassedValidation(flow, file);
							aExchange.setProperty(TRANSACTIONS, fileSplitter().splitFile(flow, file));
						})
						.process(aCommit)
						.process(aExchange -> aTransactionTemplate.execute(aStatus -> {
							try {
								// Posting runs after the commit, in a transaction of its own, so
								// the split transactions are stored before their messages reach
								// the transaction consumer. The callback cannot throw checked
								// exceptions, so any failure is wrapped in FrameworkException.
								transactionOutputter().postTransactions(aExchange.getProperty(TRANSACTIONS, List.class));
							} catch (Exception aException) {
								throw new FrameworkException(aException);
							}
							return null;
						}))
					.doCatch(V8FacadeException.class)
						.process(aExchange -> {
							// An empty anonymous subclass is enough here, because the command is
							// used only to hold the file and its V8 errors and to format those
							// errors.
							final AbstractFileCommand<MeterFile, MeterAlert, MeterTransaction> command = new AbstractFileCommand<MeterFile, MeterAlert, MeterTransaction>() { };
							command.setFile(aExchange.getProperty(FILE, MeterFile.class));
							// In a doCatch block, Camel stores the caught exception in the
							// EXCEPTION_CAUGHT property.
							command.setV8Errors(aExchange.getProperty(Exchange.EXCEPTION_CAUGHT, V8FacadeException.class).getErrors());
							// The file is failed with IN_INDUSTRY_FAIL and the formatted errors,
							// and the commit that follows keeps this status.
							setToFail().setToFail(command.getFormattedV8Errors(), command.getFile(), FileStatus.IN_INDUSTRY_FAIL);
						})
						.process(aCommit)
					.doCatch(Exception.class)
						.process(aRollback)
						.process(aExchange -> aTransactionTemplate.execute(aStatus -> {
							// The file is loaded again by its header key in a new transaction,
							// because the rollback undid the first transaction and the FILE
							// property may not be set if loading itself failed.
							final MeterFile file = meterFileDao().getById(aExchange.getIn().getHeader(FILE_PK, Long.class));
							filePersistAlert().persistAlert(fileErrorHandler().handleError(aExchange.getProperty(Exchange.EXCEPTION_CAUGHT, Exception.class)), file);
							return null;
						}))
					.end();
			}
		});
		// The context starts here so that the route exists before fileRouter sends anything;
		// Spring calls stop when it destroys the bean.
		context.start();
		return context;
	}

	@Bean
	public AbstractRouter fileRouter(final CamelContext aCamelContext) {
		// One producer template is created and reused for every send; a direct endpoint runs the
		// route on the caller's thread, so doRoute returns only after the route finishes.
		final ProducerTemplate producer = aCamelContext.createProducerTemplate();
		return new AbstractRouter() {
			@Override
			public void doRoute(final Map<String, Object> aHeaders) {
				// The body is null; everything the route needs travels in the headers.
				producer.sendBodyAndHeaders(FILE_ROUTE, null, aHeaders);
			}
		};
	}

	@Bean
	public MessageConsumer fileConsumer(final AbstractRouter aRouter) {
		// The prefix file selects the file.queue.name, file.queue.size and file.queue.priority
		// settings; each message's properties are handed to the router.
		return new ExampleConsumer("file", filePreProcess(), new AbstractProcess() {
			@Override
			public void process(final Map<String, Object> aProperties) {
				aRouter.route(aProperties);
			}
		});
	}

	@Bean
	public AbstractPreProcess transactionPreProcess() {
		return new AbstractIndustryTransactionPreProcess<MeterTransactionDao, MeterTransaction>() {
			@Override
			protected MeterTransactionDao getTransactionDao() {
				return meterTransactionDao();
			}
		};
	}

	@Bean
	public AbstractCreateIndustryToken<MeterTransactionDao, MeterTransaction, MeterAlert> createIndustryToken() {
		return new AbstractCreateIndustryToken<MeterTransactionDao, MeterTransaction, MeterAlert>() {
			@Override
			protected MeterTransactionDao getTransactionDao() {
				return meterTransactionDao();
			}

			@Override
			protected Enum getGroupKey() {
				// Tells the token step to use the METER_GROUP key of MeterRecordRequest.
				return MeterRecordRequest.GroupKey.METER_GROUP;
			}
		};
	}

	@Bean
	public MeterRecordRequest recordRequest() {
		return new MeterRecordRequest();
	}

	@Bean
	public MessageConsumer transactionConsumer(final TransactionTemplate aTransactionTemplate) {
		return new ExampleConsumer("transaction", transactionPreProcess(), new AbstractProcess() {
			@Override
			public void process(final Map<String, Object> aProperties) {
				aTransactionTemplate.execute(aStatus -> {
					// The transaction key comes from the message properties and is cast to Long,
					// so a value of another type throws ClassCastException. Preparing the token
					// and recording the run happen in one transaction, so they commit or roll back
					// together.
					final Long transactionPk = (Long) aProperties.get("MESSAGE_HEADER_IND_TX_PK");
					recordRequest().recordRun(transactionPk, createIndustryToken().prepareToken(transactionPk));
					return null;
				});
			}
		});
	}

	@Bean
	public AbstractTransactionMaterializer transactionMaterializer() {
		return new AbstractTransactionMaterializer() {
			@Override
			public String materializeTransaction(final GenericGroup aGroup) throws GroupException {
				// The group is validated before it is materialised, so a GroupException stops the
				// output for this group.
				aGroup.validate(true, true, true);
				// The fields are separated by commas, and a line separator is appended after the
				// group, so groups written one after another each end their own line.
				return aGroup.materialiseGroup(",", "", null, null, false, true, MPIConstants.LINE_SEPARATOR)
						+ MPIConstants.LINE_SEPARATOR;
			}
		};
	}

	/**
	 * A consumer whose queue name, size and priority are the settings under its prefix.
	 */
	private class ExampleConsumer extends MessageConsumer {

		/**
		 * Prefix of the three setting keys; for example, transaction gives transaction.queue.name.
		 */
		private final String mPrefix;
		private final AbstractPreProcess mPreProcess;
		private final AbstractProcess mProcess;

		ExampleConsumer(final String aPrefix, final AbstractPreProcess aPreProcess, final AbstractProcess aProcess) {
			mPrefix = aPrefix;
			mPreProcess = aPreProcess;
			mProcess = aProcess;
		}

		@Override
		protected TaskExecutor getTaskExecuter() {
			// Both consumers return the same executor bean, so their work shares its four core
			// threads.
			return taskExecutor();
		}

		@Override
		protected String getRabbitQueueNamePropertyName() {
			return mPrefix + ".queue.name";
		}

		@Override
		protected String getRabbitQueueSizePropertyName() {
			return mPrefix + ".queue.size";
		}

		@Override
		protected String getRabbitQueuePriorityPropertyName() {
			return mPrefix + ".queue.priority";
		}

		@Override
		protected AbstractProcess getProcess() {
			return mProcess;
		}

		@Override
		protected AbstractPreProcess getPreProcess() {
			return mPreProcess;
		}
	}
}
