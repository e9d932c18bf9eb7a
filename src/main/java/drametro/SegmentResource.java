/*
 * Describes one segment as a DownloadRes. The file name is the segment name, and both the local
 * and the URL directory are "segment". The full local path comes from
 * SegmentDownloader.getSegmentFile, so downloads land where the existence checks look. The
 * remaining paths are delegated to DownloadPaths, which receives this object.
 */
package drametro;

import com.welnolix.perfectme.bean.downloadres.DownloadRes;

import download2.DownloadPaths;

import java.io.File;

public class SegmentResource implements DownloadRes {

    public String segment;

    public SegmentResource(String segment) {
        this.segment = segment;
    }

    @Override
    public String getFileName() {
        return this.segment;
    }

    @Override
    public String getFullLocalFilePath() {
        File segmentFile = SegmentDownloader.getSegmentFile(this.segment);
        return segmentFile.getAbsolutePath();
    }

    @Override
    public String getLocalDirPath() {
        return "segment";
    }

    @Override
    public String getUrlDirPath() {
        return "segment";
    }

    @Override
    public String getLocalFilePath() {
        return DownloadPaths.getLocalFullPath(this);
    }

    @Override
    public String getUrlFilePath() {
        return DownloadPaths.getUrlFullPath(this);
    }

    @Override
    public String getFullUrlFilePath() {
        return DownloadPaths.getUrlFileHash(this);
    }

    @Override
    public String getLocalCompatPath() {
        return DownloadPaths.getResFilePath(this);
    }
}
