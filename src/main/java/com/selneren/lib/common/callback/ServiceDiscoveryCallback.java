package com.selneren.lib.common.callback;

import com.selneren.lib.common.core.GSService;

import java.util.List;

/**
 * Receives the services DiscoveryTask found, once its search has ended.
 */
public interface ServiceDiscoveryCallback
{
    void onServicesDiscovered(List<GSService> services);
}
