/* Stand-in for the SparkChain SDK's online synthesis (vendor AAR for a cloud service, not served): see TTS. */
package com.iflytek.sparkchain.core.tts;

public class OnlineTTS extends TTS {
    public OnlineTTS(String vcn) {
        vcn(vcn);
    }
}
