package com.facepp.demo;

import java.util.Map;

/**
 * Face++ compare 接口的返回
 */
public class FaceResponse {
    public String error_message;
    public float confidence;
    // 误识率为千分之一、万分之一、十万分之一时的阈值: "1e-3", "1e-4", "1e-5"
    public Map<String, Float> thresholds;

    // 误识率千分之一，对应 RecognitionModule.FACE_SECURITY_CONFIDENCE
    public boolean isSamePerson() {
        return thresholds != null && thresholds.containsKey("1e-3") && confidence >= thresholds.get("1e-3");
    }
}
