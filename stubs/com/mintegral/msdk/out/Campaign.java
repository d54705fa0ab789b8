// Stand-in for Mintegral's com.mintegral.msdk.out.Campaign (Mintegral SDK, not served): one native ad.
package com.mintegral.msdk.out;

public class Campaign {
}
