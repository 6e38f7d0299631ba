/*
 * Holds one ad unit: a network name, a numeric network id and an ad id; all three are set only in
 * the constructor and are only read afterwards.
 */
package com.galdalin.quiz.data.info;

public class AdInfo {
	private String adNetworkName;
	private Integer adNetworkId;
	private String adId;

	public AdInfo(String name, Integer id, String adId) {
		super();
		this.adId = adId;
		this.adNetworkId = id;
		this.adNetworkName = name;
	}

	public String getAdNetworkName() {
		return adNetworkName;
	}

	public Integer getAdNetworkId() {
		return adNetworkId;
	}

	public String getAdId() {
		return adId;
	}

	
}
