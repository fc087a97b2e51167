/*
 * Plain holder of names and times for the current program and the two that follow.
 */
package com.cy8018.iptv.model;

public class ScheduleDisplayInfo {
    public String currentProgramName;
    public String currentProgramTime;
    public String nextProgramName;
    public String nextProgramTime;
    public String thirdProgramName;
    public String thirdProgramTime;
}
