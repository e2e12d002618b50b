package com.valtanix.browser.startup;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.simple.SimpleJdbcDaoSupport;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * This class scans the directory db_migration/ for numbered upgrade files and runs them
 */
public class DatabaseUpgrader extends SimpleJdbcDaoSupport {

	private static final Logger log = Logger.getLogger(DatabaseUpgrader.class);	
	
	public static void applyUpgrades(SimpleJdbcTemplate template) {

		try {
			// Without a databaseVersion table the version stays 0, and the scan starts at
			// migration0.sql.
			int currentDatabaseVersion = 0;
			if (template.queryForInt("select count(*) from information_schema.tables where upper(table_name)='DATABASEVERSION'") != 0) {				
				// get the current version of the database
				currentDatabaseVersion = template.queryForInt("select max(iterationcode) from databaseVersion");
				
				// start off with the next version
				currentDatabaseVersion++;	
				// If the highest iterationcode is 4, version 4 is logged and the scan starts at
				// migration5.sql.
				log.info(String.format("Database Version %d", currentDatabaseVersion - 1));					
			}
			
			// look for SQL files in the db_migration folder
			InputStream currentMigrationFile;
			// Files are loaded through the system class loader in consecutive numbers. The scan
			// stops at the first missing number, so if migration6 is absent, migration7 and later
			// are never run.
			while((currentMigrationFile = ClassLoader.getSystemResourceAsStream("db_migration/migration" + currentDatabaseVersion + ".sql")) != null){
				log.info("updating database to version " + currentDatabaseVersion);
				executeSQL(currentMigrationFile, template);
				currentDatabaseVersion++;
					
			}
		} catch (Exception ex) {
			// Any failure is logged and swallowed. Startup goes on at whatever version was
			// reached.
			log.error("", ex);
		} 
		
	}

	private static void executeSQL(InputStream migrationFile, SimpleJdbcTemplate template)
	{			
		boolean done = false;
		
		List<String>    commands   = new ArrayList<String>();
		BufferedReader in         = null;
		try {			
			InputStreamReader is = new InputStreamReader(migrationFile);
			in = new BufferedReader(is);			
			
			while (!done)
			{
				String line = in.readLine();
				if( line != null ){
					if (line.trim().length() > 0){
						StringBuilder runningCommand = new StringBuilder();
						// A statement runs across lines until one ends with ";". The lines are
						// joined with a line break between them.
						while (!line.endsWith(";")) {
							runningCommand.append(line).append('\n');
							line = in.readLine();
						}
						runningCommand.append(line);
						commands.add(runningCommand.toString());
					}					
				} else {
					done=true;
				}
			}
			
			// The whole file is parsed before any statement runs. A failing statement stops the
			// rest of this file, and the error is passed on to the caller.
			for(int command=0; command<commands.size(); command++)
			{
				template.update((String)commands.get(command));	
			}						
		}
		catch(Exception e)
		{
			log.error("",e );
			throw new RuntimeException(e);
		} finally {
			if( in != null ){
				try{
					in.close();
				} catch (Exception e){
					log.error("", e);
				}
			}
		}		
	}

}
