/*
 * Stand-in for the assistant's server, which is the assistant's own program and not part of
 * this project. It is written from the client's side of the protocol (Client.fetch and
 * Client.sayGoodbye) and serves the *.java files of one folder.
 *
 * Run it with Java's single-file launch:  java stubs/SyncServer.java <folder> [port]
 *
 * Each client is served on its own thread. On "sync" the client sends the number of its files
 * and a (name, time) pair for each; the answer is the number of files sent and, for every file
 * of the folder that the client did not list or listed with a time older than the file's
 * last-modified time, its name, last-modified time, size and bytes. On "bye", or when the client
 * goes away, the connection is closed.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncServer {

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("Usage: java stubs/SyncServer.java <folder> [port]");
            System.exit(1);
        }
        File folder = new File(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 2901;
        try (ServerSocket server = new ServerSocket(port)) {
            System.out.println("Serving " + folder.getAbsolutePath() + " on port " + server.getLocalPort());
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> serve(socket, folder)).start();
            }
        }
    }

    private static void serve(Socket socket, File folder) {
        String client = String.valueOf(socket.getRemoteSocketAddress());
        System.out.println("Connected: " + client);
        try (Socket s = socket;
             DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
             DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()))) {
            while (in.readUTF().equals("sync")) {
                Map<String, Long> known = new HashMap<>();
                int count = in.readInt();
                for (int i = 0; i < count; i++)
                    known.put(in.readUTF(), in.readLong());

                List<File> newer = new ArrayList<>();
                File[] files = folder.listFiles(f -> f.isFile() && f.getName().endsWith(".java"));
                for (File file : files == null ? new File[0] : files) {
                    Long time = known.get(file.getName());
                    if (time == null || time < file.lastModified())
                        newer.add(file);
                }

                out.writeInt(newer.size());
                for (File file : newer) {
                    // The time is read before the bytes: a change in between is sent again.
                    long time = file.lastModified();
                    byte[] bytes = Files.readAllBytes(file.toPath());
                    out.writeUTF(file.getName());
                    out.writeLong(time);
                    out.writeLong(bytes.length);
                    out.write(bytes);
                }
                out.flush();
                if (!newer.isEmpty())
                    System.out.println("Sent " + newer + " to " + client);
            }
        } catch (IOException ex) {
            // the client went away
        }
        System.out.println("Closed: " + client);
    }
}
