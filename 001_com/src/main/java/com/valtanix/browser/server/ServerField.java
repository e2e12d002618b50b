/*
 * Lists each persisted Server property with its column name, JDBC SQL type and a getter that reads
 * the value from a Server. Each constant overrides getSqlType() and getValue(); the shared
 * constructor stores the persistence name. getFieldDefinitions() returns all constants, and
 * getIdentifier() names ID as the key field. USERNAME, PASSWORD and VALID read from the server's
 * credentials and return null when there are none.
 */
package com.valtanix.browser.server;

import com.valtanix.common.dao.spring.TypedField;

import java.sql.Types;

/**
 * Represents the fields on a Server for the purpose of persistence
 */
public enum ServerField implements TypedField<Server>
{

   ID("id") {
      public int getSqlType()
      {
         return Types.BIGINT;
      }
      public Object getValue(Server t)
      {
         // The long id is autoboxed to match the SQL BIGINT type.
         return t.getId();
      }         
   },
   
   NAME("name") {
      public int getSqlType()
      {
         return Types.VARCHAR;
      }
      public Object getValue(Server t)
      {
         return t.getName();
      }         
   },
   
   HOST("host") {
      public int getSqlType()
      {
         return Types.VARCHAR;
      }
      public Object getValue(Server t)
      {
         return t.getHost();
      }         
   },
   
   USE_SSL("useSsl") {
      public int getSqlType()
      {
         return Types.BOOLEAN;
      }
      public Object getValue(Server t)
      {
         return t.isUseSsl();
      }         
   },
   
   SSL_PORT("sslPort") {
      public int getSqlType()
      {
         return Types.INTEGER;
      }
      public Object getValue(Server t)
      {
         return t.getSslPort();
      }         
   },
   
   PORT("port") {
      public int getSqlType()
      {
         return Types.INTEGER;
      }
      public Object getValue(Server t)
      {
         return t.getPort();
      }         
   },
   
   PRIORITY("priority") {
      public int getSqlType()
      {
         return Types.INTEGER;
      }
      public Object getValue(Server t)
      {
         return t.getPriority();
      }         
   },
   
   REQUIRES_AUTHENTICATION("requiresAuthentication") {
      public int getSqlType()
      {
         return Types.BOOLEAN;
      }
      public Object getValue(Server t)
      {
         return t.isRequiresAuthentication();
      }         
   },
   
   USERNAME("username") 
   {
      public int getSqlType()
      {
         return Types.VARCHAR;
      }
      public Object getValue( Server t )
      {
         // Returns null, not an empty string, when the server has no credentials.
         return t.getUserCredentials() != null? t.getUserCredentials().getUsername() : null;
      }
   },
   
   PASSWORD("password") 
   {
      public int getSqlType()
      {
         return Types.VARCHAR;
      }
      public Object getValue( Server t )
      {
         // Stores the password exactly as getPassword() returns it.
         return t.getUserCredentials() != null? t.getUserCredentials().getPassword() : null;
      }
   },

   MAXIMUM_CONNECTIONS("maximumConnections") 
   {
      public int getSqlType()
      {
         return Types.INTEGER;
      }
      public Object getValue( Server t )
      {
         // The int is autoboxed, matching INTEGER.
         return t.getMaximumConnections();
      }
   },

   BANDWIDTH_THROTTLED("bandwidthThrottled") 
   {
      public int getSqlType()
      {
         return Types.BOOLEAN;
      }
      public Object getValue( Server t )
      {
         return t.isBandwidthThrottled();
      }
   },

   THROTTLED_RATE_IN_KBPS("throttledRateInKbps") 
   {
      public int getSqlType()
      {
         return Types.INTEGER;
      }
      public Object getValue( Server t )
      {
         return t.getThrottledRateInKbps();
      }
   },
   
   VALID("valid") 
   {
      public int getSqlType()
      {
         return Types.BOOLEAN;
      }
      public Object getValue( Server t )
      {
         // The result is a Boolean, so a server without credentials gives null rather than false.
         return t.getUserCredentials() != null? t.getUserCredentials().isValid() : null;
      }
   };

   private String persistenceName;

   ServerField( String persistenceName)
   {
      this.persistenceName = persistenceName;
   }
   
   /**
    * The column name passed to the constructor, e.g. "useSsl" for USE_SSL.
    */
   public String getPersistenceName()
   {
      return persistenceName;
   }

   /**
    * values() returns a new array on each call, in declaration order from ID to VALID.
    */
   public ServerField[] getFieldDefinitions()
   {
      return ServerField.values();
   }

   /**
    * ID is the key field for records of this type.
    */
   public TypedField<Server> getIdentifier()
   {
      return ID;
   }   
}
