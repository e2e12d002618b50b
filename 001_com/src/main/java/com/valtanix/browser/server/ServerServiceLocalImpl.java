package com.valtanix.browser.server;

import com.valtanix.browser.server.dao.ServerDAO;
import com.valtanix.nntp.model.UserCredentials;
import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;

import org.apache.commons.lang.ObjectUtils;
import org.apache.log4j.Logger;

public class ServerServiceLocalImpl implements ServerService
{
   private static final Logger log = Logger.getLogger(ServerServiceLocalImpl.class);
   
   private ServerDAO dao;

   public Server getPrimary()
   {
      // The primary server is the stored server with id 0.
      return getServer( 0L );
   }
   
   public Server getServer( long id )
   {
      return dao.find(id);
   }

   public void setDao( ServerDAO dao )
   {
      this.dao = dao;
   }

   public void saveServer( Server server )
   {
      if( server != null )
      {
         // The merge happens before the event is published, so listeners of the update event are
         // notified after the server is stored.
         dao.merge( server );
        
         //put event on bus 
         EventMaster.get().publish( EventFactory.buildUpdatedServerInfoEvent( server ) );
      }
   }

   public void updateDefaultCredentials( String username, String password )
   {
      //create a credentials object but don't know validity of authentication yet.
      UserCredentials credentials = new UserCredentials(username, password, false);
      
      //use default server
      Server server = getPrimary();
      
      server.setCredentials( credentials );
      
      saveServerAndUpdateConnections(server);
   }
   
   public void saveServerAndUpdateConnections( Server server )
   {
      if( server != null )
      {
         final Server storedServer = dao.find( server.getId() );
         
         // Equal credentials, including both being null, are replaced with the stored instance.
         if( ObjectUtils.equals( storedServer.getUserCredentials(), server.getUserCredentials() ) )
         {
            //we are given a server with the same credentials or none at all - overwrite to make sure we
            //have a correct set of credentials if setting changes.
            server.setCredentials( storedServer.getUserCredentials() );
         }
         
         //credentials not flagged as valid are saved with the valid flag set
         if( server.getUserCredentials() != null && !server.getUserCredentials().isValid() )
         {
            server.setCredentials( new UserCredentials( server.getUserCredentials().getUsername(), 
                  server.getUserCredentials().getPassword(), true ) );
         }
         
         // saveServer also publishes the updated-server event.
         saveServer(server);
      }
   }

}
