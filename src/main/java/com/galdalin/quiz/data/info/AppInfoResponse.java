/*
 * Holds an app's name, version, ad network setup, analytics id and a campaign-expired flag as a
 * value object built through the nested Builder. build() fills every null field with a default, so
 * every instance has non-null fields. equals and hashCode cover all five fields, and the ad setup
 * is compared through AdNetworkInfo's own equals.
 */
package com.galdalin.quiz.data.info;

public class AppInfoResponse {
	private final String name;
	private final Integer version;
	private final AdNetworkInfo adNetworkInfo;
	private final String analyticsId;
	private final boolean campaignExpired;

	/**
	 * Private, so instances can only come from Builder.build(), and that is where the non-null
	 * defaults are guaranteed.
	 */
	private AppInfoResponse(Builder builder) {
		super();
		this.name = builder.name;
		this.version = builder.version;
		this.adNetworkInfo = builder.adNetworkInfo;
		this.analyticsId = builder.analyticsId;
		this.campaignExpired = builder.campaignExpired;
	}

	public String getName() {
		return name;
	}

	public Integer getVersion() {
		return version;
	}

	public AdNetworkInfo getAdNetworkInfo() {
		return adNetworkInfo;
	}

	public String getAnalyticsId() {
		return analyticsId;
	}

	public boolean isCampaignExpired() {
		return campaignExpired;
	}

	@Override
	public String toString() {
		return "AppInfoResponse [name=" + name + ", version=" + version + ", adNetworkInfo=" + adNetworkInfo
				+ ", analyticsId=" + analyticsId + ", campaignExpired=" + campaignExpired + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((adNetworkInfo == null) ? 0 : adNetworkInfo.hashCode());
		result = prime * result + ((analyticsId == null) ? 0 : analyticsId.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode returns for true and false, so the flag is
		// mixed in the same way as the boxed type.
		result = prime * result + (campaignExpired ? 1231 : 1237);
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AppInfoResponse other = (AppInfoResponse) obj;
		if (adNetworkInfo == null) {
			if (other.adNetworkInfo != null)
				return false;
		} else if (!adNetworkInfo.equals(other.adNetworkInfo))
			return false;
		if (analyticsId == null) {
			if (other.analyticsId != null)
				return false;
		} else if (!analyticsId.equals(other.analyticsId))
			return false;
		if (campaignExpired != other.campaignExpired)
			return false;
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
	 * campaignExpired is a primitive, so if withCampaignExpired is never called the value is false
	 * rather than null.
	 */
	public static class Builder {
		private String name;
		private Integer version;
		private AdNetworkInfo adNetworkInfo;
		private String analyticsId;
		private boolean campaignExpired;

		public Builder withName(String name) {
			this.name = name;
			return this;
		}

		public Builder withVersion(Integer version) {
			this.version = version;
			return this;
		}

		public Builder withAdNetworkInfo(AdNetworkInfo adNetworkInfo) {
			this.adNetworkInfo = adNetworkInfo;
			return this;
		}

		public Builder withAnalyticsId(String analyticsId) {
			this.analyticsId = analyticsId;
			return this;
		}

		public Builder withCampaignExpired(boolean campaignExpired) {
			this.campaignExpired = campaignExpired;
			return this;
		}

		/**
		 * Defaults apply only to fields left null. They are written into the Builder itself, so a
		 * later build() from the same Builder also sees them as set.
		 */
		public AppInfoResponse build() {
			if(version == null) {
				version = 0;
			}
			if(name == null) {
				name = "CDS_CAR_LOGO_DB";
			}
			if(adNetworkInfo == null) {
				// An empty AdNetworkInfo.Builder produces one fallback banner and one fallback
				// interstitial, so the default ad setup is never empty.
				adNetworkInfo = new AdNetworkInfo.Builder().build();
			}
			// An explicitly set empty string is not null and is kept as it is; only a missing
			// analytics id gets this default.
			if(analyticsId == null) {
				analyticsId = "UA-00000000-0";
			}
			return new AppInfoResponse(this);
		}
	}

}
