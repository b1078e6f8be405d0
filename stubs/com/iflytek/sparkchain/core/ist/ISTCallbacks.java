/* Stand-in for the SparkChain SDK's IST listener (vendor AAR, not served): the callbacks IST makes. */
package com.iflytek.sparkchain.core.ist;

public interface ISTCallbacks {
    void onResult(IST.ISTResult result, Object usrContext);

    void onError(IST.ISTError error, Object usrContext);

    void onProcess(String txt, Object usrContext);
}
