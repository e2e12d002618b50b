/*
 * Generic persistence contract for entity type T keyed by a serializable ID, with paged retrieval
 * through findAll.
 */
package com.valtanix.common.dao;

import com.valtanix.common.paging.Page;

import java.io.Serializable;

public interface DAO<T, ID extends Serializable> {

	void insert(T record);

	void update(T record);

	void delete(T record);

	void merge(T record);

	void clear();

	T find(ID id);

	int count();

	Page<T> findAll(int offset, int limit);
}
