/*
 * Reads SQL scripts from the classpath and runs them through Spring's SimpleJdbcTemplate to
 * create, reset and tidy the database. testDatabaseAndRebuild is the startup path: it creates the
 * schema from "/create.sql" when no SERVER table is found, then applies database settings and
 * hands over to DatabaseUpgrader. Scripts are split into statements by joining lines until one
 * ends with ";". Read errors are logged and whatever statements were collected so far are
 * returned.
 */
package com.valtanix.browser.startup;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.simple.SimpleJdbcDaoSupport;

public class PersistenceInitializer extends SimpleJdbcDaoSupport {

	private static final Logger log = Logger.getLogger(PersistenceInitializer.class);
	
	
	public List<String> getDatabaseCreationSQL() {
		List<String> sql = new ArrayList<String>();
		
		BufferedReader reader = null;
		try {
			// If the resource is missing, the null stream makes InputStreamReader throw
			// NullPointerException, which is caught and logged, so an empty list is returned.
			InputStream inputStream = getClass().getResourceAsStream("/create.sql");
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			reader = new BufferedReader(inputStreamReader);
			
			boolean running = true;
			
			while(running) {
				String line = reader.readLine();
				if(line == null) {
					break;
				}
				
				// Lines are joined with no separator, so "create table T (" then "id int);"
				// becomes "create table T (id int);"; a statement split across lines needs its own
				// spacing.
				StringBuilder queryBuilder = new StringBuilder();
				while(line != null && !line.endsWith(";")) {
					queryBuilder.append(line);
					line = reader.readLine();
					
				}
				
				queryBuilder.append(line);
				
				// When the file ends without a closing ";" the last line is null, so that trailing
				// partial statement is dropped.
				if(StringUtils.isNotBlank(line)) {
					sql.add(queryBuilder.toString());
				}
			}
			
		} catch(Exception e) {
			log.error("", e);
		} finally {
			if(reader != null) {
				try {
					reader.close();
				} catch(Exception e) {
					log.error("", e);
				}
			}
		}
		
		return sql;
	}
	
	public List<String> getDatabaseDeletionSQL() {
		List<String> sql = new ArrayList<String>();
		
		BufferedReader reader = null;
		try {
			InputStream inputStream = getClass().getResourceAsStream("/delete.sql");
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			reader = new BufferedReader(inputStreamReader);
			
			boolean running = true;
			
			while(running) {
				String line = reader.readLine();
				if(line == null) {
					running = false;
					continue;
				}
				
				// Blank lines between statements are skipped here, so they never become part of
				// the next statement.
				if(line.trim().length() <= 0) {
					continue;
				}
				
				StringBuilder queryBuilder = new StringBuilder();
				while(!line.endsWith(";")) {
					queryBuilder.append(line);
					line = reader.readLine();
				}
				
				queryBuilder.append(line);
				
				sql.add(queryBuilder.toString());
			}
			
		} catch(Exception e) {
			log.error("", e);
		} finally {
			if(reader != null) {
				try {
					reader.close();
				} catch(Exception e) {
					log.error("", e);
				}
			}
		}
		
		return sql;
	}
	
	
	public void testDatabaseAndRebuild() {
		// A count below one means no SERVER table exists, which is taken as a missing schema.
		int tables = getSimpleJdbcTemplate().queryForInt("select count(*) from INFORMATION_SCHEMA.TABLES where table_name='SERVER'");
		if(tables < 1) {
			rebuildDatabase();
			log.info("Database does not exist, attempting to rebuild");
		} else {
			log.info("Database exists, not attempting to rebuild");
		}

		
		// These settings run on every startup, after any rebuild, so a fresh and an existing
		// database are configured alike.
		getSimpleJdbcTemplate().update("set undo_log 0");
		getSimpleJdbcTemplate().update("analyze");
		
		getSimpleJdbcTemplate().update("set MAX_MEMORY_ROWS 50000");
		getSimpleJdbcTemplate().update("set max_log_size 32");
		
		getSimpleJdbcTemplate().update("SET DEFAULT_LOCK_TIMEOUT 5000");
		
		// Upgrades run last, against either the existing schema or the one just created.
		DatabaseUpgrader.applyUpgrades(getSimpleJdbcTemplate());
	}
	
	
	public void rebuildDatabase() {
		List<String> databaseCreationSQL = getDatabaseCreationSQL();
		// Statements run in script order; a failing update throws out of the loop, so later
		// statements are not run.
		for(int i=0;i<databaseCreationSQL.size();i++) {
			getSimpleJdbcTemplate().update(databaseCreationSQL.get(i));
		}
	}

	public void buildExpiredDatabase() {
		List<String> databaseDeletionSQL = getDatabaseDeletionSQL();
		for(int i=0;i<databaseDeletionSQL.size();i++) {
			getSimpleJdbcTemplate().update(databaseDeletionSQL.get(i));
		}
	}

	public void cleanupInvalidTasks() {
		// Removes every task that has no entry in taskparametermap.
		getSimpleJdbcTemplate().update("delete from task t where id not in (select taskid from taskparametermap)");
	}
}
