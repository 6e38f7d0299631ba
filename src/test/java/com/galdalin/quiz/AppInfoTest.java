/*
 * Checks toAppInfo under Robolectric with hand-written JSON. One answer sets every field and gives
 * one ad unit of each kind. The other leaves most fields out, and its result is compared with a
 * Builder built with no input.
 */
package com.galdalin.quiz;

import com.galdalin.quiz.constants.Constants;
import com.galdalin.quiz.data.info.AdInfo;
import com.galdalin.quiz.data.info.AppInfoResponse;
import com.galdalin.quiz.util.AppServiceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app-info server's answer as the splash screen reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    @Test
    public void fullAnswerFillsEveryField() throws Exception {
        // The banner's network id 1 is expected to equal AD_NETWORK_ADMOB; the interstitial's 2 is
        // not.
        JSONObject json = new JSONObject("{\"name\":\"CAR_LOGO\",\"version\":47,\"analyticsId\":\"UA-1-1\","
                + "\"campaignExpired\":true,\"adNetworkInfo\":{"
                + "\"banners\":[{\"adNetworkName\":\"ADMOB\",\"adNetworkId\":1,\"adId\":\"banner-1\"}],"
                + "\"interstitials\":[{\"adNetworkName\":\"OTHER\",\"adNetworkId\":2,\"adId\":\"inter-2\"}]}}");

        AppInfoResponse info = AppServiceUtil.toAppInfo(RuntimeEnvironment.getApplication(), json);

        assertEquals("CAR_LOGO", info.getName());
        assertEquals(Integer.valueOf(47), info.getVersion());
        assertEquals("UA-1-1", info.getAnalyticsId());
        assertTrue(info.isCampaignExpired());
        AdInfo banner = info.getAdNetworkInfo().getBanners().get(0);
        assertEquals(Constants.admob.AD_NETWORK_ADMOB, banner.getAdNetworkId());
        assertEquals("banner-1", banner.getAdId());
        AdInfo interstitial = info.getAdNetworkInfo().getInterstitials().get(0);
        // Integer.valueOf keeps the call on the Object overload; an int literal beside an Integer
        // would make the assertEquals call ambiguous.
        assertEquals(Integer.valueOf(2), interstitial.getAdNetworkId());
        assertEquals("inter-2", interstitial.getAdId());
    }

    @Test
    public void missingFieldsKeepTheBuilderDefaults() throws Exception {
        AppInfoResponse info = AppServiceUtil.toAppInfo(RuntimeEnvironment.getApplication(),
                new JSONObject("{\"version\":50,\"adNetworkInfo\":{\"banners\":[]}}"));

        // A Builder fed nothing gives the defaults that the missing name and analyticsId must
        // match.
        AppInfoResponse defaults = new AppInfoResponse.Builder().build();
        assertEquals(Integer.valueOf(50), info.getVersion());
        assertEquals(defaults.getName(), info.getName());
        assertEquals(defaults.getAnalyticsId(), info.getAnalyticsId());
        // The JSON's banner array is empty and it has no interstitials, yet the test expects one
        // ADMOB banner and one interstitial, so these must come from AdNetworkInfo.Builder's own
        // contents.
        assertEquals(Constants.admob.AD_NETWORK_ADMOB, info.getAdNetworkInfo().getBanners().get(0).getAdNetworkId());
        assertEquals(1, info.getAdNetworkInfo().getInterstitials().size());
    }
}
