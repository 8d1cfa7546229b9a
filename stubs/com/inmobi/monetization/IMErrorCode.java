// Stand-in for the InMobi SDK's IMErrorCode (4.x API): why a banner request failed. The stand-in
// banner never fails, so no code is ever given.
package com.inmobi.monetization;

public enum IMErrorCode {
}
