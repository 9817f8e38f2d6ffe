/*
 * Stand-in for the vendor's servers, which can't be reached here: starts the content server stand-in
 * (ContentServer) and the cloud stand-in on one HTTP server of the JDK (com.sun.net.httpserver) at
 * 127.0.0.1, serving from the data folder stubs/server/data and writing what it receives under
 * stubs/server/run (kept out of git); and the Google Drive stand-in (drive/DriveServer, HTTPS on
 * 127.0.0.1:8443, keeping its accounts' files under stubs/server/run/drive).
 *
 *   mvn -q test-compile && java -cp target/test-classes:target/classes server.Main [port] [data folder] [run folder]
 */
package server;

import com.sun.net.httpserver.HttpServer;

import server.drive.DriveServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        File run = new File(args.length > 2 ? args[2] : "stubs/server/run");
        HttpServer server = start(port, data, run);
        System.out.println("serving http://127.0.0.1:" + server.getAddress().getPort() + " from " + data);
        DriveServer.start(8443, new File(run, "drive"));
        System.out.println("serving Drive at https://127.0.0.1:8443 from " + new File(run, "drive"));
    }

    /** Starts every stand-in on 127.0.0.1 (port 0 picks a free one); stop it with stop(0). */
    public static HttpServer start(int port, File data, File run) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        new ContentServer(data, run).register(server);
        new CloudServer(data, run).register(server);
        server.start();
        return server;
    }
}
