package com.valtanix.browser.server.dao;

import com.valtanix.browser.server.Server;
import com.valtanix.common.dao.DAO;

/**
 * The definition of the DAO for servers.
 * 
 */
public interface ServerDAO extends DAO<Server, Long> {}
