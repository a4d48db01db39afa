package as2client;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * Compiles a source file with the JDK's compiler. The class file is written beside the source,
 * where Executor looks for it, and the compiler's messages are shown in the output panel.
 */
public class Compiler {

    /**
     * @param   file    The source file.
     * @param   side    The side of the main window the file is on.
     * @return  True if the file compiled without errors.
     */
    public boolean compile(File file, LeftOrRightSide side) {
        // Returns null on a runtime without a compiler, so this needs a JDK.
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnosticCollector = new DiagnosticCollector<>();
        boolean success = false;
        try (StandardJavaFileManager fileManager =
                compiler.getStandardFileManager(diagnosticCollector, null, StandardCharsets.UTF_8)) {
            // The file's own directory is the class path, as when Executor runs it, so the
            // other classes of that directory are found.
            String directory = file.getAbsoluteFile().getParent();
            // call() returns false when there are errors; the messages go to diagnosticCollector,
            // not to stderr.
            success = compiler.getTask(null, fileManager, diagnosticCollector,
                    Arrays.asList("-classpath", directory), null,
                    fileManager.getJavaFileObjects(file)).call();
        } catch (IOException ex) {
            ex.printStackTrace(System.err);
        }
        // The messages are shown even after an IOException, and success is then false.
        MainPanel.getInstance().showCompilersMessages(side, diagnosticCollector);
        return success;
    }
}
