/*
 * Creates clients, pooled or not, and keeps an overview format with a getter and setter.
 */
package com.valtanix.nntp.protocol;

import com.valtanix.nntp.model.OverviewFormat;

public interface ClientFactory {
    Client createPoolClient();
    Client createClient();
    OverviewFormat getOverviewFormat();
    void setOverviewFormat(OverviewFormat overviewFormat);
}
