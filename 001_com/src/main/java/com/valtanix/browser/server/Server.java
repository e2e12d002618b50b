package com.valtanix.browser.server;

import com.valtanix.nntp.model.UserCredentials;
import com.valtanix.nntp.protocol.ClientFactory;

import java.util.Date;

/**
 * Represents a server
 */
public interface Server
{
   /**
    * The absolute maximum number of connections to a server: {@value}.
    */
   public static final int ABSOLUTE_MAXIMUM_CONNECTIONS = 50;
   
   public long getId();

   public String getName();

   public boolean isRequiresAuthentication();

   public String getHost();

   public boolean isUseSsl();

   public int getSslPort();

   public int getPort();

   /**
    * Returns the SSL port when isUseSsl is true, otherwise the plain port.
    */
   public int getSelectedPort();

   /**
    * The priority value is used to define how multiple servers are aggregated.
    */
   public int getPriority();

   /**
    * This may return null. ServerField then persists null for username, password and valid.
    */
   public UserCredentials getUserCredentials();

   /**
    * Maximum number of connections to allow to server.
    * 
    * @return the maximum number of connections.
    */
   public int getMaximumConnections();

   /**
    * ServerServiceLocalImpl treats the stored server with id 0 as the primary server.
    */
   public void setId( long id );

   public void setName( String name );

   public void setRequiresAuthentication( boolean requiresAuthentication );

   public void setHost( String host );

   public void setUseSsl( boolean useSsl );

   public void setSslPort( int sslPort );

   public void setPort( int port );

   /**
    * The priority value is used to define how multiple servers are aggregated.
    */
   public void setPriority( int priority );

   public void setCredentials( UserCredentials credentials );

   /**
    * Sets the maximum number of connections.
    */
   public void setMaximumConnections( int maximumConnections );
   
   public boolean isBandwidthThrottled();

   public void setBandwidthThrottled( boolean bandwidthThrottled );

   public int getThrottledRateInKbps();

   /**
    * The rate is in kilobytes per second. DefaultServer applies it to the shared rate limiter only
    * while throttling is on.
    */
   public void setThrottledRateInKbps( int targetRateInKbps );

   /**
    * Creates a {@link ClientFactory} that can be used to build clients that are identical to the clients that have connected
    * to the server that is represented by this instance of {@link Server}.
    * 
    * @return a ClientFactory
    */
   public ClientFactory getClientFactory();

   /**
    * Fetches the server's overview format with a temporary client and sets it on the given
    * factory.
    */
   public void discover( ClientFactory factory );
   
   /**
    * Uses this server object to validate against the provided credentials.
    * 
    * @param credentials
    * @return true if the authentication succeeds.
    */
   public boolean validateCredentials( UserCredentials credentials );

   /**
    * Determines whether a pool of the given size can be changed to the connection count of this server,
    * given the updated server settings.
    * 
    * @return false if the pool already has the maximum number of connections or the servers differ.
    */
   public boolean canConnectionCountBeUpdated( int poolSize, Server server );
   
   /**
    * Retrieves the date from the server and returns it. 
    * 
    * @return a Date object representing the date reported by the server or null if the date cannot be parsed or 
    * is not reported by the server.
    */
   public Date getServerDate();
}
