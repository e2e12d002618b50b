package com.valtanix.browser.server;

public interface ServerService
{
   /**
    * @return the primary Usenet server used by the UsenetBrowser instance
    */
   public Server getPrimary();

   /**
    * 
    * @return the Usenet server given its unique identifier
    */
   public Server getServer( long id );

   /**
    * Saves the given {@link Server} and publishes an update event.
    * 
    * @param server
    */
   public void saveServer( Server server );
   
   /**
    * Saves the given {@link Server}, keeping the stored credentials when they are unchanged.
    * 
    * @param server
    */
   public void saveServerAndUpdateConnections( Server server );

   /**
    * Sets new credentials on the primary server and saves them through
    * saveServerAndUpdateConnections.
    */
   public void updateDefaultCredentials( String username, String password );
}
