package standin;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.ManifestFactory;
import org.robolectric.internal.ManifestIdentifier;

/**
 * Runs the app as another build of it, as the phone installs that build: its resources package,
 * whose manifest names the build's package (scripts/android-res.sh makes resources-&lt;build&gt;.ap_
 * beside the app's).
 */
public class AsBuild extends RobolectricTestRunner {
    private final String build;

    protected AsBuild(Class<?> test, String build) throws InitializationError {
        super(test);
        this.build = build;
    }

    @Override
    protected ManifestFactory getManifestFactory(Config config) {
        ManifestFactory app = super.getManifestFactory(config);
        return c -> {
            ManifestIdentifier id = app.identify(c);
            return new ManifestIdentifier(id.getPackageName(), id.getManifestFile(), id.getResDir(),
                    id.getAssetDir(), id.getLibraries(), id.getApkFile().resolveSibling("resources-" + build + ".ap_"));
        };
    }

    /** The log build, com.pelriren.ralrevan.commitlog. */
    public static class Commitlog extends AsBuild {
        public Commitlog(Class<?> test) throws InitializationError {
            super(test, "commitlog");
        }
    }

    /** The config build, com.pelriren.ralrevan.commitconfig, which uploads configs. */
    public static class Commitconfig extends AsBuild {
        public Commitconfig(Class<?> test) throws InitializationError {
            super(test, "commitconfig");
        }
    }
}
