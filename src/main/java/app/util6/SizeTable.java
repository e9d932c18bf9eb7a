/*
 * Exposes one constant list of twelve VersionBean number pairs shared by all instances; getEntries
 * returns that fixed-size list itself, so add or remove throws.
 */
package app.util6;

import java.util.Arrays;
import java.util.List;

import version.VersionBean;

public class SizeTable {
    private static final List entries = Arrays.asList(new VersionBean[]{new VersionBean(1, 325), new VersionBean(2, 329), new VersionBean(3, 334), new VersionBean(4, 360), new VersionBean(5, 370), new VersionBean(6, 376), new VersionBean(7, 379), new VersionBean(9, 382), new VersionBean(10, 386), new VersionBean(11, 388), new VersionBean(12, 389), new VersionBean(13, 392)});

    public List getEntries() {
        return entries;
    }
}
