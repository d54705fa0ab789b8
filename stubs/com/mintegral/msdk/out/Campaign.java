// Stand-in for Mintegral's com.mintegral.msdk.out.Campaign (Mintegral SDK, not served): one native ad, with
// the texts an app lays out (a filled stand-in load names them after its unit id; no image URLs, nothing to fetch).
package com.mintegral.msdk.out;

public class Campaign {
    private String appName = "";
    private String appDesc = "";
    private String adCall = "";

    public Campaign() {
    }

    Campaign(String unitId) {
        appName = "Ad " + unitId;
        appDesc = "Native ad of unit " + unitId;
        adCall = "Install";
    }

    public String getAppName() {
        return appName;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getAdCall() {
        return adCall;
    }

    public String getIconUrl() {
        return "";
    }

    public String getImageUrl() {
        return "";
    }
}
