/*
 * Keeps one socket connection to a server and periodically downloads Java source files from it
 * into an "assistant" subdirectory of the configured base directory. create must run once before
 * getInstance returns anything but null, and initialize opens the socket and then starts a
 * repeating Swing timer. Each tick, on the event thread, starts a SwingWorker whose fetch tells
 * the server the last modification time it reported for each local file, then writes whatever
 * files the answer contains. When the worker finishes, the written files go to MainPanel.
 * sayGoodbye sends a final message over the same streams.
 */
package as2client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;
import javax.swing.Timer;

public class Client
{
    /**
     * Pairs a file written during synchronization with its bytes decoded as UTF-8; toString gives
     * only the file's name.
     */
    public static class SyncFile
    {
        private File file;
        private String contents;

        public SyncFile(File file, String contents)
        {
            this.file = file;
            this.contents = contents;
        }

        public String getName()
        {
            return file.getName();
        }

        public String getContents()
        {
            return contents;
        }

        @Override
        public String toString()
        {
            return getName();
        }
    }

    /**
     * Single instance, set by create; getInstance returns null until then.
     */
    private static Client client = null;

    private String server;
    private int port;
    private File synchronizedDirectory;

    private DataInputStream socketInput;
    private DataOutputStream socketOutput;

    private boolean serverResponsive;
    /**
     * File name to the modification time the server last sent for it, filled in by fetch and sent
     * back with that name on the next request.
     */
    private Map<String, Long> serversLastModTimes;
    /**
     * True from the moment synchronize schedules a worker until its done method runs; timer ticks
     * do nothing while it is set.
     */
    private boolean threadRunning;
    /**
     * Seconds between timer ticks; initialize multiplies by 1000, so 5 becomes a 5000 ms delay.
     */
    private int synchronizationInterval;

    public static Client create(Parameters parameters)
    {
        Common.myAssert(client == null, "The client object already exists.");
        client = new Client(parameters);
        return client;
    }

    public static Client getInstance()
    {
        return client;
    }

    private Client(Parameters parameters)
    {
        this.server = parameters.getServerAddress();
        this.port = parameters.getPort();
        this.synchronizedDirectory = new File(parameters.getBaseDirectory(), "assistant");
        this.synchronizationInterval = parameters.getSynchronizationInterval();

        serverResponsive = false;
        serversLastModTimes = new HashMap<>();
        threadRunning = false;
    }

    /**
     * Returns false without starting the timer when the socket cannot be opened; the
     * javax.swing.Timer repeats and fires on the event dispatch thread.
     */
    public boolean initialize()
    {
        if (!establishSocket())
            return false;

        int interval = 1000*synchronizationInterval;

        Timer timer = new Timer(interval, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // After fetch clears serverResponsive, ticks do nothing; only establishSocket sets
                // it true again, and only initialize calls that.
                if (!threadRunning && serverResponsive)
                    synchronize();
            }
        });

        timer.start();
        return true;
    }

    private boolean establishSocket()
    {
        // Cleared first so that a failed attempt leaves null streams and an unresponsive state;
        // only the wrapped streams are kept, not the Socket object.
        socketOutput = null;
        socketInput = null;
        serverResponsive = false;

        try {
            Socket socket = new Socket(server, port);
            socketOutput = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            socketInput = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        }
        catch (UnknownHostException e) {
            System.err.printf(Strings.CLIENT_CANNOT_FIND_SERVER.get(), server);
            return false;
        }
        catch (IOException e) {
            System.err.printf(Strings.CLIENT_CANNOT_ESTABLISH_CONNECTION.get(), server, port);
            return false;
        }

        serverResponsive = true;
        return true;
    }

    private void synchronize()
    {
        // A new worker is built every time because a SwingWorker can be executed only once.
        final SwingWorker<Map<String, SyncFile>, Void> thr = new SwingWorker<Map<String, SyncFile>, Void>() {
            @Override
            protected Map<String, SyncFile> doInBackground() throws Exception
            {
                threadRunning = true;
                return fetch();
            }

            @Override
            protected void done()
            {
                // done runs on the event thread after doInBackground returns or throws; get
                // rethrows a failure wrapped in ExecutionException, which is printed, and no panel
                // update happens then.
                threadRunning = false;
                MainPanel mp = MainPanel.getInstance();
                try {
                    if (mp != null)
                        mp.updateAfterSynchronization(get());
                }
                catch (InterruptedException | ExecutionException ex) {
                    ex.printStackTrace(System.err);
                }
            }
        };

        // Set here on the event thread, so the timer cannot start a second worker before the
        // first one runs.
        threadRunning = true;
        thr.execute();
    }

    /**
     * Request: "sync", the local file count, then a name and last known server time per file.
     * Reply: a count, then per file its name, time, size and raw bytes. Two local files, one
     * recorded at 1000 and one never received, send "sync", 2, name1, 1000, name2, -1.
     */
    private Map<String, SyncFile> fetch()
    {
        File[] existing = synchronizedDirectory.listFiles(new Common.JavaFilter());
        Map<String, SyncFile> modified = new HashMap<String, SyncFile>();

        try {
            socketOutput.writeUTF("sync");
            socketOutput.writeInt(existing.length);

            for (File existingFile: existing) {
                String filename = existingFile.getName();
                socketOutput.writeUTF(filename);
                socketOutput.writeLong(getServerTime(filename));
            }

            socketOutput.flush();

            int nFiles = socketInput.readInt();

            for (int i = 0; i < nFiles; i++)
            {
                String filename = socketInput.readUTF();
                long fileModificationTime = socketInput.readLong();
                long fileSize = socketInput.readLong();
                // The size is narrowed to int, and readFully blocks until that many bytes arrive
                // or throws EOFException.
                byte[] fileContents = new byte[(int) fileSize];
                socketInput.readFully(fileContents);

                File file = new File(synchronizedDirectory, filename);

                // The entry's bytes are already read, so skipping keeps the stream aligned; a name
                // like "../x" resolves outside the directory and is neither written nor timed.
                if (!isInsideSynchronizedDirectory(file))
                    continue;

                // Keyed by the last path component, the same name that is sent back on the next
                // request.
                setServerTime(file.getName(), fileModificationTime);

                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(fileContents);
                }

                // A repeated name in one reply overwrites the file and replaces the earlier map
                // entry.
                modified.put(file.getName(), new SyncFile(file, new String(fileContents, "UTF-8")));
            }
        }
        catch (IOException e) {
            e.printStackTrace(System.err);
            // The rest of the answer is still unread, so the stream can no longer be followed.
            serverResponsive = false;
        }

        // After a failure, files completed before it stay on disk and in this map.
        return modified;
    }

    private boolean isInsideSynchronizedDirectory(File file) throws IOException
    {
        // The trailing separator keeps a sibling such as "assistant2" from matching, and also
        // excludes the directory itself; canonical paths resolve ".." and symbolic links.
        String base = synchronizedDirectory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    private long getServerTime(String name)
    {
        Long time = serversLastModTimes.get(name);
        // -1 is sent when no time is recorded.
        return time == null? -1 : time;
    }

    private void setServerTime(String name, long time)
    {
        serversLastModTimes.put(name, time);
    }

    public void sayGoodbye()
    {
        // Skipped when the connection is not believed to work; write errors are printed, and the
        // socket is not closed here.
        if (serverResponsive) {
            try {
                socketOutput.writeUTF("bye");
                socketOutput.flush();
            }
            catch (IOException ex) {
                ex.printStackTrace(System.err);
            }
        }
    }
}
