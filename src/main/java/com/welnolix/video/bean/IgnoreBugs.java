package com.welnolix.video.bean;

/**
 * Parsed ignore_bug_<version>.json. ConfigManager only loads and caches it; no caller reads a
 * field of it yet.
 */
public class IgnoreBugs {
}
