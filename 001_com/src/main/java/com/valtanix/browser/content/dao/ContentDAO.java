/*
 * Adds cache clearing, for one newsgroup or for everything, to the generic Long-keyed Content DAO.
 */
package com.valtanix.browser.content.dao;

import com.valtanix.browser.content.Content;
import com.valtanix.common.dao.DAO;

public interface ContentDAO extends DAO<Content, Long> {

  void clearCacheForNewsgroup(String newsgroupName);

  void clearCache();
}
