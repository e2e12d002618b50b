/*
 * Builds the application's single service provider from a Spring XML context and hands out the
 * services and DAOs passed to its constructor. It also keeps one Hibernate session per thread and
 * runs a shared scheduled thread pool. getImpl builds the context lazily under a class lock, takes
 * the "coreServicesProvider" bean as this class and publishes it. The constructor runs during that
 * context build and cleans up invalid tasks first. shutdown disables rate limiting, purges cache
 * files and stops the task service and pool, then loops over live threads, waiting for or stopping
 * them until a pass finds nothing left to wait for.
 */
package com.valtanix.browser;

import com.valtanix.browser.configuration.UserConfigurationService;
import com.valtanix.browser.content.ContentService;
import com.valtanix.browser.content.binary.FileSystemHandler;
import com.valtanix.browser.content.binary.dao.BinaryContentDAO;
import com.valtanix.browser.content.binary.dao.BinaryFileDAO;
import com.valtanix.browser.content.binary.dao.BinaryPartDAO;
import com.valtanix.browser.content.dao.NodeDao;
import com.valtanix.browser.newsgroup.NewsgroupService;
import com.valtanix.browser.newsgroup.dao.NewsgroupDAO;
import com.valtanix.browser.server.ServerService;
import com.valtanix.browser.startup.PersistenceInitializer;
import com.valtanix.browser.task.TaskService;
import com.valtanix.browser.tidbits.TidBitsService;
import com.valtanix.common.io.RateLimiter;
import com.valtanix.workengine.ActiveJobService;
import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

import javax.naming.OperationNotSupportedException;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class CoreServicesProviderImpl implements CoreServicesProvider {

	private PersistenceInitializer persistenceInitializer;
	private TaskService taskService;
	private ServerService serverService;
	private NewsgroupService newsgroupService;
	private ContentService contentService;
	private UserConfigurationService userConfigurationService;
	private BinaryContentDAO binaryContentDAO;
	private BinaryPartDAO binaryPartDAO;
	private BinaryFileDAO binaryFileDAO;
	private NewsgroupDAO newsgroupDAO;
	private ClassPathXmlApplicationContext mainContext;
	private ActiveJobService activeJobService;

	private static final Logger log = Logger.getLogger(CoreServicesProviderImpl.class);

	/**
	 * Volatile so the unlocked null checks in get and getImpl see a fully set instance. getImpl
	 * casts it to this class, while get returns whatever set stored.
	 */
	private static volatile CoreServicesProvider instance;

	/**
	 * Double-checked locking: the fast path skips the lock once an instance exists, and the second
	 * null check inside the lock lets only one thread build the context.
	 */
	public static CoreServicesProviderImpl getImpl() {
		if (instance != null) return (CoreServicesProviderImpl) instance;

		synchronized (CoreServicesProviderImpl.class) {
			if (instance == null) {
				startupMessage("Loading application context...");
				ClassPathXmlApplicationContext ctx =
						new ClassPathXmlApplicationContext(new String[] {"applicationContext.xml"}) {
					@Override
					protected void initBeanDefinitionReader(XmlBeanDefinitionReader reader) {
						super.initBeanDefinitionReader(reader);
						// XML bean definitions are read without DTD or schema validation.
						reader.setValidationMode(XmlBeanDefinitionReader.VALIDATION_NONE);
					}
				};
				// The shutdown hook closes the context when the JVM exits.
				ctx.registerShutdownHook();

				startupMessage("Initializing services...");
				CoreServicesProviderImpl impl = (CoreServicesProviderImpl) ctx.getBean("coreServicesProvider");

				// The context is stored before the instance is published, so any caller that gets
				// the instance also sees getMainContext set.
				impl.setMainContext(ctx);
				instance = impl;
			}
		}

		return (CoreServicesProviderImpl) instance;
	}

	/**
	 * Returns an instance installed through set without building a context; only when none exists
	 * does it fall back to getImpl.
	 */
	public static CoreServicesProvider get() {
		if (instance != null) return instance;
		return getImpl();
	}

	/**
	 * Field initializers, including the scheduled pool and the thread-local, run before this body.
	 * The cleanup call runs while the context is still being built, so its startup event is
	 * published before getImpl returns.
	 */
	public CoreServicesProviderImpl(PersistenceInitializer persistenceInitializer, TaskService taskService,
			ServerService serverService, NewsgroupService newsgroupService, ContentService contentService, UserConfigurationService userConfigurationService,
			BinaryContentDAO binaryContentDAO, BinaryPartDAO binaryPartDAO, BinaryFileDAO binaryFileDAO,
			NewsgroupDAO newsgroupDAO, NodeDao nodeDao, SessionFactory sessionFactory, ActiveJobService activeJobService, TidBitsService tidBitsService)
	{
		this.persistenceInitializer = persistenceInitializer;
		this.taskService = taskService;
		this.serverService = serverService;
		this.newsgroupService = newsgroupService;
		this.contentService = contentService;
		this.userConfigurationService = userConfigurationService;
		this.binaryContentDAO = binaryContentDAO;
		this.binaryPartDAO = binaryPartDAO;
		this.binaryFileDAO = binaryFileDAO;
		this.newsgroupDAO = newsgroupDAO;
		this.nodeDao = nodeDao;
		this.sessionFactory = sessionFactory;
		this.activeJobService = activeJobService;
		this.tidBitsService = tidBitsService;

		startupMessage("Cleaning up Invalid Tasks...");
		persistenceInitializer.cleanupInvalidTasks();
	}

	/**
	 * Replaces the shared instance without taking the class lock; passing null makes the next get
	 * build a fresh context.
	 */
	public static void set(CoreServicesProvider aInstance) {
		instance = aInstance;
	}

	/**
	 * 50 core threads, all non-daemon, so they can keep the JVM alive. Their names begin
	 * "Scheduled Thread-", so shutdown's loop reaches the non-daemon branch for them and leaves
	 * them running.
	 */
	private final ScheduledExecutorService scheduledExecutor =
		Executors.newScheduledThreadPool(50,
		      new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r);
			thread.setName(String.format("Scheduled Thread-%d", thread.getId()));
			thread.setDaemon(false);
			return thread;
		}
	});

	/**
	 * Static so it can report progress before any instance exists; each message goes both to the
	 * log and to the event bus as a startup event.
	 */
	private static void startupMessage(String message) {
		log.info(message);
		EventMaster.get().publish(EventFactory.buildBrowserCoreStartupEvent(message));
	}

	/**
	 * The suppression covers the Thread.stop calls in the loop below.
	 */
	@SuppressWarnings("deprecation")
	public void shutdown() {
		log.info("The Browser is now closing down.  Thank you for using Mimo Usenet Browser.");
		RateLimiter.INSTANCE.setEnabled(false);
		try {
			FileSystemHandler.purgeFileClass(FileSystemHandler.FILE_CLASS.CACHE, null);
		} catch (OperationNotSupportedException ex) {
			log.error("Failed to clean up the cache files", ex);
		}
		// Tasks are stopped before the pool and before the thread sweep, so their threads are
		// already winding down when the loop enumerates them.
		taskService.shutdownNow();
		scheduledExecutor.shutdown();

		// Any thread waited for or stopped sets noMoreThreads to false, which forces another pass
		// after a 500 ms sleep. The loop ends only on a pass that waits for and stops nothing.
		boolean noMoreThreads = false;
		int count = 0;
		while (!noMoreThreads) {
			count++;
			// Stop the remaining threads, repeating until none is left to wait for
			noMoreThreads = true;
			int threads = Thread.activeCount();
			log.info(String.format("Preparing to iterate over %d threads", threads));
			// Thread.enumerate silently drops threads that do not fit the array, so the extra ten
			// slots cover threads started between activeCount and enumerate.
			Thread[] list = new Thread[threads + 10]; // Bump it up in case another thread starts
			int enumeratedCount = Thread.enumerate(list);
			for (int a = 0; a < enumeratedCount; a++) {
				Thread next = list[a];
				String name = next.getName();
				// Order matters. The interrupted test comes before all name tests. The non-daemon
				// test comes before the TERMINATED, H2 and later tests, so those only ever see
				// daemon threads.
				// The RMI runtime's pool replaces each thread that is stopped, so its threads are
				// left alone like AWT's.
				if (name.startsWith("AWT-") || name.startsWith("RMI ")) {
					log.info(String.format(
							"Ignoring thread \"%s\" (%d)", name, next.getId()));
				} else if (next.isInterrupted()) {
					// An interrupted thread is never stopped, but the loop keeps repeating for as
					// long as it is still alive.
					log.info(String.format(
							"Waiting for, but not stopping, interrupted thread \"%s\" (%d)",
							name, next.getId()));
					noMoreThreads = false;
				} else if (name.startsWith("NNTP Connection ")) {
					noMoreThreads = false;
					// NNTP connections get up to 15 rounds to close on their own before being stopped
					if (count < 15) {

						// count is 1 on the first pass, so this logs "14 more times", then 13, and
						// so on. Stopping starts on pass 15, after 14 sleeps of 500 ms, about
						// seven seconds.
						log.info(String.format(
								"Waiting for, but not stopping, NNTP Connection thread \"%s\" (%d) %d more times",
								name, next.getId(), 15 - count));
					} else {
						log.info(String.format(
								"Stopping, NNTP Connection thread \"%s\" (%d)", name, next.getId()));
						next.stop();
					}
				} else if (name.startsWith("Thread-")) {
					log.info(String.format(
							"Not stopping internal GUI thread \"%s\" (%d)", name, next.getId()));
				} else if (!next.isDaemon()) {
					// Non-daemon threads are only logged and never waited for, so a non-daemon
					// "File Download" or "H2 " thread ends up here and not in its own branch
					// below.
					log.info(String.format(
							"Not stopping non-daemon thread \"%s\" (%d)", name, next.getId()));
				} else if (next.getState() == Thread.State.TERMINATED) {
					log.info(String.format(
							"Not stopping already terminated thread \"%s\" (%d)", name, next.getId()));
				} else if (name.startsWith("H2 ")) {
					log.info(String.format(
							"Not stopping H2 database thread \"%s\" (%d)", name, next.getId()));
				} else if (next == Thread.currentThread()) {
					log.info(String.format(
							"Not stopping the current thread \"%s\" (%d)", name, next.getId()));
				} else if (name.equals("Poller SunPKCS11-Darwin")) {
					log.info(String.format(
							"Not stopping Mac-specific thread \"%s\" (%d)", name, next.getId()));
				} else if (name.startsWith("org.hibernate.")
						|| name.startsWith("net.sf.ehcache")
						|| name.startsWith("com.valtanix.browser.content")
						|| name.startsWith("com.valtanix.browser.tidbits")
						) {
					// Hibernate and cache threads
					log.info(String.format(
							"Not stopping Hibernate thread \"%s\" (%d)", name, next.getId()));
				} else if (name.equals("Monitor Ctrl-Break")) {
					// Windows-specific thread
					log.info(String.format(
							"Not stopping Windows-specific thread \"%s\" (%d)", name, next.getId()));
				} else if (name.equals("_jprofiler_sampler")) {
					log.info(String.format(
							"Not stopping JProfiler thread \"%s\" (%d)", name, next.getId()));
				} else if (name.equals("File Download")) {
					log.info(String.format(
							"Waiting for, but not stopping, File Download thread \"%s\" (%d)", name, next.getId()));
					// Only daemon threads reach this test, and the loop waits for them for as long
					// as they live.
					noMoreThreads = false;
				} else {
					log.info(String.format(
							"Stopping daemon thread \"%s\" (%d)", name, next.getId()));
					// Catch-all for any remaining daemon thread; it is stopped, and the next
					// pass's enumeration checks that it has gone.
					next.stop();
					noMoreThreads = false;
				}
			}

			if (!noMoreThreads) {
				try {
					// An interrupt during the sleep is ignored and the next pass goes ahead.
					Thread.sleep(500);
				} catch (InterruptedException ignore) {
				}
			}
		}
		log.info("shutdown() complete");
	}

	@Override
	public PersistenceInitializer getPersistenceInitializer() {
		return persistenceInitializer;
	}

	@Override
	public TaskService getTaskService() {
		return taskService;
	}

	@Override
	public ServerService getServerService() {
		return serverService;
	}

	@Override
	public NewsgroupService getNewsgroupService() {
		return newsgroupService;
	}

	@Override
	public ContentService getContentService() {
		return contentService;
	}

	@Override
	public UserConfigurationService getUserConfigurationService() {
		return userConfigurationService;
	}

	@Override
	public BinaryContentDAO getBinaryContentDAO() {
		return binaryContentDAO;
	}

	@Override
	public BinaryPartDAO getBinaryPartDAO() {
		return binaryPartDAO;
	}

	@Override
	public BinaryFileDAO getBinaryFileDAO() {
		return binaryFileDAO;
	}

	@Override
	public NewsgroupDAO getNewsgroupDAO() {
		return newsgroupDAO;
	}

	public ClassPathXmlApplicationContext getMainContext() {
		return mainContext;
	}

	/**
	 * Private because only getImpl attaches the context, and it does so once, before publishing.
	 */
	private void setMainContext(ClassPathXmlApplicationContext mainContext) {
		this.mainContext = mainContext;
	}

	@Override
	public ScheduledExecutorService getScheduledExecutor() {
		return scheduledExecutor;
	}

	/**
	 * Final, yet declared after the constructor that assigns it; Java allows this because final
	 * fields only have to be set by the time construction ends.
	 */
	private final NodeDao nodeDao;

	@Override
	public NodeDao getNodeDao() {
		return nodeDao;
	}

	private final TidBitsService tidBitsService;

	private SessionFactory sessionFactory;
	/**
	 * Holds one session per thread; nothing here closes these sessions or removes them from the
	 * thread-local.
	 */
	private final ThreadLocal<Session> threadLocalSession = new ThreadLocal<>();

	@Override
	public Session currentSession() {
		// Each thread opens and reuses its own session. A session that has been closed is replaced
		// with a new one on the next call rather than returned.
		Session session = threadLocalSession.get();
		// Open a new Session, if this Thread has none yet
		if (session == null || !session.isOpen()) {
			session = sessionFactory.openSession();
			threadLocalSession.set(session);
		}
		return session;
	}

	@Override
	public ActiveJobService getActiveJobService() {
		return activeJobService;
	}

	/**
	 * Unlike the final fields, this service can be swapped after construction, and later
	 * getActiveJobService calls return the new one.
	 */
	public void setActiveJobService(ActiveJobService activeJobService) {
		this.activeJobService = activeJobService;
	}

	@Override
	public TidBitsService getTidBitsService() {
		return tidBitsService;
	}
}
