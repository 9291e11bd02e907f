package com.selneren.lib.common.model;

/**
 * Marker for the models a GetResponseDataCallback can deliver.
 */
public interface IGetResponseData {
}
