/*
 * Collects the banner and interstitial ad units available to the app, built through the nested
 * Builder. The Builder adds AdInfo entries to two lists and, in build(), puts a fallback entry
 * into whichever list is still empty. equals and hashCode compare both lists. AdInfo does not
 * override equals, so two lists match only when they hold the same AdInfo instances in the same
 * order.
 */
package com.galdalin.quiz.data.info;

import com.galdalin.quiz.constants.Constants;

import java.util.ArrayList;
import java.util.List;

public class AdNetworkInfo {
	private List<AdInfo> banners;
	private List<AdInfo> interstitials;
	/**
	 * The Builder's lists are shared, not copied. Adding through the same Builder after build()
	 * therefore also changes this instance.
	 */
	private AdNetworkInfo(Builder builder) {
		this.banners = builder.banners;
		this.interstitials = builder.interstitials;
	}

	public List<AdInfo> getBanners() {
		return banners;
	}

	public List<AdInfo> getInterstitials() {
		return interstitials;
	}

	@Override
	public String toString() {
		return "AdNetworkInfo [banners=" + banners + ", interstitials=" + interstitials + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((banners == null) ? 0 : banners.hashCode());
		result = prime * result + ((interstitials == null) ? 0 : interstitials.hashCode());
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
		AdNetworkInfo other = (AdNetworkInfo) obj;
		if (banners == null) {
			if (other.banners != null)
				return false;
		} else if (!banners.equals(other.banners))
			return false;
		if (interstitials == null) {
			if (other.interstitials != null)
				return false;
		} else if (!interstitials.equals(other.interstitials))
			return false;
		return true;
	}

	/**
	 * Both lists start empty rather than null, so the with-methods can append at once and build()
	 * can check their size.
	 */
	public static class Builder {
		private List<AdInfo> banners = new ArrayList<AdInfo>();
		private List<AdInfo> interstitials = new ArrayList<AdInfo>();

		public Builder withBanners(AdInfo adInfo) {
			banners.add(adInfo);
			return this;
		}

		public Builder withInterstitials(AdInfo adInfo) {
			interstitials.add(adInfo);
			return this;
		}

		/**
		 * Each list that is still empty gets one placeholder AdMob entry, so a built instance
		 * starts with at least one banner and one interstitial. Consumers can take element 0 of
		 * either list without checking its size.
		 */
		public AdNetworkInfo build() {
			if(banners.size() == 0) {
				// fallback to Admob if none provided
				banners.add(new AdInfo("ADMOB",Constants.admob.AD_NETWORK_ADMOB, "ca-app-pub-0000000000000000/0000000000"));	
			}
			
			if(interstitials.size() == 0) {
				// fallback to Admob if none provided
				interstitials.add(new AdInfo("ADMOB",Constants.admob.AD_NETWORK_ADMOB, "ca-app-pub-0000000000000000/1111111111"));
			}
			// Lists that already hold entries are passed on unchanged, and no fallback is added to
			// them.
			return new AdNetworkInfo(this);
		}
	}

}
