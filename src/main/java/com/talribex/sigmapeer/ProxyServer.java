/*
 * Runs a loopback-only TCP listener on a background thread that the constructor starts, and gives
 * each accepted socket to a new ProxyConnection thread. initInstance and getInstance lazily create
 * one shared instance with port 0, so the system picks a free port, and getPort reports it once
 * the socket is bound. The static active flag turns true when the accept loop starts, and
 * SigmaPeerSDK.newLink checks it.
 */
package com.talribex.sigmapeer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

public class ProxyServer implements Runnable {

    private static ProxyServer instance;
    /**
     * Set false by the constructor and true inside the accept loop. SigmaPeerSDK.newLink reads it
     * to decide whether to rewrite URLs.
     */
    public static boolean active = false;
    private int port = 0;
    private ServerSocket serverSocket;
    private volatile boolean keepRunning = true;
    static HashMap<String, File> fileCache;
    static HashMap<String, String> textCache;
    static ArrayList<Thread> threads;

    public ProxyServer(int port) {
        active = false;
        this.port = port;
        fileCache = new HashMap<>();
        textCache = new HashMap<>();
        threads = new ArrayList<>();
        Thread t = new Thread(this);
        t.start();
    }

    public static ProxyServer getInstance() {
        if (instance == null) {
            initInstance();
        }
        return instance;
    }

    public static void initInstance() {
        if (instance == null) {
            instance = new ProxyServer(0);
        }
    }

    /**
     * The constructor returns before the background thread binds, so this returns 0 until run has
     * replaced it with the real local port.
     */
    public int getPort() {
        return port;
    }

    public void acceptLoop() {
        // Loop accepting client connections
        while (keepRunning) {
            try {
                active = true;
                Socket socket = serverSocket.accept();
                // ProxyConnection later replaces this 20-second timeout with its own 2 seconds.
                socket.setSoTimeout(20 * 1000);
                //create new thread to handle connection and allow more connections from client
                new ProxyConnection(socket).start();
            } catch (SocketException e) {
                System.out.println("Server closed");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void run() {
        try {
            // Binding to the loopback address with a backlog of 50 means only clients on the same
            // device can connect.
            serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            port = serverSocket.getLocalPort();
            System.out.println("Waiting for client on port " + serverSocket.getLocalPort() + "..");
            keepRunning = true;
        } catch (SocketException e) {
            System.out.println("Socket Exception when connecting to client");
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            System.out.println("Timeout occured while connecting to client");
        } catch (IOException e) {
            System.out.println("IO exception when connecting to client");
        }
        acceptLoop();
    }
}
