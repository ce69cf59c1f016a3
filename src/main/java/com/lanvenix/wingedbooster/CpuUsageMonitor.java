/*
 * Reports overall CPU busy percentage from the aggregate line of the Linux /proc/stat file, as the
 * share of busy ticks among all ticks since the previous reading. The constructor takes a first
 * reading, so that reading covers everything since boot and the next getCpuUsage call covers the
 * time since construction. Each getCpuUsage call reads again and keeps the new totals as the
 * baseline for the next call.
 */
package com.lanvenix.wingedbooster;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class CpuUsageMonitor {

    /**
     * Last computed percentage; it can fall outside 0..100 until getCpuUsage clamps it.
     */
    private long cpuUsage = 0;
    /**
     * Cumulative busy and idle tick totals from the previous reading, used as the baseline for the
     * next delta.
     */
    private long lastActiveTime = 0;
    private long lastIdleTime = 0;
    private ArrayList<Integer> activeTimeIndexes;

    public CpuUsageMonitor(){
        // Columns of the aggregate "cpu" line in /proc/stat counted as busy time; index 5 is idle.
        activeTimeIndexes = new ArrayList<Integer>();
        activeTimeIndexes.add(2);
        activeTimeIndexes.add(3);
        activeTimeIndexes.add(4);
        activeTimeIndexes.add(6);
        activeTimeIndexes.add(7);
        activeTimeIndexes.add(8);
        updateCpuUsage();
    }

    private void updateCpuUsage(){

        try{

            FileInputStream reader = new FileInputStream("/proc/stat");
            InputStreamReader inputStreamReader = new InputStreamReader(reader);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 1000);

            String load = bufferedReader.readLine();

            bufferedReader.close();

            // The aggregate line has two spaces after "cpu", so splitting on one space leaves an
            // empty token at index 1 and the counters start at index 2.
            String[] toks = load.split(" ");

            long activeTime = 0;

            for(Integer index : activeTimeIndexes){
                activeTime += Long.parseLong(toks[index]);
            }

            long idleTime = Long.parseLong(toks[5]);
            long totalTime = activeTime + idleTime;
            // Example: busy 1000→1300 and idle 3000→3700 give 300 / 1000 = 30.
            float newActiveTime = activeTime - lastActiveTime;
            float newTotalTime = totalTime - (lastActiveTime + lastIdleTime);

            // If no ticks passed since the last reading the divisor is zero; the float result
            // casts to 0 or a huge value, which getCpuUsage clamps.
            cpuUsage = (long)(100.00f * newActiveTime / newTotalTime);

            lastActiveTime = activeTime;
            lastIdleTime = idleTime;

        }catch (IOException e){
            e.printStackTrace();
        }

    }

    public long getCpuUsage(){
        updateCpuUsage();
        // Keeps the returned value within 0..100.
        if(cpuUsage < 0 ) cpuUsage  = 0;
        return Math.min(100, cpuUsage);
    }

}
