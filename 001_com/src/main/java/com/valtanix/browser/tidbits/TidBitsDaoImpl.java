/*
 * Stores and looks up named TidBit settings through Hibernate, using the session from
 * CoreServicesProviderImpl.get().currentSession(). save commits its own transaction, while get
 * reads without one.
 */
package com.valtanix.browser.tidbits;

import com.valtanix.browser.CoreServicesProviderImpl;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;

public class TidBitsDaoImpl implements TidBitsDao
{

    private final SessionFactory sessionFactory;

    private static final Logger log = Logger.getLogger(TidBitsDaoImpl.class);

    public TidBitsDaoImpl(SessionFactory sessionFactory)
    {
        this.sessionFactory = sessionFactory;
    }

    public void save(TidBit tidBit)
    {
        Session session = CoreServicesProviderImpl.get().currentSession();
        session.beginTransaction();
        session.saveOrUpdate(tidBit);
        session.getTransaction().commit();
    }

    @Override
    public TidBit get(TidBit.Names name)
    {
        Criteria criteria = CoreServicesProviderImpl.get().currentSession().createCriteria(TidBit.class);
        // Matches the name column against the constant's toString() text.
        criteria.add(Restrictions.eq("name", name.toString()));
        // Returns null when no row matches. Hibernate's uniqueResult throws if more than one row
        // carries the same name.
        return (TidBit) criteria.uniqueResult();
    }
}
