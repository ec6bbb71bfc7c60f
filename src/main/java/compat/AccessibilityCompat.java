package compat;

import android.graphics.Insets;
import android.media.RouteDiscoveryPreference;
import android.os.ext.SdkExtensions;
import android.view.View;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

public abstract class AccessibilityCompat {
    public static
    void noop() {}

    /**
     * One row by columnCount columns, not hierarchical. For example, 3 gives a 1×3 grid.
     */
    public static
    AccessibilityNodeInfo.CollectionInfo createColumnCollectionInfo(final int columnCount) {
        return new AccessibilityNodeInfo.CollectionInfo(
            1,
            columnCount,
            false
        );
    }

    /**
     * Row 0, column columnIndex, spanning one row and one column.
     */
    public static
    AccessibilityNodeInfo.CollectionItemInfo createColumnItemInfo(final int columnIndex,
                                                                  final boolean isHeader) {
        return new AccessibilityNodeInfo.CollectionItemInfo(
            0,
            1,
            columnIndex,
            1,
            isHeader
        );
    }

    /**
     * rowCount rows in a single column, not hierarchical.
     */
    public static
    AccessibilityNodeInfo.CollectionInfo createRowCollectionInfo(final int rowCount) {
        return new AccessibilityNodeInfo.CollectionInfo(
            rowCount,
            1,
            false
        );
    }

    /**
     * Row rowIndex, column 0, spanning one cell.
     */
    public static
    AccessibilityNodeInfo.CollectionItemInfo createRowItemInfo(final int rowIndex,
                                                               final boolean isHeading) {
        return new AccessibilityNodeInfo.CollectionItemInfo(
            rowIndex,
            1,
            0,
            1,
            isHeading
        );
    }

    public static
    int getSdkExtensionVersion() {
        // Extension version for SDK level 30.
        return SdkExtensions.getExtensionVersion(30);
    }

    public static
    RouteDiscoveryPreference.Builder createRouteDiscoveryPreferenceBuilder(final List<String> features) {
        // The false argument turns active scanning off.
        return new RouteDiscoveryPreference.Builder(features, false);
    }

    public static
    void clearWindowInsetsAnimationCallback(final View view) {
        // Passing null removes any callback already set.
        view.setWindowInsetsAnimationCallback(null);
    }

    public static
    void setInsets(final WindowInsets.Builder builder, final int typeId, final Insets insets) {
        builder.setInsets(typeId, insets);
    }
}
