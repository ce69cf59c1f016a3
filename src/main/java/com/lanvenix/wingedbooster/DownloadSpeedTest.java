/*
 * A thread that measures download throughput by streaming up to two image files from baseUrl and
 * counting bytes until they run out or testDurationSeconds pass. After each buffer read it
 * refreshes currentSpeed, so another thread can poll getCurrentSpeed during the run. At the end it
 * computes the average in Mbit/s, sets finished and reports to the BoosterModule through
 * onDownloadTestDone. A lastSpeedTestHostsThreadId of -1 in the BoosterModule cancels the test; it
 * is checked before starting, before each file and before reporting, and a cancelled test returns
 * without calling back.
 */
package com.lanvenix.wingedbooster;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class DownloadSpeedTest extends Thread{

    public String baseUrl = "";

    long startTimeMillis = 0;
    long endTimeMillis = 0;
    double elapsedSeconds = 0;
    int totalBytes = 0;
    double downloadSpeed = 0;
    boolean finished = false;
    double currentSpeed = 0;
    int testDurationSeconds = 8;

    HttpsURLConnection httpsConnection = null;
    HttpURLConnection httpConnection = null;

    BoosterModule boosterModule;

    public DownloadSpeedTest(String baseUrl, BoosterModule boosterModule){
        this.baseUrl = baseUrl;
        this.boosterModule = boosterModule;
    }

    /**
     * Rounds half-up with BigDecimal, so 3.14159 at scale 2 gives 3.14; NaN or infinite input
     * makes the BigDecimal constructor throw, and that returns 0.
     */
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

    public double getDownloadSpeed(){
        return roundToScale(downloadSpeed, 2);
    }

    public double getCurrentSpeed(){
        return currentSpeed;
    }

    /**
     * Converts bytes to megabits per second: 2,500,000 bytes after 2.0 s gives 20,000,000 bits,
     * then 20 / 2 = 10.0; a zero elapsed time gives infinity, which rounds to 0.
     */
    public void updateCurrentSpeed(int totalBytes, double elapsedSeconds){
        if(totalBytes >= 0) {
            currentSpeed = roundToScale(((totalBytes * 8) / 1000000.0) / elapsedSeconds, 2);
        }else{
            currentSpeed = 0;
        }
    }

    @Override
    public void run() {

        if(boosterModule.lastSpeedTestHostsThreadId == -1){
            return;
        }

        totalBytes = 0;

        List<String> testFiles = new ArrayList<String>();
        testFiles.add(baseUrl + "random4000x4000.jpg");
        testFiles.add(baseUrl + "random3000x3000.jpg");

        startTimeMillis = System.currentTimeMillis();

        // Moves on to the next file when one is fully read; stops once the test duration has elapsed.
        files:
        for (String testFile : testFiles) {

            if(boosterModule.lastSpeedTestHostsThreadId == -1){
                return;
            }

            int responseCode;

            try {

                URL url = new URL(testFile);

                // The scheme is chosen by whether the text "https" appears anywhere in the URL.
                if (testFile.contains("https")) {
                    httpsConnection = (HttpsURLConnection) url.openConnection();
                    httpsConnection.setSSLSocketFactory((SSLSocketFactory)SSLSocketFactory.getDefault());
                    httpsConnection.connect();
                    responseCode = httpsConnection.getResponseCode();
                }else {
                    httpConnection = (HttpURLConnection) url.openConnection();
                    httpConnection.connect();
                    responseCode = httpConnection.getResponseCode();
                }

            }catch (Exception ex){
                ex.printStackTrace();
                // A connection failure stops trying further files but still falls through to the
                // average and the callback with whatever was counted.
                break;
            }

            try {

                if (responseCode == 200) {

                    byte[] buffer = new byte[1024 * 10];
                    InputStream inputStream = null;

                    if(httpsConnection != null){
                        inputStream = httpsConnection.getInputStream();
                    }else if(httpConnection != null){
                        inputStream = httpConnection.getInputStream();
                    }

                    // Reads in 10 KB chunks; the time limit is checked only after each successful
                    // read.
                    while (true) {

                        int readBytes = inputStream.read(buffer);

                        if (readBytes == -1) {

                            inputStream.close();

                            if(httpConnection != null){
                                httpConnection.disconnect();
                            }else if(httpsConnection != null){
                                httpsConnection.disconnect();
                            }

                            // End of a file closes it and moves on; if both files finish early the
                            // average covers only the time actually spent.
                            continue files;
                        }

                        totalBytes += readBytes;
                        endTimeMillis = System.currentTimeMillis();
                        elapsedSeconds = (endTimeMillis - startTimeMillis) / 1000.0;
                        updateCurrentSpeed(totalBytes, elapsedSeconds);

                        if(elapsedSeconds >= testDurationSeconds){
                            inputStream.close();
                            if(httpConnection != null){
                                httpConnection.disconnect();
                            }else if(httpsConnection != null){
                                httpsConnection.disconnect();
                            }
                            // Leaving both loops at the time limit skips any remaining file.
                            break files;
                        }
                    }

                } else {
                    // A non-200 response skips the file without counting any bytes.
                    System.out.println("Link not found...");
                }

            }catch (Exception ex){
                ex.printStackTrace();
            }

        }

        endTimeMillis = System.currentTimeMillis();
        elapsedSeconds = (endTimeMillis - startTimeMillis) / 1000.0;
        // Average over the whole run in Mbit/s, the same unit as currentSpeed but not rounded
        // here.
        downloadSpeed = totalBytes * 8 / 1E06 / elapsedSeconds;

        if(boosterModule.lastSpeedTestHostsThreadId == -1){
            return;
        }

        // Set before the callback so the module sees the test as complete when it handles the
        // callback.
        finished = true;
        boosterModule.onDownloadTestDone(getId(), true, baseUrl);

    }

}
