package com.facepp.demo;

public class FaceppAuth {
    // 当前使用的key/secret序号
    public static int faceppAcountIndex = 0;
    // 安全检查时比对的人脸(Base64)
    public static String CurrentFace = "";
    // SDK授权是否成功
    public static boolean isAuthSuccess = false;
}
