package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Starts the shell-side server (InjectServer) on this machine as the README's command does,
 * through the phone stand-in stubs/phone/p2, with this run's class path and build dir, and stops
 * it when the run ends; its log goes to phone/p2.log in the build dir. What its phone's display
 * shows is the file screen() (a copy of an image of stubs/phone/screens), and what it writes to
 * its touch screen stays in input().
 */
public final class ShellServer {
    private static final Path BUILD = Paths.get(System.getProperty("standin.work", "target")).toAbsolutePath();

    private ShellServer() {
    }

    public static Process start(String screenImage) throws Exception {
        StandIns.start();
        show(screenImage);
        ProcessBuilder builder = new ProcessBuilder("bash", "stubs/phone/p2",
                System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                screen().toString());
        builder.redirectErrorStream(true).redirectOutput(BUILD.resolve("phone").resolve("p2.log").toFile());
        Process process = builder.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            process.destroy();
            process.onExit().join();
        }));
        return process;
    }

    /** Puts an image of stubs/phone/screens on the phone's display, at once. */
    public static void show(String screenImage) throws IOException {
        Path next = screen().resolveSibling("screen.next");
        Files.createDirectories(next.getParent());
        Files.copy(Paths.get("stubs/phone/screens", screenImage), next, StandardCopyOption.REPLACE_EXISTING);
        Files.move(next, screen(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
    }

    public static Path screen() {
        return BUILD.resolve("phone").resolve("screen.png");
    }

    public static File input() {
        return BUILD.resolve("phone").resolve("touchscreen").toFile();
    }
}
