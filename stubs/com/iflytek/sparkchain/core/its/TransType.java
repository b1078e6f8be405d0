/* Stand-in for the SparkChain SDK's translation engines (vendor AAR, not served): both hand on to apertium here. */
package com.iflytek.sparkchain.core.its;

public enum TransType {
    ITRANS,
    NIUTRANS
}
