/*
 * A thread that measures upload throughput by running four UploadWorkerThread runnables on a fixed
 * pool, each posting 150 KB blocks to the URL. The workers add to the static uploadedKb counter
 * under the class lock, and getCurrentSpeed turns that counter and the start time into a live
 * rate. run polls every 100 ms until the pool terminates, then stores the average in Mbit/s and
 * reports through onUploadTestDone. A lastSpeedTestHostsThreadId of -1 in the BoosterModule makes
 * run return without calling back.
 */
package com.lanvenix.wingedbooster;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadSpeedTest extends Thread{

    public String url = "";

    double totalSeconds = 0;
    boolean finished = false;
    double elapsedSeconds = 0;
    long startTimeMillis;
    /**
     * Static so the workers can add to it directly; reset to zero at the start of each run.
     */
    static int uploadedKb;
    double uploadSpeed = 0;

    BoosterModule boosterModule;

    public UploadSpeedTest(String url, BoosterModule boosterModule){
        this.url = url;
        this.boosterModule = boosterModule;
    }

    private double roundToScale(double input, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException();
        }
        try {
            BigDecimal bigDecimal = new BigDecimal(input);
            bigDecimal = bigDecimal.setScale(scale,
                    RoundingMode.HALF_UP);
            return bigDecimal.doubleValue();
        } catch (Exception e) {
            return 0;
        }
    }

    public double getUploadSpeed(){
        return roundToScale(uploadSpeed, 2);
    }

    public double getCurrentSpeed(){

        double resultCurrentSpeed = 0;

        try{

            if(uploadedKb >= 0) {
                elapsedSeconds = (System.currentTimeMillis() - startTimeMillis) / 1000.0;
                // Counter in KB becomes megabits per second: 6000 KB after 8 s gives 6 × 8 / 8 =
                // 6.0; a zero elapsed time gives infinity, which rounds to 0.
                resultCurrentSpeed = roundToScale(((uploadedKb / 1000.0) * 8.0) / elapsedSeconds, 2);
            }

        }catch (Exception exp){
        }

        return resultCurrentSpeed;
    }

    @Override
    public void run() {

        if(boosterModule.lastSpeedTestHostsThreadId == -1){
            return;
        }

        try {

            URL url = new URL(this.url);
            uploadedKb = 0;
            startTimeMillis = System.currentTimeMillis();

            int threadCount = 4;

            ExecutorService executor = Executors.newFixedThreadPool(threadCount);

            for (int i=0; i < threadCount; i++) {

                if(boosterModule.lastSpeedTestHostsThreadId == -1){
                    executor.shutdown();
                    return;
                }

                // The worker is used only as a Runnable, so its run method executes on a pool
                // thread rather than as a separately started thread.
                Runnable uploadWorker = new UploadWorkerThread(url, boosterModule);
                executor.execute(uploadWorker);
            }

            // shutdown lets the four queued workers finish; the pool counts as terminated once all
            // of them return.
            executor.shutdown();

            while (!executor.isTerminated()) {

                if(boosterModule.lastSpeedTestHostsThreadId == -1){
                    // Returning here leaves the workers running until each sees the same cancel
                    // flag.
                    return;
                }

                try {
                    Thread.sleep(100);
                }catch (InterruptedException ignored){

                }
            }

            totalSeconds = (System.currentTimeMillis() - startTimeMillis) / 1000.0;
            // Uses the same KB-to-Mbit/s conversion as getCurrentSpeed, over the full time until
            // every worker finished.
            uploadSpeed = ((uploadedKb / 1000.0) * 8.0) / totalSeconds;

        }catch (Exception ex){
            // On failure uploadSpeed keeps its previous value, and the test is still marked
            // finished and reported.
            ex.printStackTrace();
        }

        if(boosterModule.lastSpeedTestHostsThreadId == -1){
            return;
        }

        finished = true;
        boosterModule.onUploadTestDone(getId(), true);

    }

}
