/*
 * Keeps one client pool for the primary server and reports its changes to listeners of this
 * manager. connect() loads the primary server from the ServerService, builds and starts a
 * SimpleClientPool, and marks the manager connected only when the pool comes up ACTIVE.
 * disconnect(), reconnect() and updateConnections() share the same lock, so at most one of them
 * changes the pool at a time. Events from the pool are passed on to this manager's listeners, and
 * an InvalidCredentialsEvent first disconnects the pool. setServerService must be called before
 * connect() or updateConnections().
 */
package com.valtanix.browser.nntp;

import com.valtanix.browser.server.Server;
import com.valtanix.browser.server.ServerService;
import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventListener;
import com.valtanix.common.event.EventSupport;
import com.valtanix.common.event.SimpleEventSupport;
import com.valtanix.nntp.protocol.InvalidCredentialsEvent;

import java.util.concurrent.locks.ReentrantLock;

import net.jcip.annotations.ThreadSafe;

import org.apache.log4j.Logger;

@ThreadSafe
public class SimpleClientPoolManager implements ClientPoolManager
{
   private static final Logger log = Logger.getLogger( SimpleClientPoolManager.class );

   /**
    * Reentrant because reconnect() holds this lock while calling disconnect() and connect(), which
    * each lock it again; poolListener also calls disconnect() from whatever thread raises pool
    * events.
    */
   private final ReentrantLock             connectionLock = new ReentrantLock();
   private final EventSupport              eventSupport   = new SimpleEventSupport();

   // listens for significant changes on current ClientPool and bubbles up change events to listeners of this ClientPoolManager
   private final EventListener poolListener = new EventListener()
   {
      // disconnect() runs before the event is passed on, so by the time this manager's listeners
      // see an InvalidCredentialsEvent, the pool is shut down and isConnected() is false.
      public void receiveEvent( Event event )
      {
         //any invalid credential event should automatically disconnect the client pool
         if( event instanceof InvalidCredentialsEvent ) disconnect();

         //other envents of ClientPool are delegated up to observers of ClientPoolManager
         raiseEvent( event );
      }
   };


   /**
    * Set through setServerService; connect() and updateConnections() read it without a null check.
    */
   private ServerService        serverService;

   /**
    * The current client pool should always reflect the configuration of the default server
    */
   private volatile Server      server;

   /**
    * Volatile so isConnected() can read it without taking connectionLock.
    */
   private volatile boolean     connected;
   private Exception            error;
   private volatile SimpleClientPool clientPool;

   public void connect()
   {
      connectionLock.lock();
      try
      {
         // Without this guard, a second call would build and start a second pool and replace the
         // first.
         if( connected == false )
         {
            log.info( "connecting..." );

            server = serverService.getPrimary();

            clientPool = new SimpleClientPool( server );
            // The listener is registered before start(), so any event the pool raises while
            // starting is already passed on.
            clientPool.registerListener( poolListener );
            clientPool.start();

            // If the pool does not reach ACTIVE, connected stays false and no event is raised, but
            // clientPool still refers to this pool; the next connect() builds a new one.
            if( clientPool.getStatus() == ClientPool.Status.ACTIVE )
            {
               connected = true;
               raiseEvent( new ClientPoolConnectedEvent( this, clientPool ) );
            }
         }
      }
      finally
      {
         connectionLock.unlock();
      }
   }

   public void disconnect()
   {
      connectionLock.lock();
      try
      {
         if( connected ) 
         {
            log.info( "disconnecting..." );

            // Unregistering before shutdown() keeps events raised during shutdown from reaching
            // this manager's listeners.
            clientPool.unregisterListener( poolListener );
            clientPool.shutdown();
            // clientPool is not cleared here, so createClientPool() keeps returning the stopped
            // pool until the next connect().
            connected = false;

            log.info( "Client pool manager is disconnected" );
         }
      }
      finally
      {
         connectionLock.unlock();
      }
   }

   /**
    * Shuts down the current ClientPool and reconnects
    */
   public void reconnect()
   {
      connectionLock.lock();
      try
      {
         disconnect();
         connect();
      }
      finally
      {
         connectionLock.unlock();
      }

   }

   public void updateConnections( Server server ) throws UnableToShrinkPoolException
   {
      connectionLock.lock();
      try
      {
         // The server is reloaded from the service by id; the argument then serves only as the set
         // of edited settings to compare against.
         this.server = serverService.getServer( server.getId() );
         
         // clientPool is null only until the first connect(); after a disconnect the else branch
         // is taken.
         if( clientPool == null ) connect();
         else if( this.server.canConnectionCountBeUpdated( clientPool.getNumberOfClients(), server ) )
         {
            // Example: the stored server allows 12 connections, the pool has 10, and the edited
            // server has the same id, host, name and credentials, so the log reads "from 10 to
            // 12". With 10 allowed, the pool is left unchanged.
            log.info( String.format( "Changing the number of connections from %d to %d", clientPool
                  .getNumberOfClients(), this.server.getMaximumConnections() ) );

            clientPool.updateServerConnections( this.server );
         }
      }
      finally
      {
         connectionLock.unlock();
      }

   }

   public boolean checkError()
   {
      return error != null;
   }

   public ClientPool createClientPool( int size )
   {
      return clientPool; // size is ignored; the current pool is returned
   }

   public boolean isConnected()
   {
      return connected;
   }

   public boolean isSslActive()
   {
      return server.isUseSsl();
   }

   public void registerListener( EventListener listener )
   {
      // This manager is passed as the event source.
      eventSupport.registerListener( listener, this );
   }

   public void unregisterListener( EventListener listener )
   {
      eventSupport.unregisterListener( listener, this );
   }

   public void raiseEvent( Event event )
   {
      eventSupport.raiseEvent( event );
   }

   public void setServerService( ServerService serverService )
   {
      this.serverService = serverService;
   }

}
