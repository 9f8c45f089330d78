package dalvik.system;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;

/**
 * Stand-in for the phone's PathClassLoader on this machine: the classes of the class path dexPath
 * (directories and jars, where a phone has APKs), and the native libraries of the directories of
 * librarySearchPath (a phone also looks inside an APK, "base.apk!/lib/abi"; a JVM loads no library
 * from inside a zip). The phone's runtime (ART) lets reflection reach a public member of a class
 * that is not public from another class loader, which a JVM does not: so the classes that it loads
 * are public (their class files' access flags).
 */
public class PathClassLoader extends URLClassLoader {
    private final String librarySearchPath;

    /** The phone's system class loader, over the class path CLASSPATH that app_process is given. */
    public PathClassLoader(ClassLoader parent) {
        this(System.getenv("CLASSPATH"), System.getProperty("java.library.path"), parent);
    }

    public PathClassLoader(String dexPath, String librarySearchPath, ClassLoader parent) {
        super(urls(dexPath), parent);
        this.librarySearchPath = librarySearchPath;
    }

    private static URL[] urls(String dexPath) {
        String[] paths = dexPath.split(File.pathSeparator);
        URL[] urls = new URL[paths.length];
        for (int i = 0; i < paths.length; i++) {
            try {
                urls[i] = new File(paths[i]).toURI().toURL();
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return urls;
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        URL url = findResource(name.replace('.', '/') + ".class");
        if (url == null) {
            throw new ClassNotFoundException(name);
        }
        try (InputStream in = url.openStream()) {
            ByteBuffer bytes = ByteBuffer.wrap(in.readAllBytes());
            // the access flags follow the constant pool, whose entries have sizes by their tags
            bytes.position(8);
            int count = bytes.getShort() & 0xffff;
            for (int i = 1; i < count; i++) {
                int tag = bytes.get();
                int size = tag == 1 ? (bytes.getShort(bytes.position()) & 0xffff) + 2 : tag == 5 || tag == 6 ? 8
                        : tag == 7 || tag == 8 || tag == 16 || tag == 19 || tag == 20 ? 2 : tag == 15 ? 3 : 4;
                bytes.position(bytes.position() + size);
                i += tag == 5 || tag == 6 ? 1 : 0;
            }
            bytes.putShort(bytes.position(), (short) (bytes.getShort(bytes.position()) | 0x0001));
            return defineClass(name, bytes.array(), 0, bytes.limit());
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    @Override
    protected String findLibrary(String name) {
        for (String dir : librarySearchPath.split(File.pathSeparator)) {
            File library = new File(dir, System.mapLibraryName(name));
            if (library.isFile()) {
                return library.getPath();
            }
        }
        return null;
    }
}
