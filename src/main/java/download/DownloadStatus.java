/*
 * Download outcome per save path: ING while running, then SUCCESS or FAIL.
 */
package download;

public enum DownloadStatus {
    SUCCESS, FAIL, ING
}
