/*
 * Stores and loads SampledData for one newsgroup in two tables named after the SampledData and
 * PostDateAssociation classes, using Spring JDBC. find joins the two tables and rebuilds a
 * SampledData with its list of post-date associations. merge, which insert also uses, writes the
 * sample row and then one row per association on a single connection. clear and delete remove rows
 * from the SampledData table only.
 */
package com.valtanix.browser.newsgroup.trend.dao.spring;

import com.valtanix.browser.newsgroup.trend.PostDateAssociation;
import com.valtanix.browser.newsgroup.trend.PostDateAssociationField;
import com.valtanix.browser.newsgroup.trend.SampledData;
import com.valtanix.browser.newsgroup.trend.SampledDataField;
import com.valtanix.browser.newsgroup.trend.dao.SampledDataDAO;
import com.valtanix.common.dao.spring.SpringJdbcDAO;
import com.valtanix.common.util.SQLUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * DAO allowing SampledData objects to be persisted to the Preferences store
 * 
 */
public class SampledDataJdbcDAO extends SpringJdbcDAO<SampledData, String> implements SampledDataDAO {

    public SampledDataJdbcDAO() {
        super(SampledDataField.values());
    }

    @Override
    public SampledData find(String newsgroupName) {
        SampledData result = null;
        List<PostDateAssociation> associations = new ArrayList<PostDateAssociation>();

        // The natural join matches rows on every column name the two tables share; the newsgroup
        // name is bound as a parameter rather than placed in the SQL text.
        String sql = MessageFormat.format(
                "select {0}.*, {1}.* from {0} natural join {1} where {0}.{2} = ?",
                SampledData.class.getSimpleName(), PostDateAssociation.class.getSimpleName(),
                SampledDataField.NEWSGROUP_NAME.getPersistenceName()
        );

        List result_rows = getSimpleJdbcTemplate().queryForList(sql, newsgroupName);
        if (result_rows != null) {
            // When the list is not null a SampledData is built even if the list is empty, leaving
            // its sample date unset and its associations empty.
            result = new SampledData(newsgroupName);
            for (Map row : (List<Map>) result_rows) {
                // Every joined row repeats the SampledData columns, so the sample date is set once
                // per row and the last row's value remains.
                result.setSampleDate((Date) row.get(SampledDataField.SAMPLED_DATE.getPersistenceName()));
                Long articleIndex = (Long) row.get(PostDateAssociationField.ARTICLE_INDEX.getPersistenceName());
                Date postedDate = (Date) row.get(PostDateAssociationField.POSTED_DATE.getPersistenceName());
                // Rows lacking an article index or posted date add no association; merge likewise
                // never writes an association without a posted date.
                if (articleIndex != null && postedDate != null) {
                    associations.add(new PostDateAssociation(articleIndex, postedDate));
                }
            }
            result.setPostDateAssociations(associations);
        }

        return result;
    }

    @Override
    public void insert(SampledData entity) {
        // Insert and merge share one write path, the statements built by SQLUtils.merge.
        merge(entity);
    }

    @Override
    public void merge(final SampledData sampledData) {
        if (sampledData != null) {
            JdbcTemplate jt = new JdbcTemplate(getDataSource());
            // The ConnectionCallback keeps the sample row and all association rows on the same
            // connection.
            jt.execute(new ConnectionCallback() {
                @Override
                public Object doInConnection(Connection con) throws SQLException, DataAccessException {
                    PreparedStatement st;
                    String sql;
                    sql = SQLUtils.merge(SampledData.class.getSimpleName(), SampledDataField.NEWSGROUP_NAME,
                            SampledDataField.SAMPLED_DATE);
                    st = con.prepareStatement(sql);
                    try {
                        // Parameter positions follow the field order given to SQLUtils.merge:
                        // newsgroup name first, sample date second, stored as a Timestamp so the
                        // time of day is kept.
                        st.setString(1, sampledData.getNewsgroupName());
                        st.setTimestamp(2, new java.sql.Timestamp(sampledData.getSampleDate().getTime()));
                        st.executeUpdate();
                    } finally {
                        st.close();
                    }

                    sql = SQLUtils.merge(PostDateAssociation.class.getSimpleName(),
                            SampledDataField.NEWSGROUP_NAME, PostDateAssociationField.ARTICLE_INDEX,
                            PostDateAssociationField.POSTED_DATE);
                    for (PostDateAssociation association : sampledData.getPostDateAssociations()) {
                        if (association.getPostedDate() != null) {
                            // A new statement is prepared and closed for each association; closing
                            // it in finally releases it even when executeUpdate throws.
                            st = con.prepareStatement(sql);
                            try {
                                st.setString(1, sampledData.getNewsgroupName());
                                st.setLong(2, association.getArticleIndex());
                                st.setTimestamp(3, new java.sql.Timestamp(association.getPostedDate().getTime()));
                                st.executeUpdate();
                            } finally {
                                st.close();
                            }
                        }
                    }
                    return null;
                }
            });
        }
    }

    @Override
    public void clear() {
        getSimpleJdbcTemplate().update("DELETE FROM " + SampledData.class.getSimpleName());
    }

    @Override
    public void delete(String newsgroupName) {
        String sql = MessageFormat.format("DELETE FROM {0} where {1} = ?", SampledData.class.getSimpleName(),
                SampledDataField.NEWSGROUP_NAME.getPersistenceName());
        getSimpleJdbcTemplate().update(sql, newsgroupName);
    }
}
