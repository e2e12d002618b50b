/*
 * Implements the DAO contract over Spring's SimpleJdbcTemplate for a subclass bound to a concrete
 * entity type. The entity class is read from the subclass's generic superclass, and its simple
 * name doubles as the table name. setRowMapper must be called before find or findAll can map rows,
 * and find locates the id column among the field definitions given at construction.
 */
package com.valtanix.common.dao.spring;

import com.valtanix.common.dao.DAO;
import com.valtanix.common.paging.Page;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.text.MessageFormat;
import java.util.List;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcDaoSupport;

public class SpringJdbcDAO<T, ID extends Serializable> extends SimpleJdbcDaoSupport	implements DAO<T, ID> {

	/**
	 * Works only when instantiated through a subclass that fixes T, e.g. class UserDao extends
	 * SpringJdbcDAO<User, Long>; otherwise getGenericSuperclass is not a ParameterizedType and the
	 * cast fails.
	 */
	private final Class<T> entityClass = (Class<T>) ((ParameterizedType) getClass()
			.getGenericSuperclass()).getActualTypeArguments()[0];

	protected ParameterizedRowMapper<T> rowMapper;

	protected TypedField<T>[] fieldDefinitions;

	/**
	 * Relies on entityClass being set already, which holds because field initializers run in
	 * declaration order.
	 */
	protected String tableName = entityClass.getSimpleName();

	/**
	 * Must pass TypedFields upon construction.
	 * 
	 * @param fieldDefinitions
	 */
	public SpringJdbcDAO(TypedField<T>[] fieldDefinitions) {
		this.fieldDefinitions = fieldDefinitions;
	}

	public void delete(T bean) {
	}

	public void clear() {
		getSimpleJdbcTemplate().update("delete from " + tableName);
	}

	public void insert(T entity) {
	}

	public void update(T entity) {
	}

	public void merge(T entity) {
	}

	public int count() {
		return getSimpleJdbcTemplate().queryForInt("select count(*) from " + tableName);
	}

	public T find(ID persistentId) {

		if (persistentId == null) {

			throw new NullPointerException(
					"You have attempted to find a " + tableName + " with a null ID");
		}

		// The id column name is placed into the SQL text, while the id value is bound as the
		// single ? parameter.
		String sql = MessageFormat.format("select * from {0} t where t.{1} = ?", tableName,
				getIdColumn().getPersistenceName());
		List<T> results = getSimpleJdbcTemplate().query(sql, rowMapper, persistentId);

		T result = null;

		// Only the first returned row is used; with no rows the result stays null.
		if (results != null && !results.isEmpty()) {
			result = results.get(0);
		}

		return result;
	}

	public Page<T> findAll(int offset, int limit) {

		// The total comes from a separate count query run before the page query.
		int count = count();

		return new Page<T>(
				getSimpleJdbcTemplate().query(
						"select * from " + tableName + " t limit " + limit + " offset " + offset,
						rowMapper), offset, limit, count);
	}

	public void setRowMapper(ParameterizedRowMapper<T> rowMapper) {

		this.rowMapper = rowMapper;
	}

	/**
	 * Returns the identifier of the first field definition that reports one, or null when none
	 * does.
	 */
	protected TypedField<T> getIdColumn() {

		TypedField<T> idColumn = null;

		for (final TypedField<T> field : fieldDefinitions) {

			if (field.getIdentifier() != null) {

				idColumn = field.getIdentifier();
				break;
			}
		}

		return idColumn;
	}

}
