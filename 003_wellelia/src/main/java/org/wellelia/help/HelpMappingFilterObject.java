/*
 * Holds the result of searching one help page: the page's mapping object, the number of hits, each
 * hit as an AreaSelection range, and the search text. HelpModel.startSearch fills the count, areas
 * and text. findString attaches the mapping object only when the count is above zero.
 */
package org.wellelia.help;

import java.util.ArrayList;
import java.util.List;

public class HelpMappingFilterObject {
	private HelpMappingObject mappingObj;
	private Integer count;
	private List<AreaSelection> areaList;
	private String searchText;
	
	public HelpMappingFilterObject() {
		count = 0;
		areaList = new ArrayList<AreaSelection>();
	}
	
	public HelpMappingFilterObject(final HelpMappingObject mappingObj) {
		this.mappingObj = mappingObj;
		count = 0;
		areaList = new ArrayList<AreaSelection>();
	}
	
	public HelpMappingFilterObject(final HelpMappingObject mappingObj, final Integer count) {
		this.mappingObj = mappingObj;
		this.count = count;
		areaList = new ArrayList<AreaSelection>();
	}

	public void addArea(final AreaSelection area) {
		areaList.add(area);
	}

	/**
	 * Returns the live list, so startSearch adds its areas through it, and any caller can change
	 * the stored areas.
	 */
	public List<AreaSelection> getAreaList() {
		return areaList;
	}

	public Integer getCount() {
		return count;
	}

	public HelpMappingObject getMappingObj() {
		return mappingObj;
	}
	
	public String getSearchText() {
		return searchText;
	}


	public void setCount(final Integer count) {
		this.count = count;
	}

	public void setMappingObj(final HelpMappingObject mappingObj) {
		this.mappingObj = mappingObj;
	}

	public void setSearchText(final String searchText) {
		this.searchText = searchText;
	}
}
