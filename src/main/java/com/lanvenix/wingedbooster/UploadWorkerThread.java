/*
 * Repeatedly posts a fixed 150 KB buffer to the given URL, using HttpsURLConnection for https URLs
 * and HttpURLConnection for http URLs, and adds each sent block to UploadSpeedTest's shared
 * uploadedKb counter. It stops after a request completes at least 8 seconds after the worker
 * began, when any exception is thrown, or when lastSpeedTestHostsThreadId in the BoosterModule
 * reads -1 before the next request.
 */
package com.lanvenix.wingedbooster;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

class UploadWorkerThread extends Thread{

    private BoosterModule boosterModule;

    public UploadWorkerThread(URL url, BoosterModule boosterModule){
        this.url = url;
        this.boosterModule = boosterModule;
    }

    URL url;

    @Override
    public void run() {

        // 1024 × 150 = 153,600 bytes per request, left zero-filled as Java creates it.
        byte[] data = new byte[1024 * 150];
        // Measured once, so the 8-second limit spans all of this worker's requests, and the last
        // request may run past it.
        long start = System.currentTimeMillis();

        while (true){

            if(boosterModule.lastSpeedTestHostsThreadId == -1){
                return;
            }

            try{

                if(url.getProtocol().equals("https")){

                    HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
                    httpsConnection.setDoOutput(true);
                    httpsConnection.setRequestMethod("POST");
                    httpsConnection.setRequestProperty("Connection", "Keep-Alive");
                    httpsConnection.setSSLSocketFactory((SSLSocketFactory)SSLSocketFactory.getDefault());
                    httpsConnection.connect();
                    DataOutputStream wr = new DataOutputStream(httpsConnection.getOutputStream());
                    wr.write(data, 0, data.length);
                    wr.flush();
                    // Waits for the server's reply before counting the block; any status code
                    // counts.
                    httpsConnection.getResponseCode();
                    synchronized (UploadSpeedTest.class) {
                        // 153,600 / 1024.0 = 150.0, and the compound assignment converts it back
                        // to int, adding 150 per request.
                        UploadSpeedTest.uploadedKb += data.length / 1024.0;
                    }
                    wr.close();
                    httpsConnection.disconnect();

                    long end = System.currentTimeMillis();
                    double timeTaken = (end - start) / 1000.0;
                    // Checked only after a full request, so a slow request delays the stop.
                    if(timeTaken >= 8){
                        break;
                    }

                } else if(url.getProtocol().equals("http")){

                    HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                    httpConnection.setDoOutput(true);
                    httpConnection.setRequestMethod("POST");
                    httpConnection.setRequestProperty("Connection", "Keep-Alive");
                    httpConnection.connect();
                    DataOutputStream wr = new DataOutputStream(httpConnection.getOutputStream());
                    wr.write(data, 0, data.length);
                    wr.flush();
                    httpConnection.getResponseCode();
                    synchronized (UploadSpeedTest.class) {
                        UploadSpeedTest.uploadedKb += data.length / 1024.0;
                    }
                    wr.close();
                    httpConnection.disconnect();

                    long end = System.currentTimeMillis();
                    double timeTaken = (end - start) / 1000.0;
                    if(timeTaken >= 8){
                        break;
                    }

                }

            }catch (Exception ex){
                ex.printStackTrace();
                // Any failure ends only this worker; the others keep uploading.
                break;
            }

        }

    }
}
