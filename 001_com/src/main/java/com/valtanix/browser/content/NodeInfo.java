package com.valtanix.browser.content;

/**
 * Id and child count of one Node, built by the HQL "select new NodeInfo(id, numberOfChildren)"
 * queries in NodeDaoImpl so the tree model can list nodes without loading them.
 */
public class NodeInfo {
    private final long id;
    private final int numberOfChildren;

    public NodeInfo(Long id, int numberOfChildren) {
        this.id = id;
        this.numberOfChildren = numberOfChildren;
    }

    public long getId() {
        return id;
    }

    public int getNumberOfChildren() {
        return numberOfChildren;
    }

    @Override
    public String toString() {
        return "NodeInfo{id=" + id + ", numberOfChildren=" + numberOfChildren + '}';
    }
}
