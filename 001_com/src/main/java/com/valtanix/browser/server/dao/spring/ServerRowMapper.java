/*
 * Builds a DefaultServer from the current result-set row, reading each column by the persistence
 * name its ServerField gives, so the column names come from that enum rather than from this class.
 * Username, password and the valid flag are combined into one UserCredentials object.
 */
package com.valtanix.browser.server.dao.spring;

import com.valtanix.browser.server.DefaultServer;
import com.valtanix.browser.server.Server;
import com.valtanix.browser.server.ServerField;
import com.valtanix.nntp.model.UserCredentials;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

/**
 * A Row Mapper for the server JDBC implementation.
 * 
 */
public class ServerRowMapper implements ParameterizedRowMapper<Server> {

	@Override
	public Server mapRow(ResultSet rs, int rowNum) throws SQLException {
		final Server server = new DefaultServer();
		server.setId(rs.getLong(ServerField.ID.getPersistenceName()));
		server.setName(rs.getString(ServerField.NAME.getPersistenceName()));
		server.setHost(rs.getString(ServerField.HOST.getPersistenceName()));
		server.setUseSsl(rs.getBoolean(ServerField.USE_SSL.getPersistenceName()));
		server.setSslPort(rs.getInt(ServerField.SSL_PORT.getPersistenceName()));
		server.setPort(rs.getInt(ServerField.PORT.getPersistenceName()));
		server.setPriority(rs.getInt(ServerField.PRIORITY.getPersistenceName()));
		server.setRequiresAuthentication(rs.getBoolean(ServerField.REQUIRES_AUTHENTICATION
				.getPersistenceName()));
		final String username = rs.getString(ServerField.USERNAME.getPersistenceName());
		final String password = rs.getString(ServerField.PASSWORD.getPersistenceName());
		// getBoolean reads SQL NULL as false, so a row without this flag yields credentials marked
		// not valid.
		final boolean valid = rs.getBoolean(ServerField.VALID.getPersistenceName());
		server.setCredentials(new UserCredentials(username, password, valid));
		server.setMaximumConnections(rs.getInt(ServerField.MAXIMUM_CONNECTIONS.getPersistenceName()));
		// Negative stored rates are clamped to zero, so -5 becomes 0; a SQL NULL also reads as 0
		// through getInt.
		server.setThrottledRateInKbps(Math.max(0, rs.getInt(ServerField.THROTTLED_RATE_IN_KBPS
				.getPersistenceName())));
		server.setBandwidthThrottled(rs.getBoolean(ServerField.BANDWIDTH_THROTTLED.getPersistenceName()));
		return server;
	}
}
