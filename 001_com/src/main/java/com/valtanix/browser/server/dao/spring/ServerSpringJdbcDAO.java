/*
 * Writes Server rows through Spring JDBC by filling one SQL template whose only variable parts are
 * the leading verb and the table name. Both insert and merge bind the same fourteen named
 * parameters from the server object through a TypedFieldParameterSource built over all ServerField
 * values.
 */
package com.valtanix.browser.server.dao.spring;

import com.valtanix.browser.server.Server;
import com.valtanix.browser.server.ServerField;
import com.valtanix.browser.server.dao.ServerDAO;
import com.valtanix.common.dao.spring.SpringJdbcDAO;
import com.valtanix.common.dao.spring.TypedFieldParameterSource;

import java.text.MessageFormat;

/**
 * The implementation of ServerDAO utilizing Spring JDBC.
 * 
 */
public class ServerSpringJdbcDAO extends SpringJdbcDAO<Server, Long> implements ServerDAO {

	/**
	 * {0} is replaced by the verb and {1} by the table name; each :name placeholder must match a
	 * name the parameter source supplies.
	 */
	private static final String MODIFICATION_SQL = "{0} into {1} (id, name, host, port, sslPort, priority, requiresAuthentication, useSsl, username, password, valid, maximumConnections, bandwidthThrottled, throttledRateInKbps) values (:id, :name, :host, :port, :sslPort, :priority, :requiresAuthentication, :useSsl, :username, :password, :valid, :maximumConnections, :bandwidthThrottled, :throttledRateInKbps)";

    public ServerSpringJdbcDAO() {
        super(ServerField.values());
    }

    /*
     * (non-Javadoc)
     * @see com.valtanix.browser.server.dao.ServerDAO#insert(com.valtanix.browser.server.Server
     * )
     */
    @Override
    public void insert(final Server server) {
        // tableName is inherited from SpringJdbcDAO, so the target table is set by the superclass.
        final String sql = MessageFormat.format(MODIFICATION_SQL, "insert", tableName);
        getSimpleJdbcTemplate().update(sql, new TypedFieldParameterSource(server, ServerField.values()));
    }

    /*
     * (non-Javadoc)
     * @see com.valtanix.browser.server.dao.ServerDAO#merge(com.valtanix.browser.server.Server)
     */
    @Override
    public void merge(final Server server) {
        // Same statement and parameters as insert; only the verb differs.
        final String sql = MessageFormat.format(MODIFICATION_SQL, "merge", tableName);
        getSimpleJdbcTemplate().update(sql, new TypedFieldParameterSource(server, ServerField.values()));
    }
}
