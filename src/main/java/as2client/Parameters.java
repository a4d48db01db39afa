package as2client;

import java.io.File;

/** Singleton, reads parameters */
public class Parameters {
  private static Parameters parameters = null;

  private String serverAddress = null;
  private int port = 2901;
  private File baseDirectory = new File(".");
  private int synchronizationInterval = 3;

  /** Disable creating Parameters instance by others */
  private Parameters() { }

  public static Parameters getInstance() {
    if (parameters == null) {
      parameters = new Parameters();
    }
    return parameters;
  }

  /**
   * Reads client's parameters: server host name, port and base directory
   *
   * @param args
   *          - read parameters
   * @return false if there's an error in parameters
   */
  public boolean read(String[] args) {
    // no parameters?
    if (args.length == 0) {
      // With no arguments the defaults stand: no server address, port 2901 and the current
      // directory.
      return true;
    }

    serverAddress = args[0];

    int iParam = 1;

    try {
      for (; iParam < args.length; iParam++) {
        switch (args[iParam]) {
          case "-p":
            // A flag with no value after it throws IndexOutOfBoundsException, and a non-numeric
            // port NumberFormatException; the catch below turns both into a false result.
            ++iParam;
            port = Integer.parseInt(args[iParam]);
            break;
          case "-d":
            baseDirectory = new File(args[++iParam]);
            break;
          default:
            return false;
        }
      }
    } catch (IndexOutOfBoundsException | NumberFormatException e) {
      return false;
    }

    // An address that starts with '-' or '?' is a flag or a help request given where the address
    // belongs.
    if (serverAddress.startsWith("-") || serverAddress.startsWith("?")) {
      return false;
    }

    if (!baseDirectory.exists()) {

      System.err.printf(Strings.DIRECTORY_DOESNT_EXIST.get(), baseDirectory.getPath());
      System.err.println();
      return false;
    }
    return true;
  }

  /**
   * @return server's host name
   */
  public String getServerAddress() {
    return serverAddress;
  }

  /**
   * @return port
   */
  public int getPort() {
    return port;
  }

  /**
   * @return base directory
   */
  public File getBaseDirectory() {
    return baseDirectory;
  }

  /**
   * @return synchronization interval
   */
  public int getSynchronizationInterval() {
    return synchronizationInterval;
  }
}
