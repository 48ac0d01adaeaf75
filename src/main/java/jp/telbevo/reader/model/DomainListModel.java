/*
 * Holds one row of the domain_list table: a domain, an int request-header setting and an exclude
 * string. It is Serializable with a fixed serialVersionUID, and a copy constructor duplicates the
 * three fields.
 */
package jp.telbevo.reader.model;

import java.io.Serializable;

public class DomainListModel implements Serializable {
	private static final long serialVersionUID = -6769787322503714079L;

	public static final String TABLE_NAME = "domain_list";

	public static final String COLUMN_DOMAIN = "domain";
	public static final String COLUMN_REQUEST_HEADER = "request_header";
	public static final String COLUMN_EXCLUDE = "exclude";

	public static final int VALUE_REQUEST_HEADER = 0;

	private String domain;
	private int request_header;
	private String exclude;

	/**
	 * Starts with empty strings and request header VALUE_REQUEST_HEADER (0), so no field is null
	 * after construction.
	 */
	public DomainListModel() {
		domain = "";
		request_header = VALUE_REQUEST_HEADER;
		exclude = "";
	}

	/**
	 * Copies the three fields through the getters; the string references are shared, and a null
	 * model throws NullPointerException.
	 */
	public DomainListModel(DomainListModel model) {
		this.domain = model.getDomain();
		this.request_header = model.getRequestHeader();
		this.exclude = model.getExclude();
	}

	public String getDomain() {
		return domain;
	}

	public String getExclude() {
		return exclude;
	}

	public int getRequestHeader() {
		return request_header;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setExclude(String exclude) {
		this.exclude = exclude;
	}

	public void setRequestHeader(int requestHeader) {
		this.request_header = requestHeader;
	}
}
