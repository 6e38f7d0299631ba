/*
 * Carries an app's name and version as a value object built through the nested Builder and
 * serialized by toJson. equals and hashCode compare both fields, and two null values count as
 * equal.
 */
package com.galdalin.quiz.data.info;

import org.json.JSONObject;

public class AppInfoRequest {
	private final String name;
	private final Integer version;
	/**
	 * Copies the Builder's fields exactly as they are, with no defaults, so either field may be
	 * null.
	 */
	public AppInfoRequest(Builder builder) {
		super();
		this.name = builder.name;
		this.version = builder.version;
	}
	public String getName() {
		return name;
	}
	public Integer getVersion() {
		return version;
	}
	/**
	 * Returns null only if creating the JSONObject or a put throws; the exception is printed and
	 * not rethrown. With org.json, putting a null value removes the key, so a missing name or
	 * version leaves that key out of the JSON.
	 */
	public JSONObject toJson() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("name", getName());
			json.put("version", getVersion());
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return json;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		return result;
	}
	@Override
	public String toString() {
		return "AppInfoRequest [name=" + name + ", version=" + version + "]";
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AppInfoRequest other = (AppInfoRequest) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (version == null) {
			if (other.version != null)
				return false;
		} else if (!version.equals(other.version))
			return false;
		return true;
	}
	/**
	 * Any with-method that is never called leaves its field null. Each build() takes the Builder's
	 * current values, so one Builder can produce several requests.
	 */
	public static class Builder {
		private String name;
		private Integer version;
		public Builder withName(String name) {
			this.name = name;
			return this;
		}
		public Builder withVersion(Integer version) {
			this.version = version;
			return this;
		}
		public AppInfoRequest build() {
			return new AppInfoRequest(this);
		}
	}

}
