// Stand-in for Mintegral's com.mintegral.msdk.out.Frame (Mintegral SDK, not served).
package com.mintegral.msdk.out;

public class Frame {
}
