// Stand-in for the vendor media SDK's MediaSource: a description of a media input (a path or a
// file descriptor with offset and length, plus extractor options), built by MediaSourceBuilder.
package media.codec;

import java.io.FileDescriptor;
import java.util.HashMap;
import java.util.Map;

public final class MediaSource {
    public final String path;
    public final FileDescriptor fd;
    public final long offset;
    public final long length;
    public final Map<String, String> options;

    private MediaSource(MediaSourceBuilder b) {
        path = b.path;
        fd = b.fd;
        offset = b.offset;
        length = b.length;
        options = new HashMap<>(b.options);
    }

    @Override
    public String toString() {
        return "MediaSource[" + (path != null ? path : fd + "@" + offset + "+" + length) + ", " + options + "]";
    }

    public static final class MediaSourceBuilder {
        private final String path;
        private final FileDescriptor fd;
        private long offset = 0;
        private long length = 0x7ffffffffffffffL;
        private final Map<String, String> options = new HashMap<>();

        public MediaSourceBuilder(String path) {
            this.path = path;
            this.fd = null;
        }

        public MediaSourceBuilder(FileDescriptor fd) {
            this.path = null;
            this.fd = fd;
        }

        public MediaSourceBuilder setStartOffset(long offset) {
            this.offset = offset;
            return this;
        }

        public MediaSourceBuilder setLength(long length) {
            this.length = length;
            return this;
        }

        public MediaSourceBuilder setOptions(Map<String, String> options) {
            this.options.clear();
            if (options != null) this.options.putAll(options);
            return this;
        }

        public MediaSource build() {
            return new MediaSource(this);
        }
    }
}
