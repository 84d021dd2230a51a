package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

/**
 * Stand-in for Fabric Loader's ModContainer: a mod's version and the jar or folder its
 * fabric.mod.json was found in.
 */
public final class ModContainer {

    private final String version;
    private final Path origin;

    ModContainer(String version, Path origin) {
        this.version = version;
        this.origin = origin;
    }

    public Metadata getMetadata() {
        return new Metadata();
    }

    public Origin getOrigin() {
        return new Origin();
    }

    public final class Metadata {

        public Version getVersion() {
            return new Version();
        }
    }

    public final class Version {

        public String getFriendlyString() {
            return version;
        }
    }

    public final class Origin {

        public List<Path> getPaths() {
            return List.of(origin);
        }
    }
}
