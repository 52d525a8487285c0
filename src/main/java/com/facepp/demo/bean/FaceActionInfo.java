package com.facepp.demo.bean;

import java.io.Serializable;

public class FaceActionInfo implements Serializable {
    public boolean is3DPose;
    public boolean isdebug;
    public boolean isROIDetect;
    public boolean is106Points;
    public boolean isBackCamera;
    public boolean isFaceProperty;
    public boolean isOneFaceTrackig;
    public boolean isFaceCompare;
    public String trackModel;
}
