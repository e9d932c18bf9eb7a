package com.welnolix.video.bean;

/**
 * config/version_config.json: the version of each remote config file. A file is fetched or copied
 * again only when its number here is newer than the one recorded.
 */
public class VersionConfigBean {
    public int priceConfigVersion;
    public int bugConfigVersion;
    public int filterConfigVersion;
}
