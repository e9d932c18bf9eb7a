package com.welnolix.perfectme.theme;

import com.welnolix.perfectme.bean.theme.ThemeConfig;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

/**
 * Jackson type reference that keeps the Map<String, ThemeConfig> type for parsing the theme
 * config, holding the manager passed in.
 */
class ThemeConfigTypeToken extends TypeReference<Map<String, ThemeConfig>> {

    final ThemeConfigManager configManager;
    ThemeConfigTypeToken(ThemeConfigManager configManager) {
        this.configManager = configManager;
    }
}
