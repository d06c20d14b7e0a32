/*
 * One node of the help tree: a target id, the href and optional URL of its page, its display text,
 * and links to its parent and children. HelpModel builds these nodes for map, TOC and index
 * entries and for plugin help. Nodes built from the TOC and index files get only target, href and
 * text, so their url stays null.
 */
package org.wellelia.help;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HelpMappingObject {
	private String target;
	private String href;
	private URL url;
	private String text;
	private HelpMappingObject parentObject;
	private List<HelpMappingObject> childObjects = new ArrayList<HelpMappingObject>();
	
	
	public HelpMappingObject() {
	}
	
	public HelpMappingObject(final String target, final String href, final String text) {
		this.target = target;
		this.href = href;
		this.text = text;
	}

	/**
	 * Also sets the child's back link, so the added node's getParentObject returns this node. A
	 * node added to two parents stays in both child lists but points only to the last one.
	 */
	public void addMappingObject(final HelpMappingObject mappingObject) {
		childObjects.add(mappingObject);
		mappingObject.setParentObject(this);
	}
	
	public List<HelpMappingObject> getChildObjects() {
		if (childObjects == null) { return new ArrayList<HelpMappingObject>(); }
		return childObjects;
	}
	
	public String getHref() {
		return href;
	}
	public HelpMappingObject getParentObject() {
		return parentObject;
	}
	public String getTarget() {
		return target;
	}
	public String getText() {
		return text;
	}
	public URL getUrl() {
		return url;
	}
	
	
	public void setHref(final String href) {
		this.href = href;
	}
	public void setParentObject(final HelpMappingObject parentObject) {
		this.parentObject = parentObject;
	}
	
	public void setTarget(final String target) {
		this.target = target;
	}
	public void setText(final String text) {
		this.text = text;
	}
	public void setUrl(final URL url) {
		this.url = url;
	}
}
