/*
 * Maps an ApList to and from the "ap_list" element, whose inline "ap" children are converted one
 * by one through AccessPointXml.
 */
package com.selneren.lib.prov.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ap_list", strict = false)
public class ApListXml
{
	@ElementList(entry = "ap", inline = true, required = false)
	private List<AccessPointXml> apListXml = new ArrayList<AccessPointXml>();

	public ApListXml()
	{
	}

	/**
	 * apList and its list must be non-null; each entry is copied in order.
	 */
	public ApListXml(ApList apList)
	{
		apListXml = new ArrayList<AccessPointXml>();
		for (AccessPoint anAp : apList.getApList())
		{
			apListXml.add(new AccessPointXml(anAp));
		}
	}

	public List<AccessPointXml> getApList()
	{
		return apListXml;
	}

	public ApList toApList()
	{
		ApList apList = new ApList();
		for (AccessPointXml anAp : apListXml)
		{
			apList.addAp(anAp.toAccessPoint());
		}
		return apList;
	}
}
