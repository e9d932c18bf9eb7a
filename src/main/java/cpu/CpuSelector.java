/*
 * Looks up a CpuBean for this device by matching its hardware name against a model table.
 * hardwareName reads the name from DeviceInfo, falls back to Build.HARDWARE, and lowercases it.
 * select then scans the rows and returns the first one whose model text occurs in that name.
 */
package cpu;

import android.os.Build;
import android.text.TextUtils;

import com.prilaren.deviceinfo.cpu.CpuBean;

import java.util.List;
import java.util.Locale;

import app.util6.DeviceInfo;

/**
 * Finds this device's CPU in a table given as three parallel lists (rank, model, vendor).
 */
public abstract class CpuSelector {

    /**
     * Returns null when there is no table or the CPU is not in it.
     */
    public static CpuBean select(List<String> cpuLevels, List<String> cpuModels, List<String> cpuBrands) {
        if (cpuLevels == null || cpuModels == null) {
            return null;
        }
        String hardware = hardwareName();
        if (TextUtils.isEmpty(hardware)) {
            return null;
        }
        int size = Math.min(cpuLevels.size(), cpuModels.size());
        for (int i = 0; i < size; i++) {
            String model = cpuModels.get(i);
            // This is a substring test on lowercased text, so the first matching row wins:
            // hardware "xy1234k" matches model "XY1234".
            if (TextUtils.isEmpty(model) || !hardware.contains(model.toLowerCase(Locale.ROOT))) {
                continue;
            }
            String brand = cpuBrands != null && i < cpuBrands.size() ? cpuBrands.get(i) : null;
            try {
                return new CpuBean(model, brand, Integer.parseInt(cpuLevels.get(i).trim()));
            } catch (NumberFormatException e) {
                // A rank that does not parse ends the scan with null, and later matching rows are
                // not tried.
                return null;
            }
        }
        return null;
    }

    private static String hardwareName() {
        String hardware = DeviceInfo.readCpuHardware();
        if (TextUtils.isEmpty(hardware)) {
            hardware = Build.HARDWARE;
        }
        return hardware == null ? null : hardware.trim().toLowerCase(Locale.ROOT);
    }
}
