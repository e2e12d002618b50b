/*
 * Declares one access point for the application's shared services and DAOs. It also exposes a
 * scheduled executor, the Spring main context, a Hibernate session and the active job service, so
 * that callers can get any of them from a single object. Every method is a getter that takes no
 * arguments.
 */
package com.valtanix.browser;

import com.valtanix.browser.configuration.UserConfigurationService;
import com.valtanix.browser.content.ContentService;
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
import com.valtanix.workengine.ActiveJobService;

import java.util.concurrent.ScheduledExecutorService;

import org.hibernate.Session;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public interface CoreServicesProvider {

	public PersistenceInitializer getPersistenceInitializer();

	public TaskService getTaskService();

	public ServerService getServerService();

	public NewsgroupService getNewsgroupService();

	public ContentService getContentService();

	public UserConfigurationService getUserConfigurationService();

	public BinaryContentDAO getBinaryContentDAO();

	public BinaryPartDAO getBinaryPartDAO();

	public BinaryFileDAO getBinaryFileDAO();

	public NewsgroupDAO getNewsgroupDAO();

	public ScheduledExecutorService getScheduledExecutor();

	public ClassPathXmlApplicationContext getMainContext();

	public NodeDao getNodeDao();

	/**
	 * Hands out a Hibernate Session object; this interface does not say whether the provider or
	 * the caller closes it.
	 */
	public Session currentSession();


	/**
	 * Returns the same ActiveJobService type that BrowserCoreCmd gets through
	 * WorkEngineController.getActiveJobService.
	 */
	public ActiveJobService getActiveJobService();

	public TidBitsService getTidBitsService();

}
