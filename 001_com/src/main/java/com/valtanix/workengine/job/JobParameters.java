package com.valtanix.workengine.job;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * The simple premise and use for the parameter is to be able to attach some
 * basic information to a job that can be stored in a database BLOB. It is meant
 * to add extra functionality to the basic fields of the job. Subclasses should
 * NOT extend it using inheritance, but simply define their variables and use
 * the set/get methods as necessary to access them.
 */
public abstract class JobParameters implements Serializable {

    private static final Logger log = Logger.getLogger(JobParameters.class);

    private ConcurrentHashMap<String, String> params = null;

    private static final long serialVersionUID = 1L;

    /**
     * Convenience method to grab a string without casting
     */
    public String getString(String name) {
        // Parameters are created lazily on the first set(), so reading before any set gives null.
        if (params == null) {
            log.warn(String
                .format("Attempting to get parameter %s from %s, when there are NO named parameters!",
                    name, this));
            return null;
        }
        return params.get(name);
    }

    /**
     * Sets a named value to a string.
     */
    public void set(String name, String value) {
        // ConcurrentHashMap rejects a null name or value with a NullPointerException.
        if (params == null) {
            params = new ConcurrentHashMap<String, String>();
        }
        params.put(name, value);
    }

    /**
     * @return a list of the names that can be returned by this parameter object
     */
    abstract public List<String> getParameterNames();

    /**
     * Any read or class-resolution failure comes out as an SQLException. A stream holding null or
     * a foreign object is rejected, because instanceof is false for both.
     */
    public static JobParameters deserializeFromBlob(Blob blob) throws SQLException {
        try {
            final InputStream inStream = blob.getBinaryStream();
            final Object jobParameters;
            try {
                final ObjectInputStream reader = new ObjectInputStream(inStream);
                jobParameters = reader.readObject();
                reader.close();
            } finally {
                inStream.close();
            }
            if (!(jobParameters instanceof JobParameters)) {
                throw new SQLException(
                    "jobParameters field deserialized into an object that is NOT a JobParameters object");
            }
            return (JobParameters)jobParameters;
        } catch (IOException e) {
            throw new SQLException(e);
        } catch (ClassNotFoundException e) {
            throw new SQLException(e);
        }
    }

}
