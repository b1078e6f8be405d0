/* Stand-in for the SparkChain SDK's service regions (vendor AAR, not served): the one the code picks. */
package com.iflytek.sparkchain.core.asr;

public enum RegionType {
    CN_LLM_TYPE
}
