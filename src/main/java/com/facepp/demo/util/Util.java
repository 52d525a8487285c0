package com.facepp.demo.util;

public class Util {
    // Face++ 云端接口的地址
    public static String BASE_URL = "https://api-cn.faceplusplus.com/";
    public static String API_KEY = "YOUR_API_KEY_0";
    public static String API_SECRET = "YOUR_API_SECRET_0";
    // true: 使用后置摄像头
    public static boolean isScreenGuide = false;
}
