package com.facepp.demo;

import java.util.List;

/**
 * Face++ detect 接口的返回
 */
public class DetectResponse {
    public String error_message;
    public List<Face> faces;

    public static class Face {
        public String face_token;
    }

    public boolean isOnlyOneFace() {
        return faces != null && faces.size() == 1;
    }
}
