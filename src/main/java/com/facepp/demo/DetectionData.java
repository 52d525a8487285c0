package com.facepp.demo;

public class DetectionData {
    // 后台拍到的人脸, Base64的JPEG
    public String bitmapStr;
}
