// Stand-in for the InMobi SDK: why an ad request failed (a stand-in request never fails).
package com.inmobi.monetization;

public enum IMErrorCode {
}
