/*
 * Carries printer data over a TCP socket: connectWifi opens it, writeData sends bytes, readData
 * polls for a reply and closeOperator releases it, while the Bluetooth, USB and serial connect
 * methods always return false. Each of those four operations does its socket work on a new thread,
 * and the calling method waits on join, so the caller still gets a synchronous result. The socket
 * and its two streams are fields shared by these threads: connectWifi must succeed before reads or
 * writes can use the streams, and closeOperator sets all three back to null.
 */
package com.allavio.esc.connect;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.allavio.esc.constant.Constants;
import com.allavio.esc.log.Log;
import com.allavio.esc.utils.ByteUtil;
import com.allavio.esc.utils.LogUtil;
import com.allavio.esc.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class WiFiOperator implements BaseOperator {
    private Socket socket;
    /**
     * Written by the connect thread and read by connectWifi only after join, which makes the
     * worker's write visible to the caller.
     */
    private boolean connected = false;
    private InputStream inputStream;
    private OutputStream outputStream;
    private Context context;

    public WiFiOperator(Context context){
        this.context = context;
    }

    @Override
    public boolean connectBT(String bluetoothAddress) {
        return false;
    }

    @Override
    public boolean connectUSB(UsbDevice device) {
        return false;
    }

    @Override
    public boolean connectWifi(final String host, final int port) {
        try{
            // A null or empty host fails at once, before any thread or socket is created.
            if(host == null || host.length() == 0){
                Log.e("connectWifi error->mac == null");
                return false;
            }

            Thread connectThread = new Thread(){
                @Override
                public void run() {
                    try {
                        socket = new Socket();
                        SocketAddress remoteaddr = new InetSocketAddress(host, port);
                        // Waits at most 5000 ms for the TCP handshake; a timeout, unknown host or
                        // refused connection throws and takes the failure path below.
                        socket.connect(remoteaddr, 5000);
                        inputStream = socket.getInputStream();
                        outputStream = socket.getOutputStream();
                        connected = true;
                    }catch (Exception e){
                        Log.e("connectWifi error->"+e.getMessage());
                        connected = false;
                        try {
                            socket.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            };

            connectThread.start();
            connectThread.join();
            return connected;
        }catch (InterruptedException e){
            Log.e("connectWifi error->"+e.getMessage());
        }
        return false;
    }

    @Override
    public boolean connectSerial(String deviceName, int baudrate) {
        return false;
    }

    @Override
    public boolean isConnect() {
        // The socket is null before any connect attempt and after closeOperator; a socket left
        // from a failed attempt is non-null but reports false.
        if(socket != null){
            return socket.isConnected();
        }
        return false;
    }

    @Override
    public boolean closeOperator() {
        try{
            CloseThread closeThread = new CloseThread();
            closeThread.start();
            closeThread.join();
            return closeThread.success;
        }catch(Exception e){
            Log.e("closeOperator:error->"+e.getMessage());
            return false;
        }
    }

    @Override
    public byte[] readData(long overtime) {
        // overtime is a budget in milliseconds, because ReadThread spends it in Thread.sleep
        // steps; this call blocks until the thread returns.
        ReadThread readThread = new ReadThread(overtime);
        readThread.start();
        try{
            readThread.join();
            return readThread.buffer;
        }catch (InterruptedException e){
        }
        return new byte[0];
    }

    @Override
    public boolean writeData(byte[] data) {
        try{
            if(data == null || data.length == 0){
                return false;
            }
            WriteThread writeThread = new WriteThread();
            writeThread.setData(data);
            writeThread.start();
            writeThread.join();
            // result stays 0 unless the write thread caught an exception and set it to -1, so a
            // completed send counts as success.
            return writeThread.result >= 0;
        } catch (Exception e) {
            Log.e("WriteData --> error "+e.getMessage());
        }
        return false;
    }

    public class ReadThread extends Thread{
        long ovtime;
        /**
         * Starts empty so that a timeout, a missing stream or an IOException yields a zero-length
         * array rather than null.
         */
        byte[] buffer = new byte[0];
        public ReadThread(long ovtime){
            this.ovtime = ovtime;
        }
        @Override
        public void run() {
            super.run();
            try{
                long count = 0;
                // Splits the budget into about ten polls: ovtime 1000 gives step 100 and up to 10
                // sleeps, ovtime 5 gives step 1 and 5 sleeps, and ovtime 0 or less skips the loop.
                long step = Math.max(1, ovtime / 10);
                while (count < ovtime && inputStream != null) {
                    int byteAvailable = inputStream.available();
                    if (byteAvailable > 0) {
                        // Takes only the bytes already buffered at the first poll that finds any,
                        // then pushes count past the budget to stop; later bytes wait for the next
                        // readData call.
                        buffer = new byte[byteAvailable];
                        inputStream.read(buffer);
                        count = ovtime + 1;

                        if (Constants.isReadLog) {
                            String text = ByteUtil.byteToHex(buffer);
                            if(Constants.isTime){
                                text = Utils.getTime() + " Read:" + text;
                            }
                            LogUtil.writeFileToSDCard(context, text.getBytes(),
                                    "Print_SDK", "SDK_log.txt", true, true);
                        }
                    } else {
                        try {
                            Thread.sleep(step);
                            count += step;
                        } catch (InterruptedException e) {
                            break;
                        }
                    }

                }
            }catch (IOException e){
                buffer = new byte[0];
            }


        }

    }

    public class WriteThread extends Thread{
        byte[] data;
        int result = 0;
        public void setData(byte[] data){
            // Copies the array so the caller can reuse its own buffer while this thread sends.
            this.data = data.clone();
        }
        @Override
        public void run(){
            super.run();
            try{
                // send in chunks of at most 10240 bytes
                byte[] bt = new byte[10240];
                int length = data.length;
                // length counts the bytes still to send, so the offset is data.length - length;
                // 25000 bytes go out as 10240, 10240 and 4520, each flushed.
                while(length > 0){
                    int len = Math.min(length, bt.length);
                    System.arraycopy(data, data.length - length, bt, 0, len);
                    // If outputStream is null because no connection was made or it was closed,
                    // this throws and the catch sets result to -1.
                    outputStream.write(bt, 0, len);
                    outputStream.flush();
                    length = length - len;
                }

                if(Constants.isLog){
                    Log.logcat("wifi WriteData:"+ByteUtil.byteToHex(data));
                }

                if(Constants.isWriteLog){
                    // isHex chooses between a hex text line, optionally time-stamped, and the raw
                    // bytes, both appended to the same log file.
                    if(Constants.isHex){
                        String text = ByteUtil.byteToHex(data);
                        if(Constants.isTime) {
                            text = Utils.getTime() + " Writer:" + text;
                        }
                        LogUtil.writeFileToSDCard(context, text.getBytes(),
                                "Print_SDK", "SDK_log.txt", true, true);
                    }else{
                        LogUtil.writeFileToSDCard(context, data,
                                "Print_SDK", "SDK_log.txt", true, true);
                    }
                }
            } catch (Exception e) {
                Log.e("WriteData --> error "+e.getMessage());
                result = -1;
            }
        }
    }

    public class CloseThread extends Thread{
        boolean success = false;
        @Override
        public void run(){
            super.run();
            try{
                // Closes the input stream, the output stream and then the socket, nulling each
                // one; an IOException skips the remaining closes and reports false.
                if (inputStream != null){
                    inputStream.close();
                    inputStream = null;
                }

                if(outputStream != null){
                    outputStream.close();
                    outputStream = null;
                }

                if (socket != null){
                    socket.close();
                    socket = null;
                }
                success = true;
                try{
                    // An interrupt during this 500 ms pause reports false although everything has
                    // already been closed.
                    Thread.sleep(500);
                }catch(InterruptedException e){
                    success = false;
                }
            }catch (IOException e){
                success = false;
            }
        }

    }
}
