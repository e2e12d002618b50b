/*
 * Holds the settings of one NNTP server and builds connections and clients from them.
 * getConnectionFactory() picks the SSL or plain factory from useSsl. getClientFactory() creates a
 * pipelining factory once, applies the global rate limit when throttling is on, and runs
 * discover() so the factory learns the server's overview format. getServerDate() and
 * validateCredentials() each open a short-lived client from a fresh factory and shut it down.
 * equals() and hashCode() cover identity and connection fields; canConnectionCountBeUpdated()
 * compares a smaller set.
 */
package com.valtanix.browser.server;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventListener;
import com.valtanix.common.io.RateLimiter;
import com.valtanix.nntp.command.DateCommand;
import com.valtanix.nntp.command.OverviewFormatCommand;
import com.valtanix.nntp.model.UserCredentials;
import com.valtanix.nntp.protocol.AuthenticationException;
import com.valtanix.nntp.protocol.BasicConnectionFactory;
import com.valtanix.nntp.protocol.Client;
import com.valtanix.nntp.protocol.ClientFactory;
import com.valtanix.nntp.protocol.ClientShutdownEvent;
import com.valtanix.nntp.protocol.ConnectionFactory;
import com.valtanix.nntp.protocol.PipeliningClientFactory;
import com.valtanix.nntp.protocol.SSLConnectionFactory;

import java.util.Date;
import java.util.concurrent.ExecutionException;

import org.apache.log4j.Logger;

/**
 * {@link Server} represents a standard NNTP server.
 */
public class DefaultServer implements Server
{
   private static final Logger log = Logger.getLogger( DefaultServer.class );   
   
   private long                 id;
   private String               name;
   private String               host;
   private boolean              useSsl            = false;
   /**
    * 563 and 119 are the standard ports for NNTP over SSL and plain NNTP.
    */
   private int                  sslPort           = 563;
   private int                  port              = 119;
   private int                  priority          = 1;
   private boolean              requiresAuthentication = false;
   private UserCredentials      credentials;
   private ClientFactory        clientFactory;
   /**
    * Passed in through the constructor, so discover() can run a command supplied by the caller.
    */
   private final OverviewFormatCommand   overviewFormatCmd;
   private boolean              bandwidthThrottled;
   private int                  throttledRateInKbps;
   private int                  maximumConnections;

     
   public DefaultServer()
   {
      this( new OverviewFormatCommand() );
   }
   
   public DefaultServer( OverviewFormatCommand overviewFormatCmd )
   {
      this.overviewFormatCmd = overviewFormatCmd;
      bandwidthThrottled = false;
      throttledRateInKbps = 0;
   }

   public long getId()
   {
      return id;
   }

   public void setId(long id)
   {
      this.id = id;
   }

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public boolean isRequiresAuthentication()
   {
      return requiresAuthentication;
   }

   public void setRequiresAuthentication(boolean requiresAuthentication)
   {
      this.requiresAuthentication = requiresAuthentication;
   }

   public String getHost()
   {
      return host;
   }

   public void setHost(String host)
   {
      this.host = host;
   }

   public boolean isUseSsl()
   {
      return useSsl;
   }

   public void setUseSsl(boolean useSsl)
   {
      this.useSsl = useSsl;
   }

   public int getSslPort()
   {
      return sslPort;
   }

   public void setSslPort(int sslPort)
   {
      this.sslPort = sslPort;
   }

   public int getPort()
   {
      return port;
   }

   public void setPort(int port)
   {
      this.port = port;
   }

   /**
    * Returns the port depending on the value of the {@code useSsl} flag. If {@code useSsl} is set, 
    * then the {@link #getSslPort()} is selected, otherwise {@link #getPort()} is selected.
    */
   public int getSelectedPort()
   {
      // Example: useSsl true with sslPort 563 gives 563; useSsl false with port 119 gives 119.
      return useSsl ? sslPort : port;
   }

   /**
    * The priority value is used to define how multiple servers are aggregated.
    */
   public int getPriority()
   {
      return priority;
   }

   public void setPriority(int priority)
   {
      this.priority = priority;
   }

   public UserCredentials getUserCredentials()
   {
      return credentials;
   }

   public void setCredentials( UserCredentials credentials )
   {
      this.credentials = credentials;
   }

   public int getMaximumConnections()
   {
      return maximumConnections;
   }

   /**
    * Sets the maximum number of connections.
    */
   public void setMaximumConnections(int maximumConnections)
   {
      this.maximumConnections = maximumConnections;
   }

   /**
    * Determines whether bandwidth useage should be throttled.
    * 
    * @return true if the the bandwidth of this server has been limited.
    * @see #getThrottledRateInKbps()
    */
   public boolean isBandwidthThrottled()
   {
      return bandwidthThrottled;
   }

   public void setBandwidthThrottled( boolean bandwidthThrottled )
   {
      this.bandwidthThrottled = bandwidthThrottled;
   }

   /**
    * Returns the target rate in kilobytes per second used when bandwidth is throttled.
    * 
    * @see #isBandwidthThrottled()
    */
   public int getThrottledRateInKbps()
   {
      return throttledRateInKbps;
   }

   public void setThrottledRateInKbps( int targetRateInKbps )
   {
      this.throttledRateInKbps = targetRateInKbps;
   }

   /**
    * Example: name "news", host "h", SSL on and port 563 gives "news - h:563 [SSL]"; with no name
    * and SSL off it gives "h:119".
    */
   public String toString() 
   {
      StringBuilder builder = new StringBuilder();
      if( name != null )
      {
         builder.append( name ).append( " - " );
      }
      builder.append( host ).append( ":" );
      builder.append( getSelectedPort() );
      if( useSsl )
      {
         builder.append( " [SSL]" );
      }
      return builder.toString();
   }
   
   /**
    * Discovers the capabilities of the server. Performs the following actions:
    * <li>Uses the factory to create a temporary Client for discovery.</li>
    * <li>Retrieves the overview format sent by the server</li>
    */
   public void discover( ClientFactory factory )
   {
      log.info("Discovering server capabilities");
      
      //create client to perform discovery
      final Client client = factory.createClient();
      // The listener only logs the client's shutdown; it takes no other action.
      client.registerListener( new EventListener() {
         public void receiveEvent( Event event )
         {
            if( event instanceof ClientShutdownEvent )
            {
               log.info("Shutting down server discovery client");
            }            
         }
      } );
      client.start();
      
      //retrieve the overview format and tell factory to use that format.
      
      try
      {
         // get() blocks until the server answers. On interruption or a failed command the error is
         // logged and setOverviewFormat is not called.
         factory.setOverviewFormat( overviewFormatCmd.execute( client ).get() );
      }
      catch( InterruptedException e )
      {
         log.error( "Overview format command was interrupted", e );         
      }
      catch( ExecutionException e )
      {
         log.error( "Unable to execute overview format command", e );
      }
      
      // Reached after a normal run or after either caught exception.
      client.shutdown();
      
   }

   public ConnectionFactory getConnectionFactory()
   {
      // Without SSL the plain port is used, as getSelectedPort() says.
      return useSsl ? new SSLConnectionFactory( host, sslPort ) : new BasicConnectionFactory( host, port );
   }
   
   /**
    * Created on the first call and cached, so later changes to host, ports, credentials or
    * throttling are not applied to the returned factory. RateLimiter.INSTANCE is a single shared
    * instance, and when throttling is off the rate set there is left untouched.
    */
   public ClientFactory getClientFactory() 
   {
      if( clientFactory == null )
      {
         ConnectionFactory connectionFactory = getConnectionFactory();
         if( bandwidthThrottled )
         {
            RateLimiter.INSTANCE.setTargetRateInKbps( throttledRateInKbps );
         }
         
         clientFactory = new PipeliningClientFactory( connectionFactory, credentials );
         discover(clientFactory);
      }
      return clientFactory;
   }

   /**
    * Retrieves the date from the server and returns it. 
    * 
    * @return a Date object representing the date reported by the server or null if the date cannot be parsed or 
    * is not reported by the server.
    */
   public Date getServerDate()
   {
      // Stays null unless the client starts ACTIVE and the date command succeeds.
      Date date = null;

      ConnectionFactory connectionFactory = getConnectionFactory();
      // A new factory is built on each call; the cached clientFactory and its discovery are not
      // used here.
      ClientFactory clientFactory = new PipeliningClientFactory( connectionFactory, getUserCredentials() );
      Client client = clientFactory.createClient();
      
      Client.Status status = client.start();
      switch( status )
      {
      case ACTIVE:
         DateCommand command = new DateCommand();
         try
         {
            date = command.execute( client ).get();
         }
         catch( Exception e )
         {
            log.error( "Unable to retrieve server date", e );
         }
         break;
      default:
         log.error( "Unable to start date client" );
         break;
      }
      // The client is shut down whatever status start() returned.
      client.shutdown();
      
      return date;
   }
   
   /**
    * Tests the given credentials, not the stored ones, against this server's host and port.
    */
   public boolean validateCredentials( UserCredentials credentials )
   {
      ConnectionFactory connectionFactory = getConnectionFactory();
      ClientFactory pipelineFactory = new PipeliningClientFactory( connectionFactory, credentials );
      
      try
      {
            // A refused login shuts the client down, so start returns INACTIVE instead of ACTIVE.
            // Any exception other than AuthenticationException thrown by start reaches the caller.
            Client client = pipelineFactory.createClient();
            boolean active = client.start() == Client.Status.ACTIVE;
            if( active )
            {
               client.shutdown();
            }
            return active;
      }
      catch( AuthenticationException e )
      {
         return false;
      }
   }

   public boolean canConnectionCountBeUpdated( int poolSize, Server server )
   {
      // Equal sizes mean there is nothing to change. Example: a maximum of 10 with a pool of 10
      // returns false; a maximum of 12 with a pool of 10 goes on to compare the servers.
      if( maximumConnections == poolSize ) return false;
      // Ports, maximumConnections and throttling settings are not compared below, so changes to
      // them alone do not block a resize.
      if( this == server ) return true;
      if( server == null || getClass() != server.getClass() ) return false;
      
      DefaultServer that = (DefaultServer) server;
      
      if( id != that.id ) return false;
      if( priority != that.priority ) return false;
      if( requiresAuthentication != that.requiresAuthentication ) return false;
      if( useSsl != that.useSsl ) return false;
      if( credentials != null ? !credentials.equals( that.credentials ) : that.credentials != null ) return false;
      if( host != null ? !host.equals( that.host ) : that.host != null ) return false;
      return !( name != null ? !name.equals( that.name ) : that.name != null );

   }

   /**
    * Unlike canConnectionCountBeUpdated, this compares ports and maximumConnections; throttling
    * fields and the cached factory are left out.
    */
   public boolean equals( Object o )
   {
      if( this == o ) return true;
      if( o == null || getClass() != o.getClass() ) return false;

      DefaultServer that = (DefaultServer) o;

      if( id != that.id ) return false;
      if( maximumConnections != that.maximumConnections ) return false;
      if( port != that.port ) return false;
      if( priority != that.priority ) return false;
      if( requiresAuthentication != that.requiresAuthentication ) return false;
      if( sslPort != that.sslPort ) return false;
      if( useSsl != that.useSsl ) return false;
      if( credentials != null ? !credentials.equals( that.credentials ) : that.credentials != null ) return false;
      if( host != null ? !host.equals( that.host ) : that.host != null ) return false;
      return !( name != null ? !name.equals( that.name ) : that.name != null );

   }

   /**
    * Uses the same fields as equals(), so equal servers give equal hash codes.
    */
   public int hashCode()
   {
      int result;
      // Folds the 64-bit id into an int by XOR-ing its high and low halves.
      result = (int) ( id ^ ( id >>> 32 ) );
      result = 31 * result + ( name != null ? name.hashCode() : 0 );
      result = 31 * result + ( host != null ? host.hashCode() : 0 );
      result = 31 * result + ( useSsl ? 1 : 0 );
      result = 31 * result + sslPort;
      result = 31 * result + port;
      result = 31 * result + priority;
      result = 31 * result + ( requiresAuthentication ? 1 : 0 );
      result = 31 * result + ( credentials != null ? credentials.hashCode() : 0 );
      result = 31 * result + maximumConnections;
      return result;
   }

}
