/*
 * Generic JDBC access to one table through Spring's SimpleJdbcDaoSupport. The table name is the
 * simple name of the entity type that a subclass fixes. Rows become entities through a row mapper
 * that must be set before find or findAll runs. Queries are built as SQL text from the table name
 * and from the identifier column found among the field definitions.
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

public class SpringJdbcDAO<T, ID extends Serializable> extends
		SimpleJdbcDaoSupport implements DAO<T, ID> {

	private final Class<T> entityClass;
	protected ParameterizedRowMapper<T> rowMapper;
	protected TypedField<T>[] fieldDefinitions;
	protected String tableName;

	public SpringJdbcDAO(TypedField<T>[] fieldDefinitions) {
		// This works only when a subclass fixes T, as in extends SpringJdbcDAO<Foo, Long>;
		// otherwise getGenericSuperclass is not a ParameterizedType and the cast throws.
		@SuppressWarnings("unchecked")
		Class<T> t = (Class<T>) ((ParameterizedType) getClass()
				.getGenericSuperclass()).getActualTypeArguments()[0];
		entityClass = t;
		tableName = entityClass.getSimpleName();

		this.fieldDefinitions = fieldDefinitions;
	}

	@Override
	public void delete(T t) {
	}

	@Override
	public void clear() {
		getSimpleJdbcTemplate().update("delete from " + tableName);
	}

	@Override
	public void insert(T t) {
	}

	@Override
	public void update(T t) {
	}

	@Override
	public void merge(T t) {
	}

	@Override
	public int count() {
		return getSimpleJdbcTemplate().queryForInt(
				"select count(*) from " + tableName);
	}

	@Override
	public T find(ID id) {
		if (id == null) {
			throw new NullPointerException(
					"You have attempted to find a " + tableName + " with a null ID");
		}
		String sql = MessageFormat.format("select * from {0} t where t.{1} = ?",
				tableName, getIdColumn().getPersistenceName());
		List<T> list = getSimpleJdbcTemplate().query(sql, rowMapper, id);

		T result = null;
		if (list != null && !list.isEmpty()) {
			result = list.get(0);
		}
		return result;
	}

	@Override
	public Page<T> findAll(int offset, int limit) {
		// The total comes from a separate count query. With offset 20 and limit 10, the page SQL
		// ends in "limit 10 offset 20".
		int itemCount = this.count();
		return new Page<T>(
				getSimpleJdbcTemplate().query(
						"select * from " + tableName + " t limit " + limit
								+ " offset " + offset, rowMapper),
				offset, limit, itemCount);
	}

	public void setRowMapper(ParameterizedRowMapper<T> rowMapper) {
		this.rowMapper = rowMapper;
	}

	protected TypedField<T> getIdColumn() {
		TypedField<T> idColumn = null;
		// The first definition with a non-null identifier wins, and its identifier is returned
		// rather than the field itself; null comes back if none has one.
		for (TypedField<T> field : fieldDefinitions) {
			if (field.getIdentifier() != null) {
				idColumn = field.getIdentifier();
				break;
			}
		}

		return idColumn;
	}
}
