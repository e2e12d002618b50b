/*
 * Persists search history entries through Hibernate, and each method takes its session from
 * CoreServicesProviderImpl.get().currentSession(). Reads run without an explicit transaction. Each
 * write opens a transaction on that session and commits it before returning, so every save,
 * removal or clear is committed on its own.
 */
package com.valtanix.browser.tidbits;

import com.valtanix.browser.CoreServicesProviderImpl;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Order;

public class SearchHistoryDaoImpl implements SearchHistoryDao
{

    private final SessionFactory sessionFactory;

    private static final Logger log = Logger.getLogger(SearchHistoryDaoImpl.class);

    public SearchHistoryDaoImpl(SessionFactory sessionFactory)
    {
        this.sessionFactory = sessionFactory;
    }

    @SuppressWarnings("unchecked")
    public List<SearchHistoryImpl> retrieveSearchHistory()
    {
        Criteria criteria = CoreServicesProviderImpl.get().currentSession().createCriteria(SearchHistoryImpl.class);
        // Newest first, so callers can treat the last element as the oldest entry.
        criteria.addOrder(Order.desc("timestamp"));
        List<SearchHistoryImpl> searchHistory = criteria.list();
        return searchHistory;
    }

    public void removeSearchHistory(SearchHistoryImpl searchHistory)
    {
        Session session = CoreServicesProviderImpl.get().currentSession();
        session.beginTransaction();
        session.delete(searchHistory);
        session.getTransaction().commit();
    }

    public void clearSearchHistory()
    {
        Session session = CoreServicesProviderImpl.get().currentSession();
        session.beginTransaction();
        // A bulk HQL delete removes every row of the mapped entity in one statement, without
        // loading the entities into the session.
        session.createQuery("delete from SearchHistoryImpl").executeUpdate();
        session.getTransaction().commit();
    }

    public void save(SearchHistoryImpl searchHistory)
    {
        Session session = CoreServicesProviderImpl.get().currentSession();
        session.beginTransaction();
        session.saveOrUpdate(searchHistory);
        session.getTransaction().commit();
    }
}
