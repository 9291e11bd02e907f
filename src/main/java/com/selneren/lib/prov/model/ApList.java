/*
 * Holds the access points of an ap_list response in a list that starts empty; its mutators are
 * package-private, so model-package code such as ApListXml fills it.
 */
package com.selneren.lib.prov.model;

import com.selneren.lib.common.model.IGetResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * Pojo for ap_list data
 */
public class ApList implements IGetResponseData
{
	private List<AccessPoint> apList = new ArrayList<AccessPoint>();

	public List<AccessPoint> getApList()
	{
		return apList;
	}

	void setApList(List<AccessPoint> apList)
	{
		this.apList = apList;
	}

	void addAp(final AccessPoint accessPoint) {this.apList.add(accessPoint);}
}
