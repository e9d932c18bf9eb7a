/*
 * Collects file downloads in call order and wraps them in a DownloadChain that runs them in that
 * order; addFile returns the builder for chaining.
 */
package app.download.chain;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadChainBuilder {
    private final List<DownloadStep> steps = new ArrayList<>();

    public DownloadChainBuilder addFile(String url, File file) {
        steps.add(new FileDownloadStep(url, file));
        return this;
    }

    public DownloadStep build() {
        return new DownloadChain(steps);
    }
}
